package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;
import ai.norsatix.assistant.ui.RecyclerView.RecyclerViewAdapter;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs one UI update on the message screen, chosen by actionType; content is the payload, read
 * differently by each case.
 */
public final class MessageActionRunnable implements Runnable {
    public final int actionType;
    public final MessageActivity activity;
    public final String content;

    public MessageActionRunnable(MessageActivity activity, String content, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.content = content;
    }

    @Override
    public final void run() {
        int actionType = this.actionType;
        MessageActivity messageActivity = this.activity;
        String str = this.content;
        switch (actionType) {
            case 0:
                messageActivity.getClass();
                // Type 0 adds an answer-only text bubble with an empty question, then scrolls to
                // the bottom.
                DialogContext dialogContext = new DialogContext();
                dialogContext.setQuestion("");
                dialogContext.setInputType(RecyclerViewAdapter.DialogTypeText);
                dialogContext.setAnswer(str);
                dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                messageActivity.adapter.addItem(dialogContext);
                messageActivity.scrollToBottom();
                return;
            case 1:
                messageActivity.getClass();
                // Type 1 adds a fixed "找相似图" question with content as the image attachment,
                // through the streaming path rather than addItem.
                DialogContext dialogContext2 = new DialogContext();
                dialogContext2.setQuestion("找相似图");
                dialogContext2.setAttachment(str);
                dialogContext2.setInputType(RecyclerViewAdapter.DialogTypeImage);
                messageActivity.adapter.appendStreamText(dialogContext2);
                messageActivity.scrollToBottom();
                return;
            case 2:
                messageActivity.getClass();
                // Only the first three parsed hot-search entries are shown; fewer are passed
                // through unchanged.
                List list = (List) DialogContext.parseHotSearchDialogContexts(str).stream().limit(3L).collect(Collectors.toList());
                messageActivity.adapter.addHealthAdviceItem(list);
                messageActivity.scrollToBottom();
                return;
            case 3:
                MessageActivity messageActivity2 = this.activity;
                // While busy, nothing is sent and a toast is shown. The selection is still cleared
                // below, so those images must be picked again.
                if (!messageActivity2.busy) {
                    messageActivity2.busy = true;
                    messageActivity2.adapter.markStreamComplete();
                    DialogContext dialogContext3 = new DialogContext();
                    if (messageActivity2.selectedImages.size() > 0) {
                        // With images and empty text, the prompt defaults by screen title: "报告单解读"
                        // under "健康专家", otherwise "简要描述图片中的内容".
                        if (str.isEmpty()) {
                            if (messageActivity2.titleView.getText().equals("健康专家")) {
                                str = "报告单解读";
                            } else {
                                str = "简要描述图片中的内容";
                            }
                        }
                        // Only the "健康专家" title uploads every selected image. The other titles
                        // upload just the first one, with rule "calorieDetection" or
                        // "imageToDesc".
                        if (messageActivity2.titleView.getText().equals("健康专家")) {
                            messageActivity2.uploadImages(messageActivity2.selectedImages, str, messageActivity2.sessionId, messageActivity2.roleId);
                        } else if (messageActivity2.titleView.getText().equals("营养美食专家")) {
                            messageActivity2.uploadImage((Uri) messageActivity2.selectedImages.get(0), "calorieDetection", str, messageActivity2.sessionId, messageActivity2.roleId);
                        } else {
                            messageActivity2.uploadImage((Uri) messageActivity2.selectedImages.get(0), "imageToDesc", str, messageActivity2.sessionId, messageActivity2.roleId);
                        }
                        dialogContext3.setQuestion(str);
                        dialogContext3.setInputType(RecyclerViewAdapter.DialogTypeImage);
                        dialogContext3.setAttachment(ApiEndpoints.loadingImageUrl);
                        dialogContext3.setAnswer("AI生成中…");
                        dialogContext3.setOutputType(RecyclerViewAdapter.DialogTypeText);
                    } else if (messageActivity2.imageUri != null) {
                        if (str.isEmpty()) {
                            str = "报告单解读";
                        }
                        messageActivity2.uploadImage(messageActivity2.imageUri, "articleSummary", str, messageActivity2.sessionId, messageActivity2.roleId);
                        dialogContext3.setQuestion(str);
                        dialogContext3.setInputType(RecyclerViewAdapter.DialogTypeTextAndFile);
                        dialogContext3.setAttachment(ApiEndpoints.loadingUrl);
                        dialogContext3.setAnswer("AI生成中…");
                        dialogContext3.setOutputType(RecyclerViewAdapter.DialogTypeText);
                    } else {
                        // Plain text path: the question bubble has no placeholder answer, unlike
                        // the upload paths.
                        dialogContext3.setQuestion(str);
                        messageActivity2.sendTextMessage(str, messageActivity2.sessionId, messageActivity2.roleId);
                        dialogContext3.setInputType(RecyclerViewAdapter.DialogTypeText);
                    }
                    messageActivity2.adapter.appendStreamText(dialogContext3);
                    messageActivity2.scrollToBottom();
                } else {
                    DocumentUtils.showToast(messageActivity2, messageActivity2.getString(R.string.isGeneratingTips));
                }
                // Runs on both branches, so a send attempt always consumes the pending selection.
                messageActivity2.selectedImages = new ArrayList<>();
                messageActivity2.imageUri = null;
                messageActivity2.updateRoleUi();
                return;
            case 4:
                messageActivity.getClass();
                // content must be a JSON array. A parse failure throws out of run(), because only
                // the default branch catches exceptions.
                List javaList = JSON.parseArray(str).toJavaList(String.class);
                messageActivity.adapter.addDietQuestionItem(javaList);
                messageActivity.scrollToBottom();
                return;
            default:
                try {
                    if (TextUtils.isEmpty(str)) {
                        Log.w("MessageActivity", "Empty JSON string");
                        return;
                    }
                    List<DialogContext> parseDialogContexts = DialogContext.parseDialogContexts(str);
                    if (parseDialogContexts != null && parseDialogContexts.size() > 0) {
                        // Parsed items are reversed before display. With chatMode above 1 they go
                        // above the current list, otherwise they are appended and scrolled to.
                        Collections.reverse(parseDialogContexts);
                        if (messageActivity.chatMode > 1) {
                            messageActivity.adapter.insertItemsAtTop(parseDialogContexts);
                            messageActivity.recyclerView.post(new MessageUiTask(messageActivity, 1));
                            return;
                        }
                        messageActivity.adapter.addItems(parseDialogContexts);
                        messageActivity.scrollToBottom();
                        return;
                    } else if (messageActivity.roleId.equals("67c82064fcd50a4b227834e2") || messageActivity.roleId.equals("684fda02dc2f373d80f7fb71")) {
                        messageActivity.adapter.setShowTopHint(true);
                        return;
                    } else {
                        return;
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                    return;
                }
        }
    }
}
