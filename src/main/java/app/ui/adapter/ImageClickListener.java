package app.ui.adapter;

import ai.norsatix.assistant.activity.ImageSliderActivity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the slider at the tapped position using the grid adapter's static state.
 */
public final class ImageClickListener implements View.OnClickListener {

    public final int position;

    public ImageClickListener(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Reads ImageGridAdapter's static context and URL list, so both must be set before a
        // click.
        Intent intent = new Intent(ImageGridAdapter.context, ImageSliderActivity.class);
        intent.putStringArrayListExtra("image_urls", ImageGridAdapter.imageUrls);
        intent.putExtra("current_position", position);
        ImageGridAdapter.context.startActivity(intent);
    }

}
