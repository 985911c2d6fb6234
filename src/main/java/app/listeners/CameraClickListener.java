/*
 * Turns clicks on ChatCameraActivity's buttons into camera, recording and panel actions. Each
 * button gets its own instance, and the action code fixed at construction picks the branch that
 * runs. The branches read and write the activity's fields directly, such as recordingEnabled,
 * lastIntroduceTime, imageCapture and binding, so this class and the activity share that state.
 * Photos go one of two ways: saved as a JPEG in the shared image store, or captured in memory and
 * handed to PhotoCaptureCallback for upload.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import app.support.DocumentUtils;
import app.support.DispatchCallback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 相机界面事件监听
 */
public final class CameraClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0 resumes listening, 1 saves a photo, 2 captures and sends a
     * photo, 3 closes, 4 toggles recording, and any other value toggles the tips panel.
     */
    public final int action;
    public final ChatCameraActivity activity;

    public CameraClickListener(ChatCameraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // Playback is stopped first. Listening restarts only when recording is enabled,
                // and ChatCameraRunnable action 4 then shows listeningView and hides idleView.
                activity.stopPlayback();
                if (activity.recordingEnabled) {
                    activity.startVoiceRecording();
                    activity.runOnUiThread(new ChatCameraRunnable(activity, 4));
                    return;
                }
                return;
            case 1:
                ImageCapture intentActivityResultLauncher = activity.imageCapture;
                // With no imageCapture set, the click does nothing.
                if (intentActivityResultLauncher != null) {
                    // The pattern gives names down to the second, so two saves within the same
                    // second get the same DISPLAY_NAME. Locale.US keeps the digits ASCII whatever
                    // the device locale is.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                    String filename = sdf.format(new Date());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    ContentResolver contentResolver = activity.getContentResolver();
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // The file goes to the external MediaStore images collection with the given
                    // name and MIME type. DispatchCallback(6) gets the save result on the main
                    // thread.
                    ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(contentResolver, uri, contentValues).build();
                    intentActivityResultLauncher.takePicture(outputOptions, ContextCompat.getMainExecutor(activity), new DispatchCallback(6, activity));
                    return;
                }
                return;
            case 2:
                long currentTimeMillis = System.currentTimeMillis();
                ChatCameraActivity chatCameraActivity2 = activity;
                // This throttles the button. A click within 3000 ms of the last accepted one only
                // shows a wait toast and leaves lastIntroduceTime alone, so the window counts from
                // the accepted click. For example, if a click is accepted at t=10000, one at 12500
                // is rejected (2500 < 3000) and one at 13000 is accepted.
                if (currentTimeMillis - chatCameraActivity2.lastIntroduceTime < 3000) {
                    DocumentUtils.showToast(chatCameraActivity2, "正在准备介绍，请稍后");
                    return;
                }
                // The time is stored before the imageCapture null check, so a click with no camera
                // set still starts a new 3000 ms window.
                chatCameraActivity2.lastIntroduceTime = currentTimeMillis;
                ImageCapture intentActivityResultLauncher2 = chatCameraActivity2.imageCapture;
                if (intentActivityResultLauncher2 != null) {
                    // This is an in-memory capture with autoSend true, so PhotoCaptureCallback
                    // uploads the image and sends it straight away.
                    intentActivityResultLauncher2.takePicture(ContextCompat.getMainExecutor(chatCameraActivity2), new PhotoCaptureCallback(chatCameraActivity2, true));
                    return;
                }
                return;
            case 3:
                activity.finish();
                return;
            case 4:
                // Turning recording on sets the flag before starting. Turning it off stops
                // recording, then clears the flag. The mic icon follows the flag in both cases.
                if (!activity.recordingEnabled) {
                    activity.recordingEnabled = true;
                    activity.startVoiceRecording();
                    activity.binding.micButton.setImageResource(R.mipmap.s);
                    return;
                }
                activity.stopRecording();
                activity.recordingEnabled = false;
                activity.binding.micButton.setImageResource(R.mipmap.n);
                return;
            default:
                // Any action code not listed above ends up here and toggles the tips panel through
                // ChatCameraRunnable action 1.
                this.activity.runOnUiThread(new ChatCameraRunnable(this.activity, 1));
                return;
        }
    }
}
