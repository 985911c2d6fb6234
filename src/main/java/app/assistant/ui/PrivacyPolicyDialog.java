/*
 * Shows a non-cancelable privacy dialog whose text makes the user agreement and privacy policy
 * titles clickable. Its agree and disagree buttons dismiss it and then notify the public listener
 * field, which may be null.
 */
package app.assistant.ui;

import ai.norsatix.assistant.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.listeners.AgreementLinkSpan;

public final class PrivacyPolicyDialog extends Dialog {
    public PrivacyPolicyCallback listener;
    public final Context context;

    public PrivacyPolicyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_privacy_policy);
        // Back presses and outside taps cannot close it, so the user has to leave through a
        // button, which also fires the callback.
        setCancelable(false);

        final TextView btnAgree = findViewById(R.id.btn_agree);
        final TextView btnDisagree = findViewById(R.id.btn_disagree);
        final TextView tvPolicyContent = findViewById(R.id.tv_policy_content);

        String originalText = context.getString(R.string.privacy_policy_text);

        // Despite its name, privacyTitle holds the user agreement title.
        String privacyTitle = context.getString(R.string.user_agreement_title);
        String policyTitle = context.getString(R.string.privacy_policy_title);

        SpannableString spannableString = new SpannableString(originalText);

        // Only the first occurrence of each title gets a span. If a title is missing, indexOf
        // gives -1 and no span is set.
        int clientIndex = originalText.indexOf(privacyTitle);
        int clientEnd = clientIndex + privacyTitle.length();
        if (clientIndex >= 0) {
            spannableString.setSpan(new AgreementLinkSpan(2, this, privacyTitle), clientIndex, clientEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int policyIndex = originalText.indexOf(policyTitle);
        int policyEnd = policyIndex + policyTitle.length();
        if (policyIndex >= 0) {
            spannableString.setSpan(new AgreementLinkSpan(2, this, policyTitle), policyIndex, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvPolicyContent.setText(spannableString);

        // Without LinkMovementMethod the clickable spans would not receive taps.
        tvPolicyContent.setMovementMethod(LinkMovementMethod.getInstance());

        // A transparent highlight stops a tapped link from showing a selection color.
        tvPolicyContent.setHighlightColor(Color.TRANSPARENT);

        btnAgree.setOnClickListener(new DialogButtonListener(this, 0));
        btnDisagree.setOnClickListener(new DialogButtonListener(this, 1));

        btnAgree.setEnabled(true);
        btnDisagree.setEnabled(true);
    }
}
