/*
 * Validates input on the phone-login screen and starts the matching step, reading and changing the
 * activity's views directly. Sending a code posts the number on a worker thread and locks the send
 * button behind a countdown. Logging in checks the number, the code and consent before calling
 * login, and the privacy dialog takes over when consent is missing.
 */
package app.listeners;

import ai.norsatix.assistant.activity.LoginPhoneActivity;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import callback.AgreementConfirmListener;
import app.assistant.ui.PrivacyPolicyDialog;
import app.support.DocumentUtils;

/**
 * One listener serves every button on the login screen. actionType picks the action: 0 sends the
 * SMS code, 1 logs in, 2 closes the screen, and any other value toggles the privacy checkbox.
 */
public final class LoginPhoneClickListener implements View.OnClickListener {

    /**
     * Fixed per instance, so each button gets its own listener carrying its own value.
     */
    public final int actionType;

    public final LoginPhoneActivity activity;

    public LoginPhoneClickListener(LoginPhoneActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (actionType) {
            case 0:
                // The pattern accepts exactly 11 digits, where the first is 1 and the second is
                // 3-9, e.g. "13812345678". Empty or other input only shows the toast.
                String phone = activity.phoneEditText.getText().toString();
                // 手机号格式校验
                if (!TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$")) {
                    JSONObject jsonBody = new JSONObject();
                    try {
                        // The text is read a second time here; it is the same string that just
                        // passed the pattern check.
                        jsonBody.put("phoneNumber", activity.phoneEditText.getText().toString());
                    } catch (JSONException e) {
                        // A failed put is only printed, and the request is still sent with
                        // whatever the body holds.
                        e.printStackTrace();
                    }
                    // The request runs on a new thread, not the UI thread. Mode 1 posts to the SMS
                    // code endpoint.
                    new Thread(new LoginRequestTask(activity, jsonBody, 1)).start();
                    // The button stays disabled until SmsCountdownTimer.onFinish re-enables it 60
                    // s later, whether or not the request succeeded.
                    activity.sendCodeText.setEnabled(false); // 禁用按钮
                    activity.countDownTimer = new SmsCountdownTimer(activity);
                    activity.countDownTimer.start(); // 启动倒计时
                } else {
                    DocumentUtils.showToast(activity, "请输入正确的手机号");
                }
                break;
            case 1:
                String phone2 = activity.phoneEditText.getText().toString();
                // 手机号格式校验
                if (TextUtils.isEmpty(phone2) || !phone2.matches("^1[3-9]\\d{9}$")) {
                    DocumentUtils.showToast(activity, "请输入正确的手机号");
                } else {
                    // Only whether the code is empty is checked here; its format is not.
                    if (TextUtils.isEmpty(activity.codeEditText.getText().toString())) {
                        DocumentUtils.showToast(activity, "请输入验证码");
                    } else {
                        // Login proceeds directly only when the privacy box is checked. Otherwise
                        // the policy dialog is shown and its confirm listener takes over.
                        if (!activity.privacyCheckBox.isChecked()) {
                            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(activity);
                            // 14 is the kind AgreementConfirmListener uses for this login screen.
                            // The listener is set on the dialog before show, so it is in place for
                            // the first tap.
                            AgreementConfirmListener listener = new AgreementConfirmListener(activity, 14, dialog);
                            dialog.listener = listener;
                            dialog.show();
                        } else {
                            activity.login();
                        }
                    }
                }
                break;
            case 2:
                // Closes the screen without setting a result here.
                activity.finish();
                break;
            default:
                // Flips the current state, so a second tap on the same view unchecks the box
                // again.
                activity.privacyCheckBox.setChecked(!activity.privacyCheckBox.isChecked());
                break;
        }
    }
}
