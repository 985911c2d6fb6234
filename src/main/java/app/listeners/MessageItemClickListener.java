package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;
import ai.norsatix.assistant.ui.RecyclerView.RecyclerViewAdapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.support.DocumentUtils;

/**
 * Routes chat list item actions to MessageActivity. Complaint and share clicks are no-ops.
 */
public final class MessageItemClickListener implements RecyclerViewAdapter.OnItemClickListener {
    public final MessageActivity activity;

    public MessageItemClickListener(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdviceClick(DialogContext dialogContext) {
        MessageActivity messageActivity = this.activity;
        // The answer is already known, so it is added and spoken at once. Current speech is
        // stopped first so two replies never overlap.
        messageActivity.adapter.addItem(dialogContext);
        messageActivity.stopPlayback();
        messageActivity.playTts(dialogContext.getAnswer(), messageActivity.roleId);
        messageActivity.scrollToBottom();
    }

    @Override
    public final void onComplaintClick() {
    }

    @Override
    public final void onDietQuestionClick(String question) {
        MessageActivity messageActivity = this.activity;
        messageActivity.sendTextMessage(question, messageActivity.sessionId, messageActivity.roleId);
        DialogContext dialogContext = new DialogContext();
        dialogContext.setQuestion(question);
        dialogContext.setInputType(RecyclerViewAdapter.DialogTypeText);
        // The previous stream is marked complete before the new question entry is appended.
        messageActivity.adapter.markStreamComplete();
        messageActivity.adapter.appendStreamText(dialogContext);
        messageActivity.scrollToBottom();
    }

    @Override
    public final void onGenAgainClick(String content, String attachment, String inputType) {
        MessageActivity messageActivity = this.activity;
        // busy blocks a second regeneration, which only shows a toast. This method sets it and
        // never clears it.
        if (messageActivity.busy) {
            DocumentUtils.showToast(messageActivity, messageActivity.getString(R.string.isGeneratingTips));
            return;
        }
        messageActivity.busy = true;
        // inputType is the original input type. Text entries are resent as text; others are resent
        // with their attachment, and content as the question.
        boolean isText = RecyclerViewAdapter.DialogTypeText.equals(inputType);
        String roleId = messageActivity.roleId;
        if (isText) {
            messageActivity.adapter.markStreamAgain();
            messageActivity.stopPlayback();
            messageActivity.sendTextMessage(content, messageActivity.sessionId, roleId);
            return;
        }
        messageActivity.adapter.markStreamAgain();
        messageActivity.stopPlayback();
        // The task depends on roleId and type. For that role, a text-and-file entry uses
        // articleSummary and anything else askMedicalPicture. Every other role uses imageToDesc.
        if (roleId.equals("6512af54fa180000070039f5") && RecyclerViewAdapter.DialogTypeTextAndFile.equals(inputType)) {
            messageActivity.sendMessage(attachment, "articleSummary", content, messageActivity.sessionId, messageActivity.roleId);
        } else if (roleId.equals("6512af54fa180000070039f5")) {
            messageActivity.sendMessage(attachment, "askMedicalPicture", content, messageActivity.sessionId, messageActivity.roleId);
        } else {
            messageActivity.sendMessage(attachment, "imageToDesc", content, messageActivity.sessionId, messageActivity.roleId);
        }
    }

    @Override
    public final void onImageToImagesClick(String attachment) {
        MessageActivity messageActivity = this.activity;
        messageActivity.searchSimilarImage(attachment);
        messageActivity.sendMessage(attachment, "imageToImage", "找相似图", messageActivity.sessionId, messageActivity.roleId);
    }

    @Override
    public final void onItemTTSClick(View view, String answer) {
        // With no player, isPlay stays false and the click starts playback. A click during
        // playback only stops it.
        boolean isPlay;
        MessageActivity messageActivity = this.activity;
        if (messageActivity.ttsPlayer != null) {
            Log.i("g", "isTTSPlay");
            isPlay = messageActivity.ttsPlayer.isPlay();
        } else {
            isPlay = false;
        }
        if (isPlay) {
            messageActivity.stopPlayback();
            return;
        }
        messageActivity.playTts(answer, messageActivity.roleId);
    }

    @Override
    public final void onReportMenuOpenCameraClick() {
        MessageActivity messageActivity = this.activity;
        // A true result (request code 1010) ends this click without opening the camera.
        if (messageActivity.checkAndRequestPermission(R.string.CameraPermissionTips, 1010, "android.permission.CAMERA", "first_ask_Camera", "相机权限说明")) {
            return;
        }
        messageActivity.openCamera();
    }

    @Override
    public final void onReportMenuOpenFileClick() {
        Log.d("g", "openFilePicker");
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/pdf", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "text/plain", "text/csv", "text/comma-separated-values", "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/markdown", "text/x-markdown"});
        this.activity.attachmentLauncher.launch(intent);
    }

    @Override
    public final void onReportMenuOpenGalleryClick() {
        MessageActivity messageActivity = this.activity;
        if (messageActivity.roleId.equals("6512af54fa180000070039f5")) {
            messageActivity.pickImageLauncher.launch("image/*");
        } else {
            messageActivity.permissionLauncher.launch("image/*");
        }
    }

    @Override
    public final void onShareClick() {
    }
}
