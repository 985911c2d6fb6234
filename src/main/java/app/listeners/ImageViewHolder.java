/*
 * Holds one slider page, with its image view and download controls; the fields stay null until
 * ImageSliderAdapter fills them in after inflating the page.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public LinearLayout downloadLayout;
    public TextView downloadText;

    public ImageViewHolder(View view) {
        super(view);
    }
}
