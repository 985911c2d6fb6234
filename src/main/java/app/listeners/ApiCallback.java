package app.listeners;

import ai.norsatix.assistant.R;

import android.util.Log;

import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import o8.d_2;

public final class ApiCallback implements o8.e_2 {
    public final ChatFragment fragment;

    public final int mode;

    public ApiCallback(ChatFragment chatFragment, int flag) {
        this.mode = flag;
        this.fragment = chatFragment;
    }

    @Override // o8.e_2
    public final void onFailure(d_2 call, IOException e) {
        switch (mode) {
            case 0:
                int i = ChatFragment.initialFlag;
                Log.e("g", "loadHistoryData onFailure " + e);
                this.fragment.requesting = false;
                ChatFragment chatFragment = this.fragment;
                DocumentUtils.showToast(chatFragment, chatFragment.getString(R.string.requestFailureTips));
                return;
            default:
                int i2 = ChatFragment.initialFlag;
                Log.e("g", "getHotSearch onFailure " + e);
                ChatFragment chatFragment2 = this.fragment;
                DocumentUtils.showToast(chatFragment2, chatFragment2.getString(R.string.requestFailureTips));
                return;
        }
    }

    @Override // o8.e_2
    public final void onResponse(d_2 httpCall, o8.b0_2 httpResponse) throws IOException {
        switch (this.mode) {
            case 0:
                if (httpResponse.D()) {
                    String str = JSON.parseObject(httpResponse.g.G()).getJSONObject("data").getString("data");
                    this.fragment.onAsrResult(str);
                } else {
                    String string = httpResponse.g.G();
                    int i = ChatFragment.initialFlag;
                    Log.e("g", "loadHistoryData Error response: " + string);
                }
                this.fragment.requesting = false;
                return;
            default:
                if (httpResponse.D()) {
                    String data = JSON.parseObject(httpResponse.g.G()).getString("data");
                    this.fragment.onAsrPartialResult(data);
                } else {
                    String result = httpResponse.g.G();
                    int i2 = ChatFragment.initialFlag;
                    Log.e("g", "getHotSearch Error response: " + result);
                }
                return;
        }
    }
}
