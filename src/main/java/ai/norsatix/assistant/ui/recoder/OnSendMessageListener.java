package ai.norsatix.assistant.ui.recoder;

/**
 * Marks the owner of CustomInputView's typed text; CustomInputView.sendText reads the activity
 * from it.
 */
public interface OnSendMessageListener {
}
