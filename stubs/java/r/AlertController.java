/*
 * Stand-in (stubs/java) for appcompat's AlertController (package-private in the served appcompat
 * jar), for its RecycleListView; only the merged AlertDialog.Builder code in app.codec.util.Payload
 * names it, and no job runs through it.
 */
package r;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** Holder of the alert dialog list type. */
public final class AlertController {
    private AlertController() {
    }

    /** The list view of an alert dialog. */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
