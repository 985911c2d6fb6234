/*
 * Drives one okhttp WebSocket exchange for a ChatActivity (mode 0) or a ChatCameraActivity (any
 * other mode). When the socket opens, it schedules the host's timeout task and sends the question
 * as JSON. Text replies go to a BackgroundTask on the UI thread, and binary frames go to the
 * host's player as PCM audio. Open and message events first check that the socket is still the
 * host's current webSocket, and they close and ignore a replaced one. The connected flag lets
 * onFailure tell a connect timeout from a later failure.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.BasePermissionActivity;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.voicetools.BackgroundTask;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.net.SocketTimeoutException;

import app.emotion.EmotionParser;
import app.support.DocumentUtils;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.ByteString;

public final class ChatSocketListener extends WebSocketListener {

    /**
     * 0 means the host is a ChatActivity, and any other value means a ChatCameraActivity. The host
     * must match, or every cast in this class throws.
     */
    public final int mode;

    public final BasePermissionActivity host;

    public final String question;

    /**
     * Mode 0 sends this as "location", and null is allowed. Camera mode calls equals on it, so it
     * must be non-null there.
     */
    public final String location;

    /**
     * Written in onOpen and read in onFailure, which okhttp calls off the UI thread. It is set
     * before the active-socket check, so a socket that opened counts as connected even if it was
     * already replaced.
     */
    public volatile boolean connected;


    /**
     * True only while socket is still the activity's current webSocket. A replaced socket gets
     * close(1000, "End"), and its events are ignored so replies to an earlier request never reach the
     * screen. Exceptions from that call are logged, not rethrown.
     */
    public boolean isActiveChatSocket(WebSocket socket) {
        // connectWebSocket stores a new socket under the activity's lock, and the socket may open
        // before it has: read the field under the same lock.
        WebSocket current;
        synchronized (this.host) {
            current = ((ChatActivity) this.host).webSocket;
        }
        if (socket != current) {
            try {
                ((RealWebSocket) socket).close(1000, "End");
            } catch (Exception e) {
                Log.e("ChatActivity", "close websocket", e);
            }
            return false;
        }
        return true;
    }

    /**
     * Camera counterpart of isActiveChatSocket. It reads ChatCameraActivity.webSocket under the
     * same host lock and closes a replaced socket with 1000 "End".
     */
    public boolean isActiveCameraSocket(WebSocket socket) {
        WebSocket current;
        synchronized (this.host) {
            current = ((ChatCameraActivity) this.host).webSocket;
        }
        if (socket != current) {
            try {
                ((RealWebSocket) socket).close(1000, "End");
            } catch (Exception e) {
                Log.e("ChatCameraActivity", "close websocket", e);
            }
            return false;
        }
        return true;
    }

    public ChatSocketListener(BasePermissionActivity host, String question, String location, int mode) {
        this.mode = mode;
        this.host = host;
        this.question = question;
        this.location = location;
        this.connected = false;
    }

    @Override
    public void onOpen(WebSocket socket, Response response) {
        switch (mode) {
            case 0:
                // With this set, a later timeout failure on this socket never shows the
                // request-failure toast.
                connected = true;
                if (isActiveChatSocket(socket)) {
                    Log.d("ChatActivity", "WebSocket connected");
                    ChatActivity activity = (ChatActivity) this.host;
                    // Schedules the host's timerTask on its handler to run timeoutMillis after the
                    // connection opens.
                    activity.handler.postDelayed(activity.timerTask, activity.timeoutMillis);
                    Log.d("ChatActivity", "Timer started");
                    // With a null question nothing is sent. The socket stays open, and only
                    // showWelcome is cleared.
                    if (question != null) {
                        String question1;
                        JSONObject jsonObject = new JSONObject();
                        String emotion = EmotionParser.parseEmotion(question);
                        // For example, "[happy]hello" gives emotion "happy", and substring(5 + 2)
                        // leaves "hello". "emotion" is put only when a tag was found.
                        if (emotion != null && !emotion.isEmpty()) {
                            // Drops the leading "[label]" tag, the label and its two brackets;
                            // parseEmotion finds only a tag the question starts with.
                            question1 = question.substring(emotion.length() + 2);
                            jsonObject.put("emotion", emotion);
                        } else {
                            question1 = question;
                        }
                        jsonObject.put("question", question1);
                        jsonObject.put("location", this.location);
                        Log.d("ChatActivity", "send msg: " + jsonObject.toJSONString());
                        ((RealWebSocket) socket).send(jsonObject.toJSONString());
                    }
                    ((ChatActivity) this.host).showWelcome = false;
                }
                break;
            default:
                connected = true;
                if (isActiveCameraSocket(socket)) {
                    Log.d("ChatCameraActivity", "WebSocket connected");
                    ChatCameraActivity activity = (ChatCameraActivity) this.host;
                    activity.handler.postDelayed(activity.timerTask, activity.timeoutMillis);
                    Log.d("ChatCameraActivity", "Timer started");
                    // Strips the tag the same way as mode 0. Here the emotion field is put
                    // whatever parseEmotion returned, and the question is not null-checked first.
                    String emotion = EmotionParser.parseEmotion(question);
                    String question1 = question;
                    if (emotion != null && !emotion.isEmpty()) {
                        question1 = question.substring(emotion.length() + 2);
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("question", question1);
                    jsonObject.put("emotion", emotion);
                    // An empty location sends no "attachment" field.
                    if (!this.location.equals("")) {
                        jsonObject.put("attachment", this.location);
                    }
                    // Every camera request carries this fixed rule value.
                    jsonObject.put("rule", "imageToDesc2");
                    Log.d("ChatCameraActivity", "request jsonObject: " + jsonObject.toJSONString());
                    ((RealWebSocket) socket).send(jsonObject.toJSONString());
                }
                break;
        }
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        switch (mode) {
            case 0:
                if (isActiveChatSocket(socket)) {
                    // The message is parsed and shown by BackgroundTask on the UI thread. Its last
                    // argument, 2 here and 3 in camera mode, tells it which kind of host it
                    // serves.
                    Log.d("ChatActivity", "Received message: ".concat(message));
                    ((ChatActivity) this.host).runOnUiThread(new BackgroundTask(this, message, socket, 2));
                }
                break;
            default:
                if (isActiveCameraSocket(socket)) {
                    Log.d("ChatCameraActivity", "Received message: ".concat(message));
                    ((ChatCameraActivity) this.host).runOnUiThread(new BackgroundTask(this, message, socket, 3));
                }
                break;
        }
    }

    @Override
    public void onMessage(WebSocket socket, ByteString data) {
        switch (this.mode) {
            case 0:
                if (isActiveChatSocket(socket)) {
                    ChatActivity activity = (ChatActivity) this.host;
                    // Empty frames are skipped. Other frames go to the host's player directly from
                    // okhttp's thread, not through the UI thread.
                    if (data.size() != 0) {
                        activity.player.playPcmAudio(data);
                    }
                }
                break;
            default:
                if (isActiveCameraSocket(socket)) {
                    ChatCameraActivity activity = (ChatCameraActivity) this.host;
                    if (data.size() != 0) {
                        activity.player.playPcmAudio(data);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        switch (mode) {
            case 0:
                Log.e("ChatActivity", "WebSocket failed: " + t.getMessage());
                // The toast appears only for a SocketTimeoutException before the socket opened,
                // and only while that socket is still the host's current one. All other failures
                // are only logged.
                if (t instanceof SocketTimeoutException && !connected && ((ChatActivity) this.host).webSocket == socket) {
                    Context context = (ChatActivity) this.host;
                    DocumentUtils.showToast(context, context.getString(R.string.requestFailureTips));
                }
                break;
            default:
                Log.e("ChatCameraActivity", "WebSocket failed: " + t.getMessage());
                if (t instanceof SocketTimeoutException && !connected && ((ChatCameraActivity) this.host).webSocket == socket) {
                    Context context3 = (ChatCameraActivity) this.host;
                    DocumentUtils.showToast(context3,  context3.getString(R.string.requestFailureTips));
                }
                break;
        } 
    }

    @Override
    public void onClosed(WebSocket socket, int code, String reason) {
        // Closed and closing events only log. They skip the active-socket check and never touch
        // the host.
        switch (mode) {
            case 0:
                Log.d("ChatActivity", "WebSocket closed: " + code + " " + reason);
                break;
            default:
                Log.d("ChatCameraActivity", "WebSocket closed: " + code + " " + reason);
                break;
        }
    }

    @Override
    public void onClosing(WebSocket socket, int code, String reason) {
        switch (mode) {
            case 0:
                Log.d("ChatActivity", "WebSocket closing: " + code + " " + reason);
                // 1011 is the standard WebSocket close code for an internal server error. It is
                // logged again at error level with the server's reason.
                if (code == 1011) {
                    Log.e("ChatActivity", "WebSocket closing: 服务器内部错误: " + reason);
                }
                break;
            default:
                Log.d("ChatCameraActivity", "WebSocket closing: " + code + " " + reason);
                if (code == 1011) {
                    Log.e("ChatCameraActivity", "WebSocket closing: 服务器内部错误: " + reason);
                }
                break;
        }
    }

}
