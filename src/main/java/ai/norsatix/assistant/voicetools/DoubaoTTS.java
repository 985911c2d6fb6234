/*
 * Turns text into speech audio over HTTP in three ways, all through the shared OkHttpClient from
 * HttpUtil. tts posts a TtsRequest straight to the remote TTS v1 endpoint and Base64-decodes the
 * returned data. ttsV2 posts text and a role id to the app's own server and returns the raw body,
 * while ttsV3 posts to the streaming endpoint and hands audio to a StreamTTSListener chunk by
 * chunk. tts and ttsV2 block and return an empty array on failure, while ttsV3 returns at once and
 * reports through the listener on an OkHttp callback thread.
 */
package ai.norsatix.assistant.voicetools;

import android.content.Context;
import android.util.Log;

import app.net.HttpUtil;
import app.support.ApiEndpoints;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DoubaoTTS {

    public static final String HOST = "openspeech.bytedance.com";
    public static final String API_URL = "https://" + HOST + "/api/v1/tts";

    public static final String ACCESS_TOKEN = "YOUR_ACCESS_TOKEN";

    private String TAG = DoubaoTTS.class.getSimpleName();

    /**
     * Blocks on network I/O, so it must run off the Android main thread; both the request and the
     * response are logged on every call.
     */
    public byte[] tts(String text) {
        TtsRequest payload = new TtsRequest(text);
        HttpUtil.getInstance();
        OkHttpClient httpClient = HttpUtil.client;
        Request.Builder requestBuilder = new Request.Builder();
        String json = JSON.toJSONString(payload);

        RequestBody requestBody = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
        requestBuilder.url(API_URL);
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("Authorization", "Bearer; " + ACCESS_TOKEN);
        Request request = requestBuilder.build();
        try (final Response response = httpClient.newCall(request).execute()) {
            JSONObject results = JSON.parseObject(response.body().string());
            Log.w(TAG, "豆包tts请求,req:" + json);
            Log.w(TAG, "豆包tts请求,resp:" + JSON.toJSONString(results));
            // An empty body, or any code other than 3000, is a failure and yields an empty array.
            // Otherwise the "data" field is Base64-decoded.
            if (results == null || results.getIntValue("code") != 3000) {
                Log.w(TAG, "豆包tts异常,req:" + json + ", resp:" + JSON.toJSONString(results));
                return new byte[0];
            }
            String audioData = results.getString("data");
            // The basic decoder rejects characters outside its alphabet, including line breaks,
            // with an IllegalArgumentException, which propagates to the caller.
            return Base64.getDecoder().decode(audioData);
        } catch (IOException | JSONException e) {
            // JSONException: a body that is not JSON, such as a gateway's error page.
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
    public byte[] ttsV2(String text,String roleId, Context context) {
        JSONObject req = new JSONObject();
        req.put("text", text);
        req.put("roleId", roleId);

        HttpUtil.getInstance();
        OkHttpClient httpClient = HttpUtil.client;
        Request.Builder requestBuilder = new Request.Builder();
        String json = req.toJSONString();

        MediaType JSON_MEDIA_TYPE = MediaType.get("application/json");
        RequestBody requestBody = RequestBody.create(json, JSON_MEDIA_TYPE);
        requestBuilder.url(ApiEndpoints.ttsUrl);
        HttpUtil.addAuthHeader(context, requestBuilder);
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        Log.d(TAG, "tts v2 text: " + text);
        try (final Response response = httpClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            byte[] audioData;
            if (response.isSuccessful()) {
                audioData = body.bytes();
                Log.d(TAG, "tts v2 response: " + audioData.length);
                return audioData;

            } else {
                String errorResponse = body.string();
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
        OkHttpClient httpClient = HttpUtil.client;
        Request.Builder requestBuilder = new Request.Builder();
        String json = req.toJSONString();

        MediaType JSON_MEDIA_TYPE = MediaType.get("application/json");
        RequestBody requestBody = RequestBody.create(json, JSON_MEDIA_TYPE);
        requestBuilder.url(ApiEndpoints.streamTtsUrl);
        HttpUtil.addAuthHeader(context, requestBuilder);
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        
        Log.d(TAG, "tts v3 发送请求");
        
        // 使用异步请求避免阻塞
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "tts v3 请求失败", e);
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Try-with-resources closes the body stream, which also ends the response.
                    try (InputStream inputStream = response.body().byteStream()) {
                        // Each read returns at most 4096 bytes, so chunk sizes follow how the
                        // network delivers data rather than any audio frame boundary.
                        byte[] buffer = new byte[4096]; // 4KB缓冲区
                        int bytesRead;
                        int totalBytesRead = 0;
                        
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            if (bytesRead > 0 && listener != null) {
                                // 创建精确大小的数组
                                byte[] audioChunk = new byte[bytesRead];
                                // A fresh array per chunk lets the listener keep it while the
                                // buffer is reused for the next read.
                                System.arraycopy(buffer, 0, audioChunk, 0, bytesRead);
                                listener.onAudioDataReceived(audioChunk);
                                totalBytesRead += bytesRead;
                            }
                        }
                        
                        Log.d(TAG, "tts v3 总接收字节: " + totalBytesRead);
                        // onComplete comes only after the stream reaches end of input without an
                        // exception.
                        if (listener != null) {
                            listener.onComplete();
                        }
                        
                    } catch (Exception e) {
                        // An exception thrown by the listener itself also lands here, so onError
                        // can follow chunks that were already delivered.
                        Log.e(TAG, "tts v3 读取异常", e);
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                    }
                } else {
                    if (response.body() != null) {
                        // string() reads and closes the error body so the connection is released;
                        // its content is dropped.
                        response.body().string();
                    }
                    Log.e(TAG, "tts v3 响应失败: " + response.code());
                    if (listener != null) {
                        listener.onError("请求失败: " + response.code());
                    }
                }
            }
        });
    }

    /**
     * Body of the Volcengine TTS v1 HTTP request (serialised by fastjson): 16 kHz PCM of one text.
     */
    public static class TtsRequest {
        /**
         * fastjson writes each public field as a JSON member, so the body holds app, user, audio
         * and request objects.
         */
        public final Map<String, Object> app = Map.of("appid", "YOUR_APP_ID", "token", ACCESS_TOKEN, "cluster", "volcano_tts");
        public final Map<String, Object> user = Map.of("uid", "YOUR_UID");
        /**
         * Asks for raw PCM at 16000 Hz, the same rate the recorders use.
         */
        public final Map<String, Object> audio = Map.of("voice_type", "BV001_streaming", "encoding", "pcm", "rate", 16000);
        public final Map<String, Object> request;

        public TtsRequest(String text) {
            // Map.of rejects nulls, so a null text throws NullPointerException here; each request
            // gets a random UUID as its reqid.
            request = Map.of("reqid", UUID.randomUUID().toString(), "text", text, "operation", "query");
        }
    }
}
