package app.listeners;

public final class LayerTypeTarget implements h4.g_2 {
    public final ImageViewHolder holder;

    public LayerTypeTarget(ImageViewHolder imageViewHolder) {
        this.holder = imageViewHolder;
    }

    // Load failed: nothing to do.
    @Override
    public final void f(s3.v_2 glideException) {
    }

    // Image ready: switch the view to a software layer.
    @Override
    public final void i(Object obj) {
        this.holder.imageView.setLayerType(1, null);
    }
}
