/*
 * Receives CameraX in-memory captures for ChatCameraActivity. On success, the frame is converted
 * with imageToJpeg, decoded with decodeJpeg and passed to uploadImage along with the autoSend
 * flag. An IOException along this path, like a capture error, ends in a log line and a toast. The
 * ImageProxy is closed whether or not the upload path succeeds.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatCameraActivity;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import app.support.DocumentUtils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

/*
 拍照结果回调
 */
public final class PhotoCaptureCallback extends ImageCapture.OnImageCapturedCallback {
    public final ChatCameraActivity activity;
    /**
     * Passed to uploadImage unchanged. The introduce button sets it to true and the recognizer
     * path to false.
     */
    public final boolean autoSend;

    public PhotoCaptureCallback(ChatCameraActivity activity, boolean autoSend) {
        this.activity = activity;
        this.autoSend = autoSend;
    }

    @Override
    public final void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
        try {
            try {
                activity.uploadImage(ChatCameraActivity.decodeJpeg(activity, ChatCameraActivity.imageToJpeg(activity, imageProxy)), this.autoSend);
            } catch (IOException e) {
                Log.e("ChatCameraActivity", "Failed to get image", e);
                DocumentUtils.showToast(this.activity, "Failed to get image");
            }
        } finally {
            // CameraX requires each ImageProxy to be closed so its buffer is released. The finally
            // block closes it even when conversion or upload throws, including exceptions other
            // than IOException, which still propagate after the close.
            imageProxy.close();
        }
    }

    @Override
    public final void onError(@NonNull ImageCaptureException exception) {
        // A failed capture is only logged and shown as a toast. Nothing is retried.
        Log.e("ChatCameraActivity", "Photo capture failed: " + exception.getMessage(), exception);
        DocumentUtils.showToast(this.activity, "Photo capture failed");
    }
}
