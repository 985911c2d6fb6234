/*
 * Runs recognizer follow-up work on ChatCameraActivity. The activity comes from the
 * RecognizerCallback's wrapper field, so that wrapper must be a ChatCameraActivity or the cast
 * throws ClassCastException. Action 0 stops playback and takes a photo that is uploaded without
 * auto-send, action 1 shows the listening view and stops playback, and any other action stops the
 * ASR animation.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatCameraActivity;

import androidx.camera.core.ImageCapture;
import androidx.core.content.ContextCompat;

/*
 相机界面的识别回调任务
 */
public final class ChatCameraTaskRunnable implements java.lang.Runnable {
    public final int action;
    public final RecognizerCallback owner;

    public ChatCameraTaskRunnable(RecognizerCallback owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                ChatCameraActivity chatCameraActivity = (ChatCameraActivity) owner.wrapper;
                chatCameraActivity.stopPlayback();
                ImageCapture permissionLauncher = chatCameraActivity.imageCapture;
                if (permissionLauncher != null) {
                    // autoSend false is passed to uploadImage unchanged. This differs from the
                    // introduce button, which passes true.
                    permissionLauncher.takePicture(ContextCompat.getMainExecutor(chatCameraActivity), new PhotoCaptureCallback(chatCameraActivity, false));
                    return;
                }
                return;
            case 1:
                ChatCameraActivity chatCameraActivity2 = (ChatCameraActivity) this.owner.wrapper;
                // runOnUiThread runs the view switch at once when already on the UI thread.
                // Otherwise it queues the switch, which may then land after stopPlayback.
                chatCameraActivity2.runOnUiThread(new ChatCameraRunnable(chatCameraActivity2, 4));
                chatCameraActivity2.stopPlayback();
                return;
            default:
                ChatCameraActivity chatCameraActivity3 = (ChatCameraActivity) this.owner.wrapper;
                chatCameraActivity3.stopAsrAnimation();
                return;
        }
    }
}
