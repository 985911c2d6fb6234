/*
 * Receives the results of OkHttp calls made for a SpeechBaseActivity and hands the parsed text
 * back to it. The mode picks one of two request kinds. Mode 0 clears the activity's requesting
 * flag, reads the nested data.data string and passes it to onAsrResult. Any other mode reads the
 * top-level data string and passes it to onAsrPartialResult. Both modes report a failure with a
 * toast, and log the body of an unsuccessful reply.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.util.Log;

import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ApiCallback implements Callback {
    public final SpeechBaseActivity fragment;

    public final int mode;

    public ApiCallback(SpeechBaseActivity chatFragment, int flag) {
        this.mode = flag;
        this.fragment = chatFragment;
    }

    @Override // Callback
    public final void onFailure(Call call, IOException e) {
        switch (mode) {
            case 0:
                Log.e("g", "loadHistoryData onFailure " + e);
                this.fragment.requesting = false;
                DocumentUtils.showToast(fragment, fragment.getString(R.string.requestFailureTips));
                return;
            default:
                Log.e("g", "getHotSearch onFailure " + e);
                DocumentUtils.showToast(fragment, fragment.getString(R.string.requestFailureTips));
                return;
        }
    }

    @Override // Callback
    public final void onResponse(Call httpCall, Response httpResponse) throws IOException {
        switch (this.mode) {
            case 0:
                // Cleared first, so a body that does not parse does not block later loads.
                this.fragment.requesting = false;
                if (httpResponse.isSuccessful()) {
                    // The body must look like {"data":{"data":"text"}}; string() consumes the
                    // body, so each branch reads it exactly once.
                    String str = JSON.parseObject(httpResponse.body().string()).getJSONObject("data").getString("data");
                    this.fragment.onAsrResult(str);
                } else {
                    String string = httpResponse.body().string();
                    Log.e("g", "loadHistoryData Error response: " + string);
                }
                return;
            default:
                if (httpResponse.isSuccessful()) {
                    // Here the body is {"data":"text"}; a missing key yields null, which is passed
                    // on as it is.
                    String data = JSON.parseObject(httpResponse.body().string()).getString("data");
                    this.fragment.onAsrPartialResult(data);
                } else {
                    String result = httpResponse.body().string();
                    Log.e("g", "getHotSearch Error response: " + result);
                }
                return;
        }
    }
}
