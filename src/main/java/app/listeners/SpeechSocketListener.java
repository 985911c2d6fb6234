/*
 * OkHttp WebSocket listener shared by three holders, with mode choosing which one: 0 is
 * VoiceAssistantActivity, 1 is FloatWindowService, and any other value is VoiceAssistantService.
 * The context must be the type that mode expects, because every branch casts it. Each holder keeps
 * its current socket in a webSocket field. Open events and binary frames first check the socket
 * against that field, and a socket that is no longer current is closed and its event ignored. On
 * open the question is sent as JSON. Binary frames are PCM audio played by the holder's player,
 * and only mode 0 handles text frames.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.service.VoiceAssistantService;
import ai.norsatix.assistant.voicetools.BackgroundTask;
import app.emotion.EmotionParser;
import app.support.DocumentUtils;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;

import java.net.SocketTimeoutException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.ByteString;

/*
 WebSocketListener实现，按 mode 区分语音助手界面、悬浮窗服务和语音助手服务
 */
public final class SpeechSocketListener extends WebSocketListener {
    /**
     * Set at the start of onOpen on an OkHttp thread and read in onFailure, hence volatile. Once
     * it is true, a later timeout failure no longer shows the request-failure toast.
     */
    public volatile boolean opened;
    /**
     * 0 is the activity, 1 the float window service, and any other value the voice assistant
     * service.
     */
    public final int mode;
    public final ContextWrapper context;
    /**
     * Mode 0 allows null and then sends nothing on open. The other modes need a non-null value,
     * because they call concat on it and mode 2 also parses and cuts it.
     */
    public final String question;

    public SpeechSocketListener(ContextWrapper context, String question, int mode) {
        this.mode = mode;
        this.context = context;
        this.question = question;
        this.opened = false;
    }

    private void ignoreSocketEvent(@NonNull WebSocket webSocket, String message) {
    }

    private void ignoreSocketMessage(@NonNull WebSocket webSocket, String message) {
    }

    /**
     * Events from a socket the activity no longer holds close it with 1000 (normal closure) and
     * return false, so stale connections stop and their events are dropped. Close errors are only
     * logged. The holder stores a new socket under its lock, so the check reads it under that
     * lock: the socket may open before it is stored.
     */
    public boolean isActiveActivitySocket(@NonNull WebSocket webSocket) {
        // 仅处理当前活跃 Socket
        WebSocket current;
        synchronized (context) {
            current = ((VoiceAssistantActivity) context).webSocket;
        }
        if (webSocket != current) {
            try {
                ((RealWebSocket) webSocket).close(1000, "End");
            } catch (Exception e) {
                Log.e("VoiceAssistantActivity", "close websocket", e);
            }
            return false;
        }
        return true;
    }

    /**
     * Same check as isActiveActivitySocket, against FloatWindowService.webSocket and under that
     * service's lock.
     */
    public boolean isActiveFloatSocket(@NonNull WebSocket webSocket) {
        WebSocket current;
        synchronized (context) {
            current = ((FloatWindowService) context).webSocket;
        }
        if (webSocket != current) {
            try {
                ((RealWebSocket) webSocket).close(1000, "End");
            } catch (Exception e) {
                Log.e("FloatWindowService", "close websocket", e);
            }
            return false;
        }
        return true;
    }

    /**
     * Same check again, against VoiceAssistantService.webSocket and under that service's lock.
     */
    public boolean isActiveServiceSocket(@NonNull WebSocket webSocket) {
        WebSocket current;
        synchronized (context) {
            current = ((VoiceAssistantService) context).webSocket;
        }
        if (webSocket != current) {
            try {
                ((RealWebSocket) webSocket).close(1000, "End");
            } catch (Exception e) {
                Log.e("VoiceAssistantService", "close websocket", e);
            }
            return false;
        }
        return true;
    }

    @Override
    public final void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        // A completed close is only logged, under the tag of the holder that matches the mode.
        switch (mode) {
            case 0:
                Log.d("VoiceAssistantActivity", "WebSocket closed: " + code + " " + reason);
                return;
            case 1:
                Log.d("FloatWindowService", "WebSocket closed: " + code + " " + reason);
                return;
            default:
                Log.d("VoiceAssistantService", "WebSocket closed: " + code + " " + reason);
        }
    }

    @Override
    public final void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        switch (mode) {
            case 0:
                Log.d("VoiceAssistantActivity", "WebSocket closing: " + code + " " + reason);
                // 1011 is the standard WebSocket status for an internal server error. It gets an
                // extra error log line, but the closing is handled the same way.
                if (code == 1011) {
                    Log.e("VoiceAssistantActivity", "WebSocket closing: 服务器内部错误: " + reason);
                    return;
                }
                return;
            case 1:
                Log.d("FloatWindowService", "WebSocket closing: " + code + " " + reason);
                if (code == 1011) {
                    Log.e("FloatWindowService", "WebSocket closing: 服务器内部错误: " + reason);
                    return;
                }
                return;
            default:
                Log.d("VoiceAssistantService", "WebSocket closing: " + code + " " + reason);
                if (code == 1011) {
                    Log.e("VoiceAssistantService", "WebSocket closing: 服务器内部错误: " + reason);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable throwable, Response httpResponse) {
        switch (mode) {
            case 0:
                Log.e("VoiceAssistantActivity", "WebSocket failed: " + throwable.getMessage());
                // A toast is shown only when all three hold: the failure is a
                // SocketTimeoutException, this listener never saw onOpen, and the socket is still
                // the activity's current one. For example, a connect timeout before opening shows
                // the toast, while a timeout after onOpen does not, because opened is true. Other
                // failures are only logged.
                if (!(throwable instanceof SocketTimeoutException) || opened || ((VoiceAssistantActivity) this.context).webSocket != webSocket) {
                    return;
                }
                VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) this.context;
                DocumentUtils.showToast(voiceAssistantActivity, voiceAssistantActivity.getString(R.string.requestFailureTips));
                return;
            case 1:
                Log.e("FloatWindowService", "WebSocket failed: " + throwable.getMessage());
                // Same rule as mode 0, but shown as a long Toast from the service, posted to the
                // main thread since OkHttp calls back on its own.
                if (!(throwable instanceof SocketTimeoutException) || this.opened || ((FloatWindowService) this.context).webSocket != webSocket) {
                    return;
                }
                FloatWindowService floatWindowService = (FloatWindowService) this.context;
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(floatWindowService, floatWindowService.getString(R.string.requestFailureTips), Toast.LENGTH_LONG).show());
                return;
            default:
                Log.e("VoiceAssistantService", "WebSocket failed: " + throwable.getMessage());
                // Same rule as mode 1.
                if (!(throwable instanceof SocketTimeoutException) || this.opened || ((VoiceAssistantService) this.context).webSocket != webSocket) {
                    return;
                }
                VoiceAssistantService voiceAssistantService = (VoiceAssistantService) this.context;
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(voiceAssistantService, voiceAssistantService.getString(R.string.requestFailureTips), Toast.LENGTH_LONG).show());
        }
    }

    @Override
    public final void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString audioData) {
        switch (mode) {
            case 0:
                // A stale socket is closed here and its frame dropped before any audio reaches the
                // player.
                if (!isActiveActivitySocket(webSocket)) {
                    return;
                }
                VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) this.context;
                voiceAssistantActivity.getClass();
                // Empty frames are skipped. Any non-empty frame goes to the PCM player as it is.
                if (audioData.size() != 0) {
                    voiceAssistantActivity.pcmPlayer.playPcmAudio(audioData);
                    return;
                }
                return;
            case 1:
                if (!isActiveFloatSocket(webSocket)) {
                    return;
                }
                FloatWindowService floatWindowService = (FloatWindowService) this.context;
                floatWindowService.getClass();
                // Same empty-frame rule as mode 0, using the service's player.
                if (audioData.size() != 0) {
                    floatWindowService.player.playPcmAudio(audioData);
                    return;
                }
                return;
            default:
                if (!isActiveServiceSocket(webSocket)) {
                    return;
                }
                VoiceAssistantService voiceAssistantService = (VoiceAssistantService) this.context;
                voiceAssistantService.getClass();
                // Same empty-frame rule, for the voice assistant service's player.
                if (audioData.size() != 0) {
                    voiceAssistantService.player.playPcmAudio(audioData);
                    return;
                }
        }
    }

    @Override
    public final void onOpen(@NonNull WebSocket webSocket, @NonNull Response httpResponse) {
        switch (mode) {
            case 0:
                // opened is set before the staleness check. So even for a socket that is closed
                // here as stale, a later timeout failure through this listener shows no toast.
                opened = true;
                if (!isActiveActivitySocket(webSocket)) {
                    return;
                }
                Log.d("VoiceAssistantActivity", "WebSocket connected");
                VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) this.context;
                // The activity's timeoutTask is scheduled timeoutMillis after the connection
                // opens, before the question goes out.
                voiceAssistantActivity.handler.postDelayed(voiceAssistantActivity.timeoutTask, voiceAssistantActivity.timeoutMillis);
                Log.d("VoiceAssistantActivity", "Timer started");
                String question = this.question;
                // With a null question the connection stays open without a request. In both cases
                // firstConnect is cleared afterwards.
                if (question != null) {
                    Log.d("VoiceAssistantActivity", "request question= " + question);
                    JSONObject request = new JSONObject();
                    request.put("question", (Object) question);
                    ((RealWebSocket) webSocket).send(request.toJSONString());
                }
                ((VoiceAssistantActivity) this.context).firstConnect = false;
                return;
            case 1:
                opened = true;
                if (!isActiveFloatSocket(webSocket)) {
                    return;
                }
                Log.d("FloatWindowService", "WebSocket connected");
                // Mode 1 sends the question unchanged, with no emotion field.
                Log.d("FloatWindowService", "request question= ".concat(this.question));
                JSONObject request2 = new JSONObject();
                request2.put("question", (Object) this.question);
                ((RealWebSocket) webSocket).send(request2.toJSONString());
                return;
            default:
                opened = true;
                if (!isActiveServiceSocket(webSocket)) {
                    return;
                }
                Log.d("VoiceAssistantService", "WebSocket connected");
                Log.d("VoiceAssistantService", "request question= ".concat(this.question));
                String question2 = this.question;
                // A non-empty emotion means the question starts with an emotion marker that must
                // not reach the server as text.
                String emotion = EmotionParser.parseEmotion(question2);
                // 去掉问题前面的情绪标记
                if (emotion != null && !emotion.isEmpty()) {
                    // The cut drops emotion.length() + 2 leading characters, which is the emotion
                    // text plus one character on each side. For example, for a question "[calm]hi"
                    // with emotion "calm", 4 + 2 = 6 characters go and "hi" is sent. When the
                    // emotion is null or empty, the question is sent whole.
                    question2 = question2.substring(emotion.length() + 2);
                }
                JSONObject request3 = new JSONObject();
                request3.put("question", (Object) question2);
                // The emotion goes in its own field next to the cleaned question, so the server
                // gets both apart.
                request3.put("emotion", (Object) emotion);
                String msg = request3.toJSONString();
                Log.d("VoiceAssistantService", "send msg: " + msg);
                ((RealWebSocket) webSocket).send(msg);
        }
    }

    @Override
    public final void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
        // Text frames are handled only in mode 0. The other modes ignore them without a staleness
        // check, so there a stale socket is closed only by an open event or a binary frame.
        switch (mode) {
            case 0:
                if (!isActiveActivitySocket(webSocket)) {
                    return;
                }
                // The text is handed, together with this listener and the socket, to
                // BackgroundTask action 6 on the UI thread.
                Log.d("VoiceAssistantActivity", "Received message: " + text);
                ((VoiceAssistantActivity) this.context).runOnUiThread(new BackgroundTask(this, text, webSocket, 6));
                return;
            default:
                return;
        }
    }
}
