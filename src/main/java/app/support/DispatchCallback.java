/*
 * Shares one class among unrelated callbacks, with kind chosen at construction deciding what each
 * callback does. The OkHttp callbacks read the reply body once, parse it with fastjson, and either
 * hand data to the activity, post DispatchRunnable 7 to the UI thread, or show the server's
 * message. Kind 6 serves only the CameraX image-saved callbacks, which toast or log. The static
 * instance and locationManager are shared with LocationUpdateListener through the context field.
 */
package app.support;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.voicetools.DispatchRunnable;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One class serves several roles, picked by kind. Kind 0 is the location singleton (instance,
 * locationManager and the context that created it). Kind 5 is the hot-search reply of
 * MessageActivity, handed to its health-advice path; kind 6 the camera's image-saved callback of
 * ChatCameraActivity; kind 7 the SMS-code reply of LoginPhoneActivity; kind 8 the user-info reply
 * of MainActivity after a login, saved by DispatchRunnable 7.
 */
public final class DispatchCallback implements Callback, ImageCapture.OnImageSavedCallback {
    /** The location singleton, created by BasePermissionActivity.startLocationUpdates. */
    public static DispatchCallback instance;
    /**
     * Static, so it is shared by every instance regardless of kind.
     */
    public static LocationManager locationManager;
    /**
     * Fixed at construction; every callback switches on it, and any value other than 5 and 8 takes
     * the default branches.
     */
    public final int kind;
    /** The activity the reply goes to (kinds 5 to 8). */
    public Object activity;
    /** The application context of the location singleton. */
    public Context context;

    /** The location singleton; the flag is ignored. */
    public DispatchCallback(int kind, boolean flag) {
        // Leaves activity null, so this instance must never receive the HTTP or image callbacks.
        this.kind = kind;
    }

    public DispatchCallback(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // Callback
    public void onFailure(Call call, IOException e) {
        // OkHttp delivers this on a background thread; any kind other than 5 or 8 is treated as
        // the SMS-code screen and its activity is cast to Activity.
        switch (kind) {
            case 5:
                Log.e("g", "getHotSearch onFailure " + e);
                MessageActivity messageActivity = (MessageActivity) activity;
                DocumentUtils.showToast(messageActivity, messageActivity.getString(R.string.requestFailureTips));
                return;
            case 8:
                // A failed user-info request only prints the stack trace; the user is not shown
                // anything.
                e.printStackTrace();
                return;
            default:
                Log.e("LoginPhoneActivity", "sms code onFailure " + e);
                Activity loginPhoneActivity = (Activity) activity;
                DocumentUtils.showToast(loginPhoneActivity, loginPhoneActivity.getString(R.string.requestFailureTips));
                return;
        }
    }

    @Override // Callback
    public void onResponse(Call call, Response response) throws IOException {
        switch (kind) {
            case 5:
                // The "data" array of advice entries goes to the health-advice list.
                if (response.isSuccessful()) {
                    // The body can be read only once, so it is parsed straight away; "data" is
                    // passed on as raw JSON text, or null when the field is absent.
                    String data = JSON.parseObject(response.body().string()).getString("data");
                    ((MessageActivity) activity).onAsrError(data);
                } else {
                    // An HTTP error is only logged; the body is read here for the log and nothing
                    // reaches the screen.
                    Log.e("g", "getHotSearch Error response: " + response.body().string());
                }
                return;
            case 8:
                // Code 200 carries the user in "data"; it is saved on the UI thread.
                if (response.isSuccessful()) {
                    JSONObject reply = JSON.parseObject(response.body().string());
                    Activity mainActivity = (Activity) activity;
                    // getIntValue gives 0 for a missing code, so a reply without one shows the
                    // message branch.
                    if (reply.getIntValue("code") == 200) {
                        // The save is posted to the UI thread because this callback runs on an
                        // OkHttp worker thread.
                        mainActivity.runOnUiThread(new DispatchRunnable(this, 7, reply.getJSONObject("data")));
                    } else {
                        DocumentUtils.showToast(mainActivity, reply.getString("message"));
                    }
                }
                return;
            default:
                // Code 200 means the code was sent; anything else shows the server's message.
                if (response.isSuccessful()) {
                    JSONObject reply = JSON.parseObject(response.body().string());
                    // getInteger yields null for a missing code, which is logged as "null".
                    Log.d("LoginPhoneActivity", "sms code response code=" + reply.getInteger("code"));
                    // A missing code reads as 0 here, so the message toast is shown.
                    if (reply.getIntValue("code") != 200) {
                        DocumentUtils.showToast((Activity) activity, reply.getString("message"));
                    }
                }
                return;
        }
    }

    /** Kind 6: the photo is in the gallery; tells the user where. */
    @Override // ImageCapture.OnImageSavedCallback
    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        // The toast and the log carry the same text: a fixed prefix followed by the Uri returned
        // by the save.
        String msg = "图片已保存至: " + outputFileResults.getSavedUri();
        DocumentUtils.showToast((Activity) activity, msg);
        Log.d("ChatCameraActivity", msg);
    }

    @Override // ImageCapture.OnImageSavedCallback
    public void onError(ImageCaptureException exception) {
        // Only logged; the user gets no toast for a failed capture.
        Log.e("ChatCameraActivity", "Photo capture failed: " + exception.getMessage(), exception);
    }
}
