package ai.norsatix.assistant.ui.recoder;

/**
 * Receives clicks on the two quick-menu items above CustomInputView's text field.
 */
public interface OnRecoderViewListener {
    /** The first quick-menu item (label or its row) was clicked. */
    void onFirstMenuClick();

    /** The second quick-menu item (label or its row) was clicked. */
    void onSecondMenuClick();
}
