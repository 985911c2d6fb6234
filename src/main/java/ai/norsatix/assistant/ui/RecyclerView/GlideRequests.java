/*
 * Passes all four arguments straight to RequestManager, so requests made through it behave like
 * any Glide request manager bound to that lifecycle.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * The app's request manager type named by {@link GlideApp} (what Glide's annotation processor
 * would generate); it adds nothing to RequestManager.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
