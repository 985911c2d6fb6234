package app.listeners;

import ai.norsatix.assistant.activity.LoginPhoneActivity;

import com.alibaba.fastjson.JSONObject;

import app.dispatch.DispatchHandler;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.support.DispatchCallback;

/**
 * Runs off the UI thread, started from LoginPhoneClickListener. Mode 0 posts the payload to the phone
 * login endpoint with a DispatchHandler. Any other mode posts it to the SMS code endpoint with a
 * DispatchCallback.
 */
public final class LoginRequestTask implements Runnable {

    public final int mode;

    public final LoginPhoneActivity activity;

    public final JSONObject payload;

    public LoginRequestTask(LoginPhoneActivity activity, JSONObject payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                HttpUtil.getInstance();
                HttpUtil.postJsonAsync(ApiEndpoints.phoneLoginUrl, payload, new DispatchHandler(8, activity));
                break;
            default:
                HttpUtil.getInstance();
                HttpUtil.postJsonAsync(ApiEndpoints.smsVerifyCodeUrl, payload, new DispatchCallback(7, activity));
                break;
        }
    }
}
