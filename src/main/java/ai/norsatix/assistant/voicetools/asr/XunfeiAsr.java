/*
 * Streams recorded audio to a real-time speech transcription service over an OkHttp WebSocket and
 * passes the growing transcript to an IAudioRecord. The constructor connects at once.
 * sendAudioData cuts the caller's audio into 6400-byte frames on audioDataQueue, and once the
 * socket opens a background task drains that queue through sendLoop. Text messages with action
 * "result" append type-0 words to resultStr and notify the record. The state field moves from -2
 * through 0 and 1 to -1, and it decides which path (punctuation check, close, failure or
 * stopNotify) reports the final result.
 */
package ai.norsatix.assistant.voicetools.asr;

import ai.norsatix.assistant.voicetools.FailureNotifier;
import ai.norsatix.assistant.voicetools.IAudioRecord;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.support.DocumentUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * The class is its own WebSocket listener, so the callbacks below run on OkHttp's threads while
 * sendAudioData runs on the caller's thread.
 */
public class XunfeiAsr extends WebSocketListener {
    private static final String TAG = "XunfeiAsr";

    private Thread sendAudioThread = null;
    private IAudioRecord record=null;
    private volatile int state=-2;//-2 asr recognize not start, 0 asr recognizing ,1 all audio sent ,-1 final result delivered
    private volatile boolean enableNotify = true;

    private WebSocket webSocket =null;
    /**
     * Unbounded hand-off queue: sendAudioData adds frames and sendLoop takes them, keeping their
     * order.
     */
    private BlockingQueue<AudioData> audioDataQueue = new LinkedBlockingQueue<>();
    /**
     * Holds every non-empty type-0 chunk joined since the last connect; each notification passes
     * this whole string, not only the newest chunk.
     */
    private String resultStr = "";

    public XunfeiAsr(IAudioRecord record) {
        this.record = record;
        // Connecting here means the socket may open before any audio is queued; sendLoop then just
        // blocks on take until the first frame arrives.
        connect();
    }

    private static final String APPID = "YOUR_APP_ID";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    private static final String HOST = "rtasr.xfyun.cn/v1/ws";
    private static final String BASE_URL = "wss://" + HOST;
    private static final String ORIGIN = "https://" + HOST;

    public static class AsrChunk{
        int type;
        String chunk;
        public AsrChunk(int type, String chunk){
            this.type = type;
            this.chunk = chunk;
        }

    }
    public static class AudioData{
        byte[] audio;
        boolean isLast;
        public AudioData(byte[] audio, boolean isLast){
            this.audio = audio;
            this.isLast = isLast;
        }
    }
    public static boolean isChinesePunctuation(char c) {
        // These are the Unicode blocks for CJK symbols and punctuation, halfwidth and fullwidth
        // forms, and general punctuation.
        return  (c >= 0x3000 && c <= 0x303F)||
                (c >= 0xFF00 && c <= 0xFFEF)||
                (c >= 0x2010 && c <= 0x204F)||
                (c >= 0x2000 && c <= 0x206F);
    }
    public static String getHandShakeParams(String appId, String secretKey) {
        // The signature is the HMAC-SHA1 of MD5(appId + ts) keyed with secretKey, where ts is in
        // whole seconds, and it is URL-encoded because it goes into the query string.
        String ts = System.currentTimeMillis()/1000 + "";
        String signa = "";
        try {
            signa = EncryptUtil.HmacSHA1Encrypt(EncryptUtil.MD5(appId + ts),
                    secretKey);
            return "?appid=" + appId + "&ts=" + ts + "&signa=" + URLEncoder.encode(signa, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the suffix is empty, so connect opens the bare base URL with no
        // credentials.
        return "";
    }

    /**
     * Each call bumps seq, and the last call leaves it negated. A last frame sends its audio bytes,
     * if any, then the end marker text. Returns false when there is no socket or sending throws.
     */
    private boolean doSendAudioData(byte[] audio,  boolean isLast){
        if (webSocket == null) return false;

        try {
            seq++;
            if(isLast){
                seq=-seq;
                if (audio.length > 0) {
                    webSocket.send(ByteString.of(audio));
                }
                return webSocket.send("{\"end\": true}");
            }else{
                ByteString data = ByteString.of(audio);
                return webSocket.send(data);
            }


        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static AsrChunk getContent(String data){

        // Joins every cw[].w word found under cn.st.rt[].ws[] in document order; a missing key
        // throws and drops into the fallback below.
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            JSONObject cn = jsonObject.getJSONObject("cn");
            JSONObject st=cn.getJSONObject("st");
            int type = st.getIntValue("type");
            JSONArray rt  = st.getJSONArray("rt");
            for(int i = 0; i < rt.size(); i++) {
                JSONArray ws = rt.getJSONObject(i).getJSONArray("ws");
                for(int j = 0; j < ws.size(); j++) {
                    JSONArray cw = ws.getJSONObject(j).getJSONArray("cw");
                    for(int k = 0; k < cw.size(); k++) {
                        JSONObject terminal = cw.getJSONObject(k);
                        String w = terminal.getString("w");

                        sb.append(w);
                    }
                }
            }
            return new AsrChunk(type,sb.toString());
        } catch (Exception e) {
            // unparsable data is passed through as the chunk
            return new AsrChunk(0, data);
        }
    }

    // Static entry points used by the notifier and task classes
    public static void dispatchOnOpen(XunfeiAsr xunfeiAsr){
        xunfeiAsr.sendLoop();
    }
    public static void dispatchOnMessage(XunfeiAsr xunfeiAsr, IAudioRecord record){
        xunfeiAsr.handleMessage(record);
    }
    public static void dispatchOnClosed(XunfeiAsr xunfeiAsr, IAudioRecord record){
        xunfeiAsr.handleClosed(record);
    }
    public static void dispatchOnFailure(XunfeiAsr xunfeiAsr, Throwable throwable, Response response, IAudioRecord record){
        xunfeiAsr.handleFailure(throwable, response, record);
    }

    private void handleMessage( IAudioRecord record){
        // While audio is still streaming, every result is reported as partial.
        if(state==0) {
            record.onResult(resultStr, false);
        } else if(state==1){
            //判断是否是中文标点符号
            char lastChar = resultStr.charAt(resultStr.length()-1);
            // After the last frame has been sent, a transcript that ends in CJK punctuation counts
            // as finished; otherwise it is reported as partial again and the next result is
            // awaited.
            if(isChinesePunctuation(lastChar)) {
                state = -1;
                Log.i(TAG, "EOS: " + resultStr);
                record.onResult(resultStr, true);
                // Because state is already -1, the onClosed that follows this close skips its own
                // final notification.
                webSocket.close(1000, "EOS");
                Log.d(TAG,"parserResponse===>resultStr:"+resultStr);

            } else {
                record.onResult(resultStr, false);
            }
        }
    }
    private void handleFailure(Throwable throwable, Response response, IAudioRecord record){
        // If all audio had been sent, the transcript so far is delivered as final before the error
        // is reported.
        if(state==1){
            state = -1;
            record.onResult(resultStr, true);
        }
        String errMsg = "连接失败: ";
        if(throwable != null) {
            errMsg += throwable.getMessage();
        } else if(response != null) {
            errMsg += "HTTP " + response.code();
        }
        record.onError(errMsg);
    }
    private void handleClosed(IAudioRecord record){
        record.onResult(resultStr,true );

    }
    public int asr_close() {
        close();
        // The return value is always 0, whatever state the socket is in.
        return 0;
    }

    public void close() {
        if (webSocket != null)
            webSocket.close(1000, "normal closure");
    }

    public void connect() {
        StringBuilder sb = new StringBuilder();
        sb.append(BASE_URL);
        // Fresh ts and signa are computed on each connect, so every reconnect signs with the
        // current time.
        sb.append(getHandShakeParams(APPID, SECRET_KEY));

        Request.Builder builder = new Request.Builder();
        builder.url(sb.toString());
        Request request = builder.build();


        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Both the connect and read timeouts are 5 seconds.
        clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
        clientBuilder.readTimeout(5, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        this.webSocket = client.newWebSocket(request, this);
        // The transcript is cleared after the new socket is requested, so text from an earlier
        // session is not carried over.
        resultStr = "";
        Log.i(TAG, "Websocket start connect");

    }

    public String getResult() {

        return resultStr;
    }


    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        this.webSocket = webSocket;
        // Only the first open from state -2 starts the send task; a later open still swaps in the
        // new socket but starts nothing.
        if(state==-2) {
            synchronized (this) {
                state = 0;
                // The queue-draining work is handed to a TaskRunnable built with code 4 and run
                // through DocumentUtils.execute.
                DocumentUtils.execute(new TaskRunnable(4, this));
            }
        }

    }
    private void sendLoop() {
        while (true) {
            AudioData data = null;
            try {
                // This call blocks until a frame is queued; an interrupt ends the loop without
                // sending anything more.
                data = audioDataQueue.take();
            } catch (InterruptedException e) {
                return;
            }

            doSendAudioData(data.audio, data.isLast);
            if(data.isLast) {
                // State becomes 1 once the last frame has been handed to the socket, even if the
                // send returned false.
                state = 1;


                break;
            }
        }
    }
    private int seq = 0;
    private int lastSeq = 0;

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        throwable.printStackTrace();
        Log.e(TAG,"onFailure： Throwable:" + throwable.getMessage() + " Response:" + (response == null ? "null" : response.toString()));

        // Failures go through recordNotify, so nothing reaches the record after stopNotify.
        recordNotify(new FailureNotifier(this,throwable,response,1));
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {

    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {

        JSONObject jsonObject = JSON.parseObject(text);
        String action = jsonObject.getString("action");
        if("started".equals(action)) {
            // 握手成功
            Log.d(TAG,"\t握手成功！sid: " + jsonObject.getString("sid"));

        } else if("result".equals(action)) {
            // 转写结果
            String data = jsonObject.getString("data");
            AsrChunk asrChunk = getContent(data);
            //只累加 type 为 0 的转写结果
            if(asrChunk.type==0&&asrChunk.chunk != null&& asrChunk.chunk.length()>0) {
                resultStr += asrChunk.chunk;
                Log.d(TAG,"\t转写result: " + resultStr );

                // Code 0 marks a partial-result notification; the onClosed path uses code 1.
                recordNotify(new AsrRecordNotifier(this,0));
            }
        } else if("error".equals(action)) {
            // 出错了
            Log.e(TAG,"Error: " + text);

        }
    }


    @Override
    public void onClosing(WebSocket webSocket, int code, String reason)
    {
        Log.d(TAG, "onClosing code: " + code + " reason: " + reason+" resultStr="+resultStr);

    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason)
    {
        Log.d(TAG, "onClosed code: " + code + " reason: " + reason);
        // 本次转写结束

        Log.d(TAG,"收到结束包，关闭连接");
        // The final notification is sent only if all audio was sent and no other path has already
        // finished the session.
        if(state==1){
            state = -1;
            Log.i(TAG, "EOS: " + resultStr);
            recordNotify(new AsrRecordNotifier(this,1));

        }

        // The socket is closed in reply to the server's close.
        webSocket.close(1000, "finished");

    }
    // Packs incoming audio into sendBuffer-sized frames before queueing them
    public void sendAudioData( byte[] buffer, boolean isLast){
        // A last chunk that overflows the frame is sent as full frames, then the rest as the last.
        if (isLast && buffer.length + bufLen >= sendBuffer.length) {
            sendAudioData(buffer, false);
            sendAudioData(new byte[0], true);
            return;
        }
        byte[] audio = null;
        if (buffer.length + bufLen < sendBuffer.length) {
            int len = buffer.length;
            System.arraycopy(buffer, 0, sendBuffer, bufLen, len);
            bufLen += len;
            if (isLast) {
                Log.d(TAG,"Send last");
                audio = new byte[bufLen];
                System.arraycopy(sendBuffer, 0, audio, 0, bufLen);
                this.audioDataQueue.add(new AudioData(audio, isLast));
            } else {
                return;
            }
        } else {
            // Example: with bufLen 6000 and a 1000-byte non-last buffer, 7000 >= 6400, so one
            // frame takes the 6000 buffered bytes plus the first 400 of buffer. Then remain is
            // 600, and those 600 bytes become the new sendBuffer content with bufLen 600.
            audio = new byte[sendBuffer.length];
            System.arraycopy(sendBuffer, 0, audio, 0, bufLen);
            int len = sendBuffer.length - bufLen;
            bufLen = 0;
            System.arraycopy(buffer, 0, audio, sendBuffer.length - len, len);
            audioDataQueue.add(new AudioData(audio, isLast));
            if (!isLast) {
                while (true) {
                    // Each pass cuts whole 6400-byte frames straight from buffer until fewer than
                    // 6400 bytes are left, and then keeps that tail for the next call.
                    int remain = buffer.length - len;
                    if (remain >= sendBuffer.length) {
                        audio = new byte[sendBuffer.length];
                        System.arraycopy(buffer, len, audio, 0, audio.length);
                        audioDataQueue.add(new AudioData(audio, isLast));
                        len += audio.length;
                    } else {
                        if (len < buffer.length) {
                            bufLen = buffer.length-len;
                            System.arraycopy(buffer, len, sendBuffer, 0, bufLen);
                        }
                        break;
                    }
                }
            }else {
                return;
            }
        }
    }
    /**
     * Synchronized, so notifications from different threads do not overlap; they are dropped once
     * enableNotify is false or when there is no record.
     */
    private synchronized void recordNotify(Consumer<IAudioRecord> consumer){
        if(!enableNotify)return;
        if(record != null) {
            consumer.accept(record);
        }
    }
    public void stopNotify(){
        enableNotify = false;
        // If audio had finished but no final result was given yet, a non-empty transcript is
        // delivered as final here before notifications stop.
        if(state==1){
            state = -1;
            if(record != null&&resultStr.length()>0) {
                record.onResult(resultStr, true);
            }
        }

    }

    /**
     * Staging buffer for one 6400-byte frame; bufLen counts how many leading bytes of it hold
     * audio that is not yet queued.
     */
    byte[] sendBuffer = new byte[6400];
    int bufLen = 0;

}
