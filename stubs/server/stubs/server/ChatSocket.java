/*
 * Stand-in (stubs/server) for the app backend's chat websocket, /so/web/api/fish/ws. It answers
 * each question frame the way BackgroundTask and SpeechSocketListener read it: "Q <question>" (a
 * new answer starts: the screen opens its bubble), then a moment later "E <label>", "A <chunk>"
 * for each chunk of the answer, binary PCM of the answer, then "A END". A connection opened
 * without showWelcome=false that brings no question gets the role's welcome instead, without "Q".
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** One chat connection; the query's roleId, sessionId and showWelcome steer it. */
final class ChatSocket extends WebSocketListener {
    /** How long a new connection may take to send its question before the welcome goes out. */
    private static final long WELCOME_WAIT_MS = 300;
    /**
     * How long an answer takes after its "Q" frame. The app handles "Q" (which stops the speech
     * playing) on its UI thread but plays PCM as it comes, so an answer sent at once could be cut.
     */
    private static final long ANSWER_WAIT_MS = 300;
    /** Bytes of PCM per binary frame: one second. */
    private static final int PCM_FRAME = Replies.RATE * 2;
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "stub-server-chat");
        thread.setDaemon(true);
        return thread;
    });

    private final StubServer server;
    private final String roleId;
    private final String sessionId;
    private final boolean showWelcome;
    private volatile boolean asked;

    ChatSocket(StubServer server, HttpUrl url) {
        this.server = server;
        this.roleId = url.queryParameter("roleId");
        this.sessionId = url.queryParameter("sessionId");
        this.showWelcome = !"false".equals(url.queryParameter("showWelcome"));
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        if (showWelcome) {
            TIMER.schedule(() -> {
                if (!asked) {
                    speak(webSocket, null, server.welcome(roleId));
                }
            }, WELCOME_WAIT_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** A question frame {question, emotion?, location?, attachment?, rule?}: answered and stored. */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        asked = true;
        JSONObject ask = JSON.parseObject(text);
        String question = ask == null ? null : ask.getString("question");
        if (question == null || question.isBlank()) {
            webSocket.close(1008, "no question");
            return;
        }
        JSONObject turn = server.turn(sessionId, question, ask.getString("attachment"), ask.getString("rule"),
                ask.getString("location"));
        String given = ask.getString("emotion");
        String emotion = given == null || given.isEmpty() ? Replies.emotion(question) : given;
        // Pictures and photos can't be spoken: the call gets the plain answer for those turns.
        String answer = "text".equals(turn.getString("outputType")) ? turn.getString("answer")
                : Replies.answer(question, List.of(), ask.getString("rule"));
        webSocket.send("Q " + question);
        TIMER.schedule(() -> speak(webSocket, emotion, answer), ANSWER_WAIT_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    /** Sends "E <emotion>" (when given), the text's chunks as "A" frames, its PCM, then "A END". */
    private static void speak(WebSocket webSocket, String emotion, String text) {
        if (emotion != null) {
            webSocket.send("E " + emotion);
        }
        for (String chunk : Replies.chunks(text)) {
            webSocket.send("A " + chunk);
        }
        byte[] pcm = Replies.pcm(text);
        for (int at = 0; at < pcm.length; at += PCM_FRAME) {
            webSocket.send(ByteString.of(pcm, at, Math.min(PCM_FRAME, pcm.length - at)));
        }
        webSocket.send("A END");
    }
}
