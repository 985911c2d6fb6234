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
                ImageSliderAdapter imageSliderAdapter = this.holder;
                ImageSliderActivity imageSliderActivity = imageSliderAdapter.activity;
                String imageUrl = (String) imageSliderAdapter.imageUrls.get(this.index);
                i = 0;
                new Thread(new ImageSaveTask(i, imageSliderActivity, imageUrl)).start();
                return;
            default:
                ImageSliderAdapter imageSliderAdapter2 = this.holder;
                ImageSliderActivity imageSliderActivity2 = imageSliderAdapter2.activity;
                String imageUrl2 = (String) imageSliderAdapter2.imageUrls.get(this.index);
                i = 0;
                new Thread(new ImageSaveTask(i, imageSliderActivity2, imageUrl2)).start();
                return;
        }
    }
}
