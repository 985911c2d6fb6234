package ai.norsatix.assistant.voicetools;

import a5.h_2;

import android.content.Context;
import android.util.Log;

import app.net.HttpUtil;
import app.support.ApiEndpoints;

import c0.m;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import l0.n_2;

import n4.f1_2;

import o8.b0_2;
import o8.d0_2;
import o8.d_2;
import o8.e_2;
import o8.r_2;
import o8.v_2;
import o8.y_2;

import s8.i_2;

/**
 * Three text-to-speech calls. tts and ttsV2 block, return audio bytes, and return an empty array
 * on failure. ttsV3 delivers audio through a listener.
 */
public class DoubaoTTS {

    public static final String HOST = "openspeech.bytedance.com";
    public static final String API_URL = "https://" + HOST + "/api/v1/tts";

    public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";

    private String TAG = DoubaoTTS.class.getSimpleName();

    public byte[] tts(String text) {
        TtsRequest payload = new TtsRequest(text);
        HttpUtil.getInstance();
        v_2 httpClient = HttpUtil.httpClient;
        h_2 requestBuilder = new h_2();
        String json = JSON.toJSONString(payload);

        y_2 requestBody = f1_2.c(json, n_2.j("application/json; charset=utf-8"));
        requestBuilder.j(API_URL);
        requestBuilder.i("POST", requestBody);
        requestBuilder.h("Authorization", "Bearer; " + ACCESS_TOKEN);
        m request = requestBuilder.c();
        try (final b0_2 response = new i_2(httpClient, request, false).f()) {
            JSONObject results = JSON.parseObject(response.g.G());
            Log.w(TAG, "豆包tts请求,req:" + json);
            Log.w(TAG, "豆包tts请求,resp:" + JSON.toJSONString(results));
            // Any code other than 3000 is a failure and yields an empty array. Otherwise the
            // "data" field is Base64-decoded.
            if (results.getIntValue("code") != 3000) {
                Log.w(TAG, "豆包tts异常,req:" + json + ", resp:" + JSON.toJSONString(results));
                return new byte[0];
            }
            String audioData = results.getString("data");
            return Base64.getDecoder().decode(audioData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    // 流式TTS监听器
    public interface StreamTTSListener {
        void onAudioDataReceived(byte[] audioData);
        void onComplete();
        void onError(String error);
    }

    // 服务端的tts接口
    public byte[] ttsV2(String text,String voiceName, Context context) {
        JSONObject req = new JSONObject();
        req.put("text", text);
        req.put("roleId", voiceName);

        HttpUtil.getInstance();
        v_2 httpClient = HttpUtil.httpClient;
        h_2 requestBuilder = new h_2();
        String json = req.toJSONString();

        r_2 JSON_MEDIA_TYPE = n_2.l("application/json");
        y_2 requestBody = f1_2.c(json, JSON_MEDIA_TYPE);
        requestBuilder.j(ApiEndpoints.ttsUrl);
        HttpUtil.addAuthHeader(context, requestBuilder);
        requestBuilder.i("POST", requestBody);
        m request = requestBuilder.c();
        Log.d(TAG, "tts v2 text: " + text);
        try (final b0_2 response = new i_2(httpClient, request, false).f()) {
            d0_2 body = response.g;
            byte[] audioData;
            if (response.D()) {
                audioData = body.C();
                Log.d(TAG, "tts v2 response: " + audioData.length);
                return audioData;

            } else {
                String errorResponse = body.G();
                Log.e(TAG, "tts v2 Error response: " + errorResponse);
                return new byte[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    // 流式TTS方法
    public void ttsV3(String text, String roleId, Context context, StreamTTSListener listener) {
        Log.d(TAG, "tts v3 请求，文本长度: " + text.length());
        
        JSONObject req = new JSONObject();
        req.put("text", text);
        req.put("roleId", roleId);

        HttpUtil.getInstance();
        v_2 httpClient = HttpUtil.httpClient;
        h_2 requestBuilder = new h_2();
        String json = req.toJSONString();

        r_2 JSON_MEDIA_TYPE = n_2.l("application/json");
        y_2 requestBody = f1_2.c(json, JSON_MEDIA_TYPE);
        requestBuilder.j(ApiEndpoints.streamTtsUrl);
        HttpUtil.addAuthHeader(context, requestBuilder);
        requestBuilder.i("POST", requestBody);
        m request = requestBuilder.c();
        
        Log.d(TAG, "tts v3 发送请求");
        
        // 使用异步请求避免阻塞
        new i_2(httpClient, request, false).e(new e_2() {
            @Override
            public void onFailure(d_2 call, IOException e) {
                Log.e(TAG, "tts v3 请求失败", e);
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
            
            @Override
            public void onResponse(d_2 call, b0_2 response) throws IOException {
                if (response.D()) {
                    try (InputStream inputStream = response.g.F().A()) {
                        byte[] buffer = new byte[4096]; // 4KB缓冲区
                        int bytesRead;
                        int totalBytesRead = 0;
                        
                        // One callback per read of up to 4096 bytes. Each chunk is copied because
                        // the buffer is reused.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            if (bytesRead > 0 && listener != null) {
                                // 创建精确大小的数组
                                byte[] audioChunk = new byte[bytesRead];
                                System.arraycopy(buffer, 0, audioChunk, 0, bytesRead);
                                listener.onAudioDataReceived(audioChunk);
                                totalBytesRead += bytesRead;
                            }
                        }
                        
                        Log.d(TAG, "tts v3 总接收字节: " + totalBytesRead);
                        if (listener != null) {
                            listener.onComplete();
                        }
                        
                    } catch (Exception e) {
                        Log.e(TAG, "tts v3 读取异常", e);
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                } else {
                    if (response.g != null) {
                        // The error body is read before the failure is reported.
                        response.g.G();
                    }
                    Log.e(TAG, "tts v3 响应失败: " + response.d);
                    if (listener != null) {
                        listener.onError("请求失败: " + response.d);
                    }
                }
            }
        });
    }
}
