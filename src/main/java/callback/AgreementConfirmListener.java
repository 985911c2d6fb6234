/*
 * Serves two unrelated callbacks, chosen by constructor. The one-argument form is an SSE listener:
 * each event is passed with this listener to onMessageReceived, which can fill value with the
 * answer's sources, and a failure toasts and posts MessageUiTask 6. The three-argument form
 * answers the privacy dialog, and onAgree ticks the screen's box before starting that screen's
 * login. Fields not used by one role are null, so the two roles' callbacks must not be mixed.
 */
package callback;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.LoginActivity;
import ai.norsatix.assistant.activity.LoginPhoneActivity;
import ai.norsatix.assistant.activity.MessageActivity;

import android.app.Activity;
import android.util.Log;

import app.assistant.ui.PrivacyPolicyCallback;
import app.assistant.ui.PrivacyPolicyDialog;
import app.listeners.MessageUiTask;
import app.listeners.SpeechBaseActivity;
import app.support.DocumentUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

/**
 * Two roles picked by kind. Kind 0 (the one-argument constructor) listens to the server-sent event
 * stream of one question (HttpUtil.postJsonWithCallback) and hands each event's data, a JSON text,
 * to the activity's onMessageReceived; a failed stream shows the failure tip, ends the answer row and
 * clears the chat's busy flag. Kinds 13 (LoginActivity) and 14 (LoginPhoneActivity) are
 * the privacy dialog's answer on a login screen whose agreement box is not ticked: agreeing ticks
 * the box and goes on with WeChat login (13) or phone login (14); disagreeing leaves the screen as
 * it is.
 */
public final class AgreementConfirmListener extends EventSourceListener implements PrivacyPolicyCallback {
    /**
     * Always 0 for the stream listener; 13 and 14 pick the login screen, and any other value makes
     * onAgree do nothing.
     */
    public final int kind;
    /**
     * Null for kinds 13 and 14, so the stream callbacks must only reach kind-0 listeners.
     */
    public final SpeechBaseActivity activity;
    /** The login screen of kinds 13 and 14. */
    public final Activity target;
    /** The privacy dialog of kinds 13 and 14, already dismissed when a choice arrives. */
    public final PrivacyPolicyDialog dialog;

    /** The sources of this answer: empty until a "source" event stores its documents here. */
    public List value = new ArrayList();

    public AgreementConfirmListener(SpeechBaseActivity activity) {
        this.kind = 0;
        this.activity = activity;
        this.target = null;
        this.dialog = null;
    }

    public AgreementConfirmListener(Activity target, int kind, PrivacyPolicyDialog dialog) {
        this.kind = kind;
        this.activity = null;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        // The event id and type are ignored; only the data text is forwarded, on OkHttp's
        // background thread.
        activity.onMessageReceived(data, this);
    }

    @Override
    public void onFailure(EventSource eventSource, Throwable t, Response response) {
        // The response may be null when the stream failed before any reply arrived; it is not read
        // here.
        Log.e("g", "appAsk onFailure " + t);
        DocumentUtils.showToast(activity, activity.getString(R.string.requestFailureTips));
        // Ending the answer row is posted to the UI thread, and the activity is cast to
        // MessageActivity.
        activity.runOnUiThread(new MessageUiTask((MessageActivity) activity, 6));
    }

    @Override
    public void onAgree() {
        switch (kind) {
            case 13: {
                LoginActivity loginActivity = (LoginActivity) target;
                // The box is ticked before the login call so the screen shows the agreement the
                // user just gave.
                loginActivity.privacyCheckBox.setChecked(true);
                loginActivity.loginWithWeChat();
                return;
            }
            case 14: {
                LoginPhoneActivity loginPhoneActivity = (LoginPhoneActivity) target;
                loginPhoneActivity.privacyCheckBox.setChecked(true);
                loginPhoneActivity.login();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onDisagree() {
        // Disagreeing only logs; the login screen stays as it was.
        Log.i("LoginActivity", "privacy policy not agreed, kind " + kind);
    }
}
