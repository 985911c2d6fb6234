/*
 * An OkHttp callback that turns an upload reply into a question. It checks the HTTP status, then
 * the JSON code, then reads the uploaded location or locations by kind and passes them to
 * loadInputImage and sendMessage. A transport failure, an HTTP error or a non-200 code posts
 * MessageUiTask 6 to the UI thread.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;

import android.util.Log;

import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reply to SpeechBaseActivity's uploads, chosen by {@link #kind}: 0 one file (uploadImage, reply
 * data.url), 1 a batch of images (uploadImages, reply data = the list of urls, joined with ';').
 * On code 200 the question's row shows the uploaded file(s) in place of the loading image and the
 * question is asked with them as its attachment; otherwise the server's message is shown and, as
 * on any failure, the chat's busy flag is cleared.
 */
public final class UploadCallback implements Callback {
    public final int kind;
    /**
     * These are public fields; the five-argument constructor fills them for a single upload.
     */
    public SpeechBaseActivity activity;
    public String message;
    /** The ask rule of a single upload; a batch is always a medical-picture question. */
    public String type;
    public String sessionId;
    public String roleId;

    /**
     * Sets only kind, so the other fields stay null until they are assigned.
     */
    public UploadCallback(int kind) {
        this.kind = kind;
    }

    public UploadCallback(SpeechBaseActivity activity, String message, String type, String sessionId, String roleId) {
        this(0);
        this.activity = activity;
        this.message = message;
        this.type = type;
        this.sessionId = sessionId;
        this.roleId = roleId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("g", "uploadImage onFailure " + e);
        DocumentUtils.showToast(activity, activity.getString(R.string.requestFailureTips));
        // OkHttp calls this on its own thread, so the UI change is posted. The cast requires the
        // activity to be a MessageActivity.
        activity.runOnUiThread(new MessageUiTask((MessageActivity) activity, 6));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            Log.e("g", "uploadImage code " + response.code());
            DocumentUtils.showToast(activity, activity.getString(R.string.requestFailureTips));
            activity.runOnUiThread(new MessageUiTask((MessageActivity) activity, 6));
            return;
        }
        try {
            // The body is read once as a string; OkHttp allows only one read per response.
            JSONObject json = JSON.parseObject(response.body().string());
            Log.d("g", "uploadImage response=" + json);
            // A 2xx reply can still report failure, which it signals with a JSON code other than
            // 200.
            if (json.getIntValue("code") != 200) {
                DocumentUtils.showToast(activity, json.getString("message"));
                activity.runOnUiThread(new MessageUiTask((MessageActivity) activity, 6));
                return;
            }
            switch (kind) {
                case 0:
                    String url = json.getJSONObject("data").getString("url");
                    activity.loadInputImage(url, message);
                    activity.sendMessage(url, type, message, sessionId, roleId);
                    return;
                default:
                    // For example, data ["a.jpg","b.jpg"] becomes "a.jpg;b.jpg", which is both
                    // shown and sent as one attachment string.
                    String urls = String.join(";", json.getJSONArray("data").toJavaList(String.class));
                    activity.loadInputImage(urls, message);
                    activity.sendMessage(urls, "askMedicalPicture", message, sessionId, roleId);
                    return;
            }
        } catch (Exception e) {
            // A malformed reply or a missing field lands here and is only logged.
            Log.e("g", "uploadImage parse", e);
        }
    }
}
