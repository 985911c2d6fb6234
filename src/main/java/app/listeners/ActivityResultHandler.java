/*
 * One callback class serves four launchers, so the raw result is cast to what each launcher's
 * contract delivers: an ActivityResult for kinds 0 and 3, a List of Uris for 1 and a Uri for 2.
 * Each branch drops cancelled or empty results and otherwise calls back into the activity.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * Results of SpeechBaseActivity's four launchers, chosen by {@link #kind}: 0 the camera photo
 * (written to photoPath), 1 several gallery images, 2 one gallery image, 3 a document picked with
 * OPEN_DOCUMENT. Each hands the picked content to the screen.
 */
public final class ActivityResultHandler implements ActivityResultCallback {
    public final SpeechBaseActivity activity;
    public final int kind;

    public ActivityResultHandler(SpeechBaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                // The photo went to the file openCamera made; its content Uri is made again from
                // that path.
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK && activity.photoPath != null) {
                    Log.i("g", "camera photo " + activity.photoPath);
                    // The authority packageName + ".fileprovider" must match the app's declared
                    // FileProvider, and the file must lie in one of its configured paths, or
                    // getUriForFile throws.
                    activity.onImageSelected(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(activity.photoPath)));
                }
                return;
            case 1:
                List uris = (List) result;
                if (uris != null && !uris.isEmpty()) {
                    activity.onImagesPicked(uris);
                }
                return;
            case 2:
                // A null result means the picker was closed without a choice.
                if (result != null) {
                    activity.onImageSelected((Uri) result);
                }
                return;
            default:
                Intent data = ((ActivityResult) result).getData();
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
                    // imageUri is set before onAttachmentPicked is called, so the picked document
                    // is already in place when the activity handles it.
                    activity.imageUri = data.getData();
                    activity.onAttachmentPicked();
                }
                return;
        }
    }
}
