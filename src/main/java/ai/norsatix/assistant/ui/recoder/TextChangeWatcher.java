/*
 * Keeps the send and "+" buttons exclusive by checking the text after every edit, so exactly one
 * of the two is visible.
 */
package ai.norsatix.assistant.ui.recoder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the send button while the text field holds text and the "+" button while it is empty.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final CustomInputView view;
    public final int flag;

    public TextChangeWatcher(CustomInputView view, int flag) {
        this.view = view;
        this.flag = flag;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes whitespace count as empty. For example, "  " trims to length 0 and shows
        // "+" instead of send.
        boolean hasText = s.toString().trim().length() > 0;
        view.sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        view.addButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }
}
