/*
 * Applies one of six updates to a MessageActivity's conversation list, chosen by an integer code.
 * The string payload means something different for each code: answer text, an image attachment,
 * JSON for hot searches, diet questions or history pages, or the user's typed message. Each branch
 * builds or parses DialogContext rows, hands them to the activity's adapter and then scrolls or
 * posts a follow-up task. Code 3 is the send path: it checks and sets the activity's busy flag,
 * starts the matching text or upload request, adds a pending row, and clears the picked images
 * whether or not the send went ahead.
 */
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
        String str = this.content;
        switch (actionType) {
            // An answer-only row: the question is empty, and both sides are plain text.
            case 0:
                activity.getClass();
                DialogContext dialogContext = new DialogContext();
                dialogContext.setQuestion("");
                dialogContext.setInputType(RecyclerViewAdapter.DialogTypeText);
                dialogContext.setAnswer(str);
                dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                activity.adapter.addItem(dialogContext);
                activity.scrollToBottom();
                return;
            case 1:
                activity.getClass();
                DialogContext dialogContext2 = new DialogContext();
                // A fixed question is paired with the image as attachment and added through
                // appendStreamText rather than addItem.
                dialogContext2.setQuestion("找相似图");
                dialogContext2.setAttachment(str);
                dialogContext2.setInputType(RecyclerViewAdapter.DialogTypeImage);
                activity.adapter.appendStreamText(dialogContext2);
                activity.scrollToBottom();
                return;
            case 2:
                activity.getClass();
                // At most the first three parsed entries are shown; a shorter list passes through
                // whole.
                List list = (List) DialogContext.parseHotSearchDialogContexts(str).stream().limit(3L).collect(Collectors.toList());
                activity.adapter.addHealthAdviceItem(list);
                activity.scrollToBottom();
                return;
            case 3:
                // busy is raised here and is not lowered in this method, so later sends only show
                // the generating toast until something else clears it.
                if (!activity.busy) {
                    activity.busy = true;
                    // The previous streamed answer is marked complete before the new question row
                    // is appended.
                    activity.adapter.markStreamComplete();
                    DialogContext dialogContext3 = new DialogContext();
                    // Three input shapes are checked in order: picked gallery images, then a
                    // single file Uri, then plain text.
                    if (activity.selectedImages.size() > 0) {
                        // An empty prompt gets a default question that depends on the title; for
                        // example, images sent with no text on the 健康专家 screen ask for 报告单解读.
                        if (str.isEmpty()) {
                            if (activity.titleView.getText().equals("健康专家")) {
                                str = "报告单解读";
                            } else {
                                str = "简要描述图片中的内容";
                            }
                        }
                        // Only the 健康专家 title uploads every picked image in one batch; other
                        // titles upload just the first, with rule calorieDetection or imageToDesc.
                        if (activity.titleView.getText().equals("健康专家")) {
                            activity.uploadImages(activity.selectedImages, str, activity.sessionId, activity.roleId);
                        } else if (activity.titleView.getText().equals("营养美食专家")) {
                            activity.uploadImage((Uri) activity.selectedImages.get(0), "calorieDetection", str, activity.sessionId, activity.roleId);
                        } else {
                            activity.uploadImage((Uri) activity.selectedImages.get(0), "imageToDesc", str, activity.sessionId, activity.roleId);
                        }
                        dialogContext3.setQuestion(str);
                        dialogContext3.setInputType(RecyclerViewAdapter.DialogTypeImage);
                        // The row shows a loading attachment and placeholder answer until the real
                        // answer replaces it.
                        dialogContext3.setAttachment(ApiEndpoints.loadingImageUrl);
                        dialogContext3.setAnswer("AI生成中…");
                        dialogContext3.setOutputType(RecyclerViewAdapter.DialogTypeText);
                    } else if (activity.imageUri != null) {
                        if (str.isEmpty()) {
                            str = "报告单解读";
                        }
                        // The file path always uses rule articleSummary, and its row uses the
                        // text-and-file input type.
                        activity.uploadImage(activity.imageUri, "articleSummary", str, activity.sessionId, activity.roleId);
                        dialogContext3.setQuestion(str);
                        dialogContext3.setInputType(RecyclerViewAdapter.DialogTypeTextAndFile);
                        dialogContext3.setAttachment(ApiEndpoints.loadingUrl);
                        dialogContext3.setAnswer("AI生成中…");
                        dialogContext3.setOutputType(RecyclerViewAdapter.DialogTypeText);
                    } else {
                        // Plain text gets no placeholder answer; sendTextMessage sends nothing for
                        // a blank message, yet this row is still appended below.
                        dialogContext3.setQuestion(str);
                        activity.sendTextMessage(str, activity.sessionId, activity.roleId);
                        dialogContext3.setInputType(RecyclerViewAdapter.DialogTypeText);
                    }
                    activity.adapter.appendStreamText(dialogContext3);
                    activity.scrollToBottom();
                } else {
                    DocumentUtils.showToast(activity, activity.getString(R.string.isGeneratingTips));
                }
                // The selections are cleared on both branches, so images picked while busy are
                // dropped as well.
                activity.selectedImages = new ArrayList<>();
                activity.imageUri = null;
                activity.updateRoleUi();
                return;
            case 4:
                activity.getClass();
                // The payload must be a JSON array, and each element is converted to a String.
                List javaList = JSON.parseArray(str).toJavaList(String.class);
                activity.adapter.addDietQuestionItem(javaList);
                activity.scrollToBottom();
                return;
            default:
                try {
                    // Any other code treats the payload as a page of history JSON.
                    if (TextUtils.isEmpty(str)) {
                        Log.w("MessageActivity", "Empty JSON string");
                        return;
                    }
                    List<DialogContext> parseDialogContexts = DialogContext.parseDialogContexts(str);
                    if (parseDialogContexts != null && parseDialogContexts.size() > 0) {
                        // The parsed rows are reversed before use. When chatMode is above 1,
                        // meaning pull-to-refresh has asked for an older page, the rows go above
                        // the existing ones and a MessageUiTask with code 1 is posted to run after
                        // layout; otherwise the rows are appended and the list scrolls to the
                        // bottom.
                        Collections.reverse(parseDialogContexts);
                        if (activity.chatMode > 1) {
                            activity.adapter.insertItemsAtTop(parseDialogContexts);
                            activity.recyclerView.post(new MessageUiTask(activity, 1));
                            return;
                        }
                        activity.adapter.addItems(parseDialogContexts);
                        activity.scrollToBottom();
                        return;
                    } else if (activity.roleId.equals("67c82064fcd50a4b227834e2") || activity.roleId.equals("684fda02dc2f373d80f7fb71")) {
                        activity.adapter.setShowTopHint(true);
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
