/*
 * Routes every click on the chat input bar to one shared listener class, with the constructor's
 * code choosing the branch for that control. Each control gets its own instance. Each branch reads
 * or changes views and the listener held by CustomInputView, or state on the hosting
 * MessageActivity. The hosting context must therefore be a MessageActivity.
 */
package ai.norsatix.assistant.ui.recoder;

import ai.norsatix.assistant.activity.MessageActivity;

import android.view.View;

/**
 * Click listener for CustomInputView's controls; code picks the control: 0 text field, 1 "+"
 * button, 2/3 first quick menu (row/label), 4/5 second quick menu (row/label), 6 send, 7 delete
 * of the file preview.
 */
public final class ClickHandler implements View.OnClickListener {
    public final CustomInputView view;
    public final int code;

    public ClickHandler(CustomInputView view, int code) {
        this.view = view;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        // The code is fixed when the listener is attached, so one instance always takes the same
        // branch.
        switch (code) {
            case 0:
                // Typing closes the + menu, so it does not sit beside the keyboard.
                view.plusMenuLayout.setVisibility(View.GONE);
                return;
            case 1:
                view.togglePlusMenu();
                return;
            case 2:
            // The label and its row share a branch, so a tap on either counts as the same menu
            // click.
            case 3:
                // The quick-menu listener is optional, so clicks made before one is set are
                // ignored.
                if (view.recoderViewListener != null) {
                    view.recoderViewListener.onFirstMenuClick();
                }
                return;
            case 4:
            case 5:
                if (view.recoderViewListener != null) {
                    view.recoderViewListener.onSecondMenuClick();
                }
                return;
            case 6:
                view.sendText();
                return;
            // Code 7 and any code not listed above land here.
            default:
                // Drops the picked document and returns the bar to its idle look.
                MessageActivity activity = (MessageActivity) view.context;
                activity.imageUri = null;
                view.imageLayout.removeAllViews();
                view.imageLayout.setVisibility(View.GONE);
                // The send button stays when text is still typed, because the text can still be
                // sent without the document. Whitespace-only text counts as empty here.
                if (view.editText.getText().toString().trim().isEmpty()) {
                    view.addButton.setVisibility(View.VISIBLE);
                    view.sendButton.setVisibility(View.GONE);
                }
                activity.updateRoleUi();
        }
    }
}
