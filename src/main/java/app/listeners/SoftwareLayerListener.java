/*
 * A Glide listener that switches an ImageViewHolder's image view to software rendering once an
 * image is ready. Both methods return false, so Glide still delivers the image or the error to the
 * target as usual.
 */
package app.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class SoftwareLayerListener implements RequestListener<Drawable> {
    public final ImageViewHolder holder;

    public SoftwareLayerListener(ImageViewHolder imageViewHolder) {
        this.holder = imageViewHolder;
    }

    // Load failed: nothing to do.
    @Override
    public final boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
        // false lets Glide's normal failure handling run, such as showing an error drawable if one
        // is set.
        return false;
    }

    // Image ready: switch the view to a software layer.
    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The null paint leaves the layer drawing with default settings.
        this.holder.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
