/*
 * Stand-in (stubs/server) for iFlytek's IAT streaming speech recognition, /v2/iat. It reads the
 * client's status 0/1/2 frames of base64 16 kHz PCM and answers result frames whose text states
 * how much voiced audio it has received so far ("听到1.2秒语音"); it recognises no words. After
 * the client's status 2 frame it sends the final result with status 2.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** One recognition session. Each result replaces the ones before it (pgs "rpl"). */
final class IatSocket extends WebSocketListener {
    private static final AtomicInteger SESSIONS = new AtomicInteger();

    private final String sid = "iat" + SESSIONS.incrementAndGet();
    private int voicedSamples;
    private int reportedSamples;
    private int sn;

    @Override
    public synchronized void onMessage(WebSocket webSocket, String text) {
        JSONObject frame = JSON.parseObject(text);
        // Only data is read: the common and business parts, from which iFlytek's service takes the
        // app id and recognition settings on the first frame, are ignored here.
        JSONObject data = frame == null ? null : frame.getJSONObject("data");
        if (data == null) {
            webSocket.send(StubServer.obj("code", 10160, "message", "no data in frame", "sid", sid).toJSONString());
            webSocket.close(1000, null);
            return;
        }
        String audio = data.getString("audio");
        if (audio != null && !audio.isEmpty()) {
            voicedSamples += Replies.voicedSamples(Base64.getDecoder().decode(audio));
        }
        if (data.getIntValue("status") == 2) {
            sendResult(webSocket, 2);
        } else if (voicedSamples != reportedSamples) {
            sendResult(webSocket, sn == 0 ? 0 : 1);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    /** {code:0, message, sid, data:{status, result:{sn, ls, pgs, rg, bg, ed, ws:[{bg, cw:[{sc, w}]}]}}}. */
    private void sendResult(WebSocket webSocket, int status) {
        reportedSamples = voicedSamples;
        sn++;
        String words = voicedSamples == 0 ? ""
                : String.format(Locale.ROOT, "听到%.1f秒语音", voicedSamples / (double) Replies.RATE);
        JSONObject word = StubServer.obj("bg", 0, "cw", List.of(StubServer.obj("sc", 0, "w", words)));
        // pgs and rg go out on every result here; iFlytek's service sends them only when the
        // business part turns on dynamic correction (dwa "wpgs").
        JSONObject result = StubServer.obj("sn", sn, "ls", status == 2, "bg", 0, "ed", 0,
                "pgs", sn == 1 ? "apd" : "rpl", "rg", sn == 1 ? null : List.of(1, sn - 1), "ws", List.of(word));
        JSONObject data = StubServer.obj("status", status, "result", result);
        webSocket.send(StubServer.obj("code", 0, "message", "success", "sid", sid, "data", data).toJSONString());
    }
}
