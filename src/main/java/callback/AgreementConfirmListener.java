package callback;

import android.util.Log;

import app.listeners.SpeechBaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

/**
 * Listens to the server-sent event stream of one question (HttpUtil.postJsonWithCallback) and
 * hands each event's data, a JSON text, to the activity's onMessageReceived.
 */
public final class AgreementConfirmListener extends EventSourceListener {
    public final SpeechBaseActivity activity;

    /** The sources of this answer: empty until a "source" event stores its documents here. */
    public List value = new ArrayList();

    public AgreementConfirmListener(SpeechBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        activity.onMessageReceived(data, this);
    }

    @Override
    public void onFailure(EventSource eventSource, Throwable t, Response response) {
        Log.e("g", "appAsk onFailure " + t);
    }
}
