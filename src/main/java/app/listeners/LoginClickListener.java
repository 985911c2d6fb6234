/*
 * Click handler for LoginActivity's buttons; the constant given at construction picks the action.
 * It closes the screen, inverts the privacy checkbox, opens phone login through loginLauncher, or
 * starts WeChat login once the agreement is accepted.
 */
package app.listeners;

import ai.norsatix.assistant.activity.LoginActivity;
import ai.norsatix.assistant.activity.LoginPhoneActivity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import app.assistant.ui.PrivacyPolicyDialog;

import callback.AgreementConfirmListener;

public final class LoginClickListener implements View.OnClickListener {
    public final int type;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int i) {
        this.type = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i = this.type;
        switch (i) {
            case 0:
                activity.finish();
                return;
            case 1:
                CompoundButton compoundButton = activity.privacyCheckBox;
                // Inverts the current checked state, so this view acts as a second way to tick the
                // agreement.
                compoundButton.setChecked(!compoundButton.isChecked());
                return;
            case 2:
                Intent intent = new Intent(activity, LoginPhoneActivity.class);
                activity.loginLauncher.launch(intent);
                return;
            default:
                // Agreement not accepted yet: ask in a dialog before logging in
                if (!activity.privacyCheckBox.isChecked()) {
                    PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(activity);
                    // The listener built with code 13 receives the dialog's confirmation; this
                    // branch does not start the login itself.
                    privacyPolicyDialog.listener = new AgreementConfirmListener(activity, 13, privacyPolicyDialog);
                    privacyPolicyDialog.show();
                    return;
                }
                activity.loginWithWeChat();
                return;
        }
    }
}
