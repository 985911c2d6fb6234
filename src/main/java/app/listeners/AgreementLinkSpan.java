/*
 * Clickable span for agreement links on the login screens and in the privacy policy dialog. A
 * click opens CustomWebActivity with a title and URL, chosen by comparing the span's text with the
 * user agreement and privacy policy title strings. type decides where the context comes from: 0 is
 * a LoginActivity, 1 a LoginPhoneActivity, and anything else the context field of a
 * PrivacyPolicyDialog. Type 2 also draws the link in blue without an underline.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.activity.LoginActivity;
import ai.norsatix.assistant.activity.LoginPhoneActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.assistant.ui.PrivacyPolicyDialog;

import app.support.ApiEndpoints;

public final class AgreementLinkSpan extends ClickableSpan {
    /**
     * The displayed link text; it must equal one of the two title strings exactly to select a
     * page.
     */
    public final String text;
    public final Object target;
    public final int type;

    public AgreementLinkSpan(int type, Object target, String text) {
        this.type = type;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        switch (type) {
            case 0:
                Context context = (LoginActivity) target;
                Intent intent = new Intent(context, CustomWebActivity.class);
                // When the text matches neither title, no extras are added, but CustomWebActivity
                // is still started without them.
                if (text.equals(context.getString(R.string.user_agreement_title))) {
                    intent.putExtra("title", context.getString(R.string.user_agreement_title));
                    intent.putExtra("url", ApiEndpoints.userAgreementUrl);
                } else if (text.equals(context.getString(R.string.privacy_policy_title))) {
                    intent.putExtra("title", context.getString(R.string.privacy_policy_title));
                    intent.putExtra("url", ApiEndpoints.privacyUrl);
                }
                context.startActivity(intent);
                return;
            case 1:
                Context context2 = (LoginPhoneActivity) target;
                Intent intent2 = new Intent(context2, CustomWebActivity.class);
                if (text.equals(context2.getString(R.string.user_agreement_title))) {
                    intent2.putExtra("title", context2.getString(R.string.user_agreement_title));
                    intent2.putExtra("url", ApiEndpoints.userAgreementUrl);
                } else if (text.equals(context2.getString(R.string.privacy_policy_title))) {
                    intent2.putExtra("title", context2.getString(R.string.privacy_policy_title));
                    intent2.putExtra("url", ApiEndpoints.privacyUrl);
                }
                context2.startActivity(intent2);
                return;
            default:
                // Every type other than 0 and 1 lands here, so target must be a
                // PrivacyPolicyDialog; its context field supplies both the strings and
                // startActivity.
                PrivacyPolicyDialog privacyPolicyDialog = (PrivacyPolicyDialog) target;
                Intent intent3 = new Intent(privacyPolicyDialog.context, CustomWebActivity.class);
                if (text.equals(privacyPolicyDialog.context.getString(R.string.user_agreement_title))) {
                    intent3.putExtra("title", privacyPolicyDialog.context.getString(R.string.user_agreement_title));
                    intent3.putExtra("url", ApiEndpoints.userAgreementUrl);
                } else if (text.equals(privacyPolicyDialog.context.getString(R.string.privacy_policy_title))) {
                    intent3.putExtra("title", privacyPolicyDialog.context.getString(R.string.privacy_policy_title));
                    intent3.putExtra("url", ApiEndpoints.privacyUrl);
                }
                privacyPolicyDialog.context.startActivity(intent3);
                return;
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Only type 2 changes the look: after the default link styling from super, the colour is
        // set to blue and the underline removed. Other types keep the default appearance.
        switch (this.type) {
            case 2:
                super.updateDrawState(textPaint);
                textPaint.setColor(Color.BLUE);
                textPaint.setUnderlineText(false);
                return;
            default:
                super.updateDrawState(textPaint);
                return;
        }
    }
}
