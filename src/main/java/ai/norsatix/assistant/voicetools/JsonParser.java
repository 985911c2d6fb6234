/*
 * Pulls plain text out of iFlytek dictation JSON with fastjson, never throwing to its caller.
 */
package ai.norsatix.assistant.voicetools;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

/**
 * Reads iFlytek dictation results.
 */
public final class JsonParser {
    private static final String TAG = "JsonParser";

    private JsonParser() {
    }

    /** Joins the best candidate word (cw[0].w) of every ws entry of an IAT result; "" if unreadable. */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            // A reply without "ws" makes words null, and the resulting exception is caught below.
            JSONArray words = JSON.parseObject(json).getJSONArray("ws");
            for (int i = 0; i < words.size(); i++) {
                // Each word contributes only its first candidate. For ws entries "你" and "好", the
                // result is "你好".
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            // On failure the text is logged with the error, and any words already appended are
            // still returned.
            Log.e(TAG, "parseIatResult: " + json, e);
        }
        return text.toString();
    }
}
