/*
 * Removes one picked image when its preview's delete button is tapped, then either rebuilds the
 * preview row from the remaining list or hides it. The list is changed in place, so the removal
 * shows in every holder of the same list.
 */
package ai.norsatix.assistant.ui.recoder;

import ai.norsatix.assistant.activity.MessageActivity;

import android.view.View;

import java.util.List;

/**
 * Delete button of one image preview: removes entry index from the picked images and rebuilds
 * the preview row (or hides it when no image is left).
 */
public final class ImageDeleteHandler implements View.OnClickListener {
    public final CustomInputView view;
    public final List images;
    public final int index;
    public final MessageActivity activity;

    public ImageDeleteHandler(CustomInputView view, List images, int index, MessageActivity activity) {
        this.view = view;
        this.images = images;
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Skips the removal when the list has already shrunk below this index. For example, with
        // index 2 and two images left, nothing is removed.
        if (index < images.size()) {
            images.remove(index);
        }
        if (images.isEmpty()) {
            view.imageLayout.removeAllViews();
            view.imageLayout.setVisibility(View.GONE);
            // Brings back the quick menu that the preview row replaced.
            activity.updateRoleUi();
        } else {
            // Rebuilt so every remaining delete button holds its new index.
            view.addImageItems(activity, images);
        }
    }
}
