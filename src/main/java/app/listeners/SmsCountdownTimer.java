/*
 * Counts down 60 seconds in one-second ticks, writing the remaining whole seconds into
 * sendCodeText. On finish it re-enables that view and restores its send label.
 */
package app.listeners;

import ai.norsatix.assistant.activity.LoginPhoneActivity;

import android.os.CountDownTimer;

public final class SmsCountdownTimer extends CountDownTimer {

    public final LoginPhoneActivity activity;

    public SmsCountdownTimer(LoginPhoneActivity activity) {
        super(60000L, 1000L);
        this.activity = activity;
    }

    @Override
    public void onTick(long stamp) {
        activity.sendCodeText.setText((stamp / 1000L) + "秒后重试");
    }

    @Override
    public void onFinish() {
        activity.sendCodeText.setEnabled(true);
        activity.sendCodeText.setText("发送验证码");
    }
}
