/*
 * Closes a chat socket that has stayed open too long. run takes the socket from the owning screen,
 * clears the screen's field and closes the socket. A reply that already ended leaves the field
 * null, so a late timer then does nothing.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;

import android.util.Log;

import okhttp3.WebSocket;

/**
 * The call screens' 50 s timer, posted each time a chat socket opens: a socket whose reply has
 * not ended ("A END" clears the screen's webSocket field) by then is given up, the same way the
 * end of a reply closes it. Kind 6 is ChatActivity, kind 8 VoiceAssistantActivity.
 */
public final class CallTimeoutTask implements Runnable {
    public final int kind;
    public final Object owner;

    public CallTimeoutTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        WebSocket socket;
        String tag;
        switch (kind) {
            case 6:
                ChatActivity chatActivity = (ChatActivity) owner;
                socket = chatActivity.webSocket;
                // The field is cleared before closing, so the screen's field never refers to a
                // socket that is being closed.
                chatActivity.webSocket = null;
                tag = "ChatActivity";
                break;
            default:
                VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) owner;
                socket = voiceAssistantActivity.webSocket;
                voiceAssistantActivity.webSocket = null;
                tag = "VoiceAssistantActivity";
                break;
        }
        if (socket != null) {
            Log.d(tag, "Timer expired: close websocket");
            // 1000 is the WebSocket normal-closure code, and "Timeout" is sent as the close
            // reason.
            socket.close(1000, "Timeout");
        }
    }
}
