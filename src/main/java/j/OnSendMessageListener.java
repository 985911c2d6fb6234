package j;

/**
 * Marks the owner of CustomInputView's typed text; CustomInputView.sendText reads the activity
 * from it.
 */
public interface OnSendMessageListener {
}
