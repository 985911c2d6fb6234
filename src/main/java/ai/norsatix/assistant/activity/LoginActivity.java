/*
 * Offers phone or WeChat login, with each click sent to LoginClickListener by index and the two
 * titles shown as tappable links. Both routes end in finishLoggedIn. The phone route gets there
 * through loginLauncher's result, and the WeChat route through onResume once a token has been
 * stored.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.account.AccountUtil;
import app.listeners.AgreementLinkSpan;
import app.listeners.LoginClickListener;
import base.BaseActivity;

/**
 * Login choice: phone login (LoginPhoneActivity) or WeChat login (answered in WXEntryActivity),
 * both after the agreement and policy are accepted. Returns RESULT_OK with isLogin once logged in.
 */
public class LoginActivity extends BaseActivity {
    public CompoundButton privacyCheckBox;
    /** Starts LoginPhoneActivity and passes its login result on to this screen's caller. */
    public final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // RESULT_OK, data and an isLogin of true are all needed; a cancelled or failed
                // phone login leaves this screen open.
                if (result.getResultCode() == RESULT_OK && result.getData() != null
                        && result.getData().getBooleanExtra("isLogin", false)) {
                    finishLoggedIn();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        // Index mapping by view: 0 close, 1 agree text, 2 phone login, 3 WeChat login.
        findViewById(R.id.iv_close).setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.tv_agree).setOnClickListener(new LoginClickListener(this, 1));
        findViewById(R.id.btn_phone_login).setOnClickListener(new LoginClickListener(this, 2));
        findViewById(R.id.btn_wechat_login).setOnClickListener(new LoginClickListener(this, 3));

        TextView agreementText = findViewById(R.id.tv_agreement);
        String agreementTitle = getString(R.string.user_agreement_title);
        String policyTitle = getString(R.string.privacy_policy_title);
        SpannableStringBuilder links = new SpannableStringBuilder();
        // Builds "《agreement》和《policy》" with a clickable span over each title only.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the brackets appended next to a title outside its span.
        links.append("《").append(agreementTitle, new AgreementLinkSpan(0, this, agreementTitle),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append("》和《");
        links.append(policyTitle, new AgreementLinkSpan(0, this, policyTitle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("》");
        agreementText.setText(links);
        // LinkMovementMethod is what makes the spans answer taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /** Back from WeChat: WXEntryActivity has stored the token if the login went through. */
    @Override
    protected void onResume() {
        super.onResume();
        // An empty token means not logged in. The check runs on every resume, the first one too,
        // so a user who is already logged in leaves at once.
        if (!AccountUtil.getToken(this).isEmpty()) {
            finishLoggedIn();
        }
    }

    /** Asks the WeChat app for an auth code; its reply arrives in WXEntryActivity. */
    public void loginWithWeChat() {
        SendAuth.Req req = new SendAuth.Req();
        // The "snsapi_userinfo" scope asks for the user's profile. The state "login" comes back
        // with the reply, so the answer can be matched to this request.
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // wxApi is the app-wide WeChat API object held by MyApplication.
        MyApplication.wxApi.sendReq(req);
    }

    /** Returns RESULT_OK with isLogin to the caller and closes. */
    public void finishLoggedIn() {
        Intent data = new Intent();
        data.putExtra("isLogin", true);
        setResult(RESULT_OK, data);
        finish();
    }
}
