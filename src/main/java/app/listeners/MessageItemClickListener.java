/*
 * Routes item actions from the message list adapter into MessageActivity. These cover replaying
 * suggested answers, sending preset questions, regenerating answers, searching for similar images,
 * toggling speech playback, and opening the camera, file picker or gallery for attachments. Each
 * handler reads the activity's adapter, session id and role id, so these must be set up before the
 * list can raise clicks. Complaint and share clicks are accepted and ignored.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;
import ai.norsatix.assistant.ui.RecyclerView.RecyclerViewAdapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.support.DocumentUtils;

public final class MessageItemClickListener implements RecyclerViewAdapter.OnItemClickListener {
    public final MessageActivity activity;

    public MessageItemClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdviceClick(DialogContext dialogContext) {
        activity.adapter.addItem(dialogContext);
        activity.stopPlayback();
        activity.playTts(dialogContext.getAnswer(), activity.roleId);
        activity.scrollToBottom();
    }

    @Override
    public final void onComplaintClick() {
    }

    @Override
    public final void onDietQuestionClick(String question) {
        // The question is sent first and then shown locally; markStreamComplete closes the
        // previous streamed entry before the new text entry is appended.
        activity.sendTextMessage(question, activity.sessionId, activity.roleId);
        DialogContext dialogContext = new DialogContext();
        dialogContext.setQuestion(question);
        dialogContext.setInputType(RecyclerViewAdapter.DialogTypeText);
        activity.adapter.markStreamComplete();
        activity.adapter.appendStreamText(dialogContext);
        activity.scrollToBottom();
    }

    @Override
    public final void onGenAgainClick(String content, String attachment, String inputType) {
        // busy blocks a second regeneration while one is in progress; it is set here but not
        // cleared in this listener.
        if (activity.busy) {
            DocumentUtils.showToast(activity, activity.getString(R.string.isGeneratingTips));
            return;
        }
        activity.busy = true;
        // inputType is the original input type. Text entries are resent as text; others are resent
        // with their attachment, and content as the question.
        boolean isText = RecyclerViewAdapter.DialogTypeText.equals(inputType);
        String roleId = activity.roleId;
        if (isText) {
            activity.adapter.markStreamAgain();
            activity.stopPlayback();
            activity.sendTextMessage(content, activity.sessionId, roleId);
            return;
        }
        activity.adapter.markStreamAgain();
        activity.stopPlayback();
        // For non-text input the fixed role id picks the request kind: an article summary for a
        // text-and-file entry, a medical picture reading for any other input. Every other role
        // asks for an image description; for example, an image entry under another role becomes
        // imageToDesc.
        if (roleId.equals("6512af54fa180000070039f5") && RecyclerViewAdapter.DialogTypeTextAndFile.equals(inputType)) {
            activity.sendMessage(attachment, "articleSummary", content, activity.sessionId, activity.roleId);
        } else if (roleId.equals("6512af54fa180000070039f5")) {
            activity.sendMessage(attachment, "askMedicalPicture", content, activity.sessionId, activity.roleId);
        } else {
            activity.sendMessage(attachment, "imageToDesc", content, activity.sessionId, activity.roleId);
        }
    }

    @Override
    public final void onImageToImagesClick(String attachment) {
        // The search starts locally and is also sent as an image-to-image message with a fixed
        // prompt.
        activity.searchSimilarImage(attachment);
        activity.sendMessage(attachment, "imageToImage", "找相似图", activity.sessionId, activity.roleId);
    }

    @Override
    public final void onItemTTSClick(View view, String answer) {
        boolean isPlay;
        // A missing ttsPlayer counts as not playing, so the click starts playback; while speech is
        // playing, the same click stops it.
        if (activity.ttsPlayer != null) {
            Log.i("g", "isTTSPlay");
            isPlay = activity.ttsPlayer.isPlay();
        } else {
            isPlay = false;
        }
        if (isPlay) {
            activity.stopPlayback();
            return;
        }
        activity.playTts(answer, activity.roleId);
    }

    @Override
    public final void onReportMenuOpenCameraClick() {
        // The camera opens only when checkAndRequestPermission returns false; the request uses
        // code 1010.
        if (activity.checkAndRequestPermission(R.string.CameraPermissionTips, 1010, "android.permission.CAMERA", "first_ask_Camera", "相机权限说明")) {
            return;
        }
        activity.openCamera();
    }

    @Override
    public final void onReportMenuOpenFileClick() {
        Log.d("g", "openFilePicker");
        // setType accepts any type as the base, and EXTRA_MIME_TYPES then narrows the picker to
        // PDF, Word, plain text, CSV, Excel and Markdown.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain", "text/csv", "text/comma-separated-values", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/markdown", "text/x-markdown"});
        this.activity.attachmentLauncher.launch(intent);
    }

    @Override
    public final void onReportMenuOpenGalleryClick() {
        // The fixed role id launches the image picker directly; other roles go through
        // permissionLauncher with the same image filter.
        if (activity.roleId.equals("6512af54fa180000070039f5")) {
            activity.pickImageLauncher.launch("image/*");
        } else {
            activity.permissionLauncher.launch("image/*");
        }
    }

    @Override
    public final void onShareClick() {
    }
}
