/*
 * Collects a phone number and an SMS code. LoginPhoneClickListener handles send code, login, close
 * and agree by index. login() builds the JSON body and runs LoginRequestTask on a new thread.
 * countDownTimer is not assigned in this class; here it is only cancelled.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import app.listeners.AgreementLinkSpan;
import app.listeners.LoginPhoneClickListener;
import app.listeners.LoginRequestTask;
import base.BaseActivity;

/**
 * Phone login: sends an SMS code (60 s countdown) and logs in with phone and code; the reply
 * (DispatchHandler 8) stores the token and returns RESULT_OK with isLogin.
 */
public class LoginPhoneActivity extends BaseActivity {
    public EditText phoneEditText;
    public EditText codeEditText;
    public TextView sendCodeText;
    public CountDownTimer countDownTimer;
    public CompoundButton privacyCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        phoneEditText = findViewById(R.id.et_phone);
        codeEditText = findViewById(R.id.et_code);
        sendCodeText = findViewById(R.id.tv_send_code);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        sendCodeText.setOnClickListener(new LoginPhoneClickListener(this, 0));
        findViewById(R.id.btn_login).setOnClickListener(new LoginPhoneClickListener(this, 1));
        findViewById(R.id.iv_close).setOnClickListener(new LoginPhoneClickListener(this, 2));
        findViewById(R.id.tv_agree).setOnClickListener(new LoginPhoneClickListener(this, 3));

        TextView agreementText = findViewById(R.id.tv_agreement);
        String agreementTitle = getString(R.string.user_agreement_title);
        String policyTitle = getString(R.string.privacy_policy_title);
        SpannableStringBuilder links = new SpannableStringBuilder();
        // Same 《agreement》和《policy》 links as the login choice screen, built with span index 1 for
        // this screen.
        links.append("《").append(agreementTitle, new AgreementLinkSpan(1, this, agreementTitle),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).append("》和《");
        links.append(policyTitle, new AgreementLinkSpan(1, this, policyTitle), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                .append("》");
        agreementText.setText(links);
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the countdown's ticks stop once the screen is gone; null means no countdown
        // was ever started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /** Posts phone number and SMS code to the phone login endpoint off the UI thread. */
    public void login() {
        JSONObject jsonBody = new JSONObject();
        // Both values are sent as typed, with no trimming or checks here.
        jsonBody.put("phoneNumber", phoneEditText.getText().toString());
        jsonBody.put("code", codeEditText.getText().toString());
        // The request runs on its own thread because Android refuses network calls on the main
        // thread; index 0 picks the phone login request.
        new Thread(new LoginRequestTask(this, jsonBody, 0)).start();
    }
}
