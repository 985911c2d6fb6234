/*
 * Lets the keyboard's send key do the same as the send button by calling CustomInputView.sendText.
 */
package ai.norsatix.assistant.ui.recoder;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Sends the typed text when the keyboard's send action is pressed.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final CustomInputView view;

    public EditorActionListener(CustomInputView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            view.sendText();
            // Returning true consumes the action. Any other action returns false so the field's
            // default handling runs.
            return true;
        }
        return false;
    }
}
