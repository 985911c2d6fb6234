/*
 * Grid cell holder; the adapter assigns its imageView, already set up for center cropping.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageGridViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;

    /**
     * 构造函数
     */
    public ImageGridViewHolder(View view) {
        super(view);
    }
}
