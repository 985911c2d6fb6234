/*
 * Saves one image from an ImageSliderAdapter when a view is clicked. It looks up the URL at its
 * fixed index in the adapter's imageUrls, then runs an ImageSaveTask with task code 0 on a new
 * thread, so the work stays off the UI thread.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ImageSliderActivity;

import android.view.View;

import app.support.ImageSaveTask;

public final class ImageSaveClickListener implements View.OnClickListener {
    public final ImageSliderAdapter holder;
    public final int index;

    public final int mode;

    public ImageSaveClickListener(ImageSliderAdapter imageSliderAdapter, int i, int flag) {
        this.mode = flag;
        this.holder = imageSliderAdapter;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i;
        switch (mode) {
            case 0:
                ImageSliderActivity imageSliderActivity = holder.activity;
                // The index is read at click time, so the list must still hold an entry there;
                // otherwise get throws.
                String imageUrl = (String) holder.imageUrls.get(this.index);
                i = 0;
                new Thread(new ImageSaveTask(i, imageSliderActivity, imageUrl)).start();
                return;
            default:
                ImageSliderActivity imageSliderActivity2 = holder.activity;
                String imageUrl2 = (String) holder.imageUrls.get(this.index);
                i = 0;
                new Thread(new ImageSaveTask(i, imageSliderActivity2, imageUrl2)).start();
                return;
        }
    }
}
