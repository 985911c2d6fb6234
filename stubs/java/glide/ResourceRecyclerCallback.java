/*
 * Stand-in (stubs/java) for Glide's ResourceRecycler handler callback, a private class of the
 * served Glide jar; only the merged Glide code in app.listeners.WrappedListener uses it, and no
 * feature runs through it.
 */
package glide;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.load.engine.Resource;

/** Recycles the Resource posted with message 1. */
public class ResourceRecyclerCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 1) {
            ((Resource<?>) message.obj).recycle();
            return true;
        }
        return false;
    }
}
