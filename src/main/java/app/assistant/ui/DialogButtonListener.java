/*
 * Handles clicks on the privacy dialog's two buttons. Each click dismisses the dialog, then
 * reports agree or disagree to the dialog's callback if one is set.
 */
package app.assistant.ui;

import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final PrivacyPolicyDialog dialog;

    public DialogButtonListener(PrivacyPolicyDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }
    public final int mode;

    @Override
    public final void onClick(View v) {
        // Mode 0 means agree. Any other value, such as the 1 used for the second button, means
        // disagree.
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                PrivacyPolicyCallback listener = dialog.listener;
                if (listener != null) {
                    listener.onAgree();
                }
                break;
            default:
                dialog.dismiss();
                PrivacyPolicyCallback listener2 = dialog.listener;
                if (listener2 != null) {
                    listener2.onDisagree();
                }
                break;
        }
    }
}
