/*
 * Runnable whose run performs one of three unrelated updates depending on type. For a speech
 * recognition callback, it turns the recognised text held in MessageActivity into a sent message.
 * It chooses multi-image, single-image, file or plain-text sending from the attachments currently
 * selected, then resets the input state. For a camera open state it stores the enabled flag and
 * may refresh the state. For a camera control state it tracks changes in activity, running a
 * deferred update on activation or failing a pending callback on deactivation.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;
import ai.norsatix.assistant.ui.RecyclerView.RecyclerViewAdapter;
import ai.norsatix.assistant.ui.recoder.CustomInputView;

import android.net.Uri;
import android.view.View;

import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import app.cameracontrol.CameraControlState;

import app.core.ExecutorHolder;
import app.core.ExecutorTask;
import app.core.CameraOpenState;

import app.errors.ControlException;

import app.completion.ErrorCallback;

import java.util.ArrayList;

/**
 * type selects the target: 0 a SpeechRecognitionCallback, 1 a CameraOpenState, otherwise a
 * CameraControlState. flag means something different for each.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int type;
    public final Object target;
    /**
     * For type 0, whether the recognition result is final; for type 1, the new enabled value;
     * otherwise, the new active value.
     */
    public final boolean flag;

    public MultiTaskRunnable(Object target, boolean flag, int type) {
        this.type = type;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int type = this.type;
        boolean flag = this.flag;
        switch (type) {
            case 0:
                SpeechRecognitionCallback speechRecognitionCallback = (SpeechRecognitionCallback) target;
                boolean isLast = flag;
                MessageActivity messageActivity = speechRecognitionCallback.activity;
                // Empty or punctuation-only recognition results are rejected
                if ("".equals(messageActivity.inputText) || "？".equals(messageActivity.inputText) || "。".equals(messageActivity.inputText)) {
                    CustomInputView customInputView = messageActivity.recorderView;
                    customInputView.inputContainer.setVisibility(View.VISIBLE);
                    customInputView.voiceWaveLayout.setVisibility(View.GONE);
                    DocumentUtils.showToast(messageActivity, "未识别到文字");
                    return;
                } else if (isLast) {
                    CustomInputView customInputView2 = messageActivity.recorderView;
                    customInputView2.inputContainer.setVisibility(View.VISIBLE);
                    customInputView2.voiceWaveLayout.setVisibility(View.GONE);
                    DialogContext dialogContext = new DialogContext();
                    dialogContext.setQuestion(messageActivity.inputText);
                    // Selected images take priority over imageUri. Several images go to
                    // uploadImages for the first title checked; for the second title, or any
                    // other, only the first image is uploaded, as calorie detection or as an image
                    // description.
                    if (messageActivity.selectedImages.size() > 0) {
                        if (messageActivity.titleView.getText().equals("健康专家")) {
                            messageActivity.uploadImages(messageActivity.selectedImages, messageActivity.inputText, messageActivity.sessionId, messageActivity.roleId);
                        } else if (messageActivity.titleView.getText().equals("营养美食专家")) {
                            messageActivity.uploadImage((Uri) messageActivity.selectedImages.get(0), "calorieDetection", messageActivity.inputText, messageActivity.sessionId, messageActivity.roleId);
                        } else {
                            messageActivity.uploadImage((Uri) messageActivity.selectedImages.get(0), "imageToDesc", messageActivity.inputText, messageActivity.sessionId, messageActivity.roleId);
                        }
                        // The entry shown locally uses a loading image and a placeholder answer
                        // until the reply arrives, and the image preview row is hidden.
                        dialogContext.setInputType(RecyclerViewAdapter.DialogTypeImage);
                        dialogContext.setAttachment(ApiEndpoints.loadingImageUrl);
                        dialogContext.setAnswer("AI生成中…");
                        dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                        messageActivity.recorderView.findViewById(R.id.input_image_layout).setVisibility(View.GONE);
                    } else {
                        // With no selected images, a pending imageUri is uploaded for an article
                        // summary with a loading placeholder; with neither, the text alone is
                        // sent.
                        Uri uri = messageActivity.imageUri;
                        if (uri != null) {
                            messageActivity.uploadImage(uri, "articleSummary", messageActivity.inputText, messageActivity.sessionId, messageActivity.roleId);
                            dialogContext.setInputType(RecyclerViewAdapter.DialogTypeTextAndFile);
                            dialogContext.setAttachment(ApiEndpoints.loadingUrl);
                            dialogContext.setAnswer("AI生成中…");
                            dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                            messageActivity.recorderView.findViewById(R.id.input_image_layout).setVisibility(View.GONE);
                        } else {
                            messageActivity.sendTextMessage(messageActivity.inputText, messageActivity.sessionId, messageActivity.roleId);
                            dialogContext.setInputType(RecyclerViewAdapter.DialogTypeText);
                        }
                    }
                    // After sending, the entry is appended and all input state is cleared:
                    // inputText is emptied, imageUri and selectedImages are reset, and the preview
                    // is refreshed, so the next result starts clean.
                    messageActivity.adapter.markStreamComplete();
                    messageActivity.adapter.appendStreamText(dialogContext);
                    messageActivity.scrollToBottom();
                    messageActivity.inputText = "";
                    messageActivity.imageUri = null;
                    messageActivity.selectedImages = new ArrayList();
                    messageActivity.refreshInputPreview();
                    return;
                } else {
                    return;
                }
            case 1:
                CameraOpenState openState = (CameraOpenState) target;
                openState.enabled = flag;
                // Enabling while state is 2 triggers update(false); disabling only stores the
                // flag.
                if (flag && openState.state == 2) {
                    openState.update(false);
                }
                return;
            default:
                CameraControlState cameraControlState = (CameraControlState) target;
                boolean active = flag;
                // When the flag equals the current value nothing happens, so repeated calls with
                // the same value are no-ops.
                if (cameraControlState.active != active) {
                    cameraControlState.active = active;
                    if (active) {
                        // An update deferred while inactive runs now on the holder's executor as
                        // ExecutorTask kind 1, and pendingUpdate is cleared so it runs only once.
                        if (cameraControlState.pendingUpdate) {
                            ExecutorHolder executorHolder = (ExecutorHolder) cameraControlState.executorHolder;
                            executorHolder.executor.execute(new ExecutorTask(executorHolder, 1));
                            cameraControlState.pendingUpdate = false;
                            return;
                        }
                        return;
                    }
                    // Control went inactive: fail the pending callback
                    ErrorCallback errorCallback = (ErrorCallback) cameraControlState.pendingCallback;
                    // The callback is cleared after it fails so it is not reported twice; with no
                    // callback, deactivation only stores the flag.
                    if (errorCallback != null) {
                        errorCallback.onError(new ControlException("The camera control has became inactive."));
                        cameraControlState.pendingCallback = null;
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
