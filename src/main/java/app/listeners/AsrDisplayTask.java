/*
 * Shows speech recognition text in a chat bubble on the UI thread. The type picks the screen: 0 a
 * ChatActivity, 1 a ChatCameraActivity, and any other value a VoiceAssistantActivity, each reached
 * through the owner's wrapper. Partial results keep overwriting the same bubble. A final result
 * clears the activity's bubble field and stops the listening animation, so the next utterance
 * starts a new bubble. RecognizerCallback.onResult posts these tasks with runOnUiThread.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.voicetools.IAudioRecord;

public final class AsrDisplayTask implements Runnable {

    public final int type;

    public final IAudioRecord owner;

    public final String text;

    public final boolean isFinal;

    public AsrDisplayTask(IAudioRecord owner, String text, boolean isFinal, int type) {
        this.type = type;
        this.owner = owner;
        this.text = text;
        this.isFinal = isFinal;
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0:
                // The owner must be a RecognizerCallback whose wrapper is the activity class for
                // this type, or the casts throw ClassCastException.
                ChatActivity chatActivity1 = (ChatActivity) ((RecognizerCallback) owner).wrapper;
                if (chatActivity1.asrTextView == null) {
                    chatActivity1.asrTextView = chatActivity1.addTextBubble("DisplayAsr");
                }
                chatActivity1.asrTextView.setText(text);
                if (isFinal) {
                    // Once the field is null, the next partial result creates a fresh bubble and
                    // leaves this final text in place.
                    chatActivity1.asrTextView = null;
                    chatActivity1.stopAsrAnimation();
                }
                break;
            case 1:
                ChatCameraActivity cameraActivity = (ChatCameraActivity) ((RecognizerCallback) owner).wrapper;
                if (cameraActivity.userBubble == null) {
                    cameraActivity.userBubble = ChatCameraActivity.addMessageView(cameraActivity, "DisplayAsr");
                }
                cameraActivity.userBubble.setText(text);
                if (isFinal) {
                    cameraActivity.userBubble = null;
                    cameraActivity.stopAsrAnimation();
                }
                break;
            default:
                // Covers type 2, which RecognizerCallback uses, and any other value.
                VoiceAssistantActivity activity1 = (VoiceAssistantActivity) ((RecognizerCallback) owner).wrapper;
                if (activity1.bubbleView == null) {
                    activity1.bubbleView = activity1.addBubble("DisplayAsr");
                }
                activity1.bubbleView.setText(text);
                if (isFinal) {
                    activity1.bubbleView = null;
                    activity1.stopAsrAnimation();
                }
                break;
        }
    }
}
