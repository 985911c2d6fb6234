package app.ui.adapter;

import ai.norsatix.assistant.activity.ImageSliderActivity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the slider on the grid adapter's images at the tapped position.
 */
public final class ImageClickListener implements View.OnClickListener {

    public final int position;

    /** The grid whose images the slider shows. */
    public final ImageGridAdapter adapter;

    public ImageClickListener(ImageGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Reads ImageGridAdapter's static context, so it must be set before a click.
        Intent intent = new Intent(ImageGridAdapter.context, ImageSliderActivity.class);
        intent.putStringArrayListExtra("image_urls", adapter.imageUrls);
        intent.putExtra("current_position", position);
        ImageGridAdapter.context.startActivity(intent);
    }

}
