/*
 * Robolectric tests of the privacy-consent dialog that the message screen shows while no consent
 * flag is stored. One test opens the policy link, then agrees: the dialog closes, consent is
 * stored, the SDK flag is set and, with no token saved, the login screen opens. The other test
 * disagrees and expects the screen to finish with nothing stored. needsConsent reads the same
 * preferences file the app writes.
 */
package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import app.support.ApiEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J2: the privacy dialog a BasePermissionActivity (here the chat screen) shows until consent. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {

    private static boolean needsConsent() {
        // The missing key reads as true, so a fresh install counts as needing consent until
        // something writes false.
        return RuntimeEnvironment.getApplication().getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE)
                .getBoolean("NeedShowPrivacyPolicyDialog", true);
    }

    @Test
    public void agreeingStoresConsentAndOpensLoginWithoutAToken() {
        // No flag is saved before setup, so the dialog is expected to be up when setup returns.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView policy = dialog.findViewById(R.id.tv_policy_content);
        Spanned text = (Spanned) policy.getText();
        // Finds where the policy title starts inside the content text; the clickable span is
        // looked up over that title's first character only.
        int at = text.toString().indexOf(activity.getString(R.string.privacy_policy_title));
        // Calls the first span covering that character directly, bypassing touch dispatch; it must
        // open the in-app web page with the privacy URL as the "url" extra.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(policy);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiEndpoints.privacyUrl, page.getStringExtra("url"));

        dialog.findViewById(R.id.btn_agree).performClick();
        // Idling runs the work the click posted before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(needsConsent());
        assertTrue(BasePermissionActivity.sdkInitialized);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // No authorization token was saved in this test, so agreeing must lead to the login screen
        // while this screen stays open.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void disagreeingFinishes() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Still true means disagreeing stored nothing, so the dialog would show again on the next
        // launch.
        assertTrue(needsConsent());
        assertTrue(activity.isFinishing());
    }
}
