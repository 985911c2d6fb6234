/*
 * Serves as the callback screen the WeChat SDK delivers results to. Each incoming intent goes to
 * the shared API object with this activity as handler. The handler then either posts the auth code
 * to the server or closes the screen.
 */
package ai.norsatix.assistant.wxapi;

import ai.norsatix.assistant.activity.MyApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.dispatch.DispatchHandler;
import app.net.HttpUtil;
import app.support.ApiEndpoints;

/**
 * Receives the WeChat app's replies. An auth reply's code is exchanged for a token at the WeChat
 * login endpoint (DispatchHandler's WeChat kind stores it and closes); anything else closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so getIntent matches what the SDK is handling.
        setIntent(intent);
        MyApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled and only close this screen.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXEntryActivity", "onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        // Cancelled, denied or non-auth replies fall to finish without a network call.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("code", ((SendAuth.Resp) resp).code);
            HttpUtil.getInstance();
            HttpUtil.postJsonAsync(ApiEndpoints.wxLoginUrl, jsonBody, new DispatchHandler(12, this));
        } else {
            // On success the screen stays open until the DispatchHandler callback runs.
            finish();
        }
    }
}
