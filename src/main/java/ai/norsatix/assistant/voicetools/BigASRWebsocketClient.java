/*
 * Streams 16 kHz mono 16-bit PCM to a speech recognition service over an OkHttp WebSocket and
 * reports recognized text to an IAudioRecord. Every binary frame is a 4-byte header, a 4-byte
 * signed sequence number, a 4-byte payload length and a gzip payload. The constructor opens the
 * socket, onOpen sends a JSON configuration frame with sequence 1, and the first binary reply
 * moves state from -2 to 0 and hands runAudioSendLoop to DocumentUtils.execute. Callers feed
 * sendAudioData, which cuts the PCM into 6400-byte chunks on audioDataQueue; the loop frames each
 * one, giving the last a negated sequence. parserResponse decodes every reply into resultStr, and
 * a negative result closes the session.
 */
package ai.norsatix.assistant.voicetools;

import android.util.Log;

import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class BigASRWebsocketClient extends WebSocketListener {


    // 协议常量
    private static final byte PROTOCOL_VERSION = 0x01;
    /**
     * getHeader packs this with PROTOCOL_VERSION into header byte 0, giving 0x11.
     */
    private static final byte DEFAULT_HEADER_SIZE = 0x01;
    
    // Message Type
    private static final byte FULL_CLIENT_REQUEST = 0x01;
    /**
     * Message types go into the high nibble of header byte 1; requests use 0x01 for configuration
     * and 0x02 for audio.
     */
    private static final byte AUDIO_ONLY_REQUEST = 0x02;
    /**
     * parserResponse compares the incoming high nibble of byte 1 with these three values; any
     * other type just returns its sequence.
     */
    private static final byte FULL_SERVER_RESPONSE = 0x09;
    private static final byte SERVER_ACK = 0x0B;
    private static final byte SERVER_ERROR_RESPONSE = 0x0F;


    // Message Type Specific Flags
    private static final byte NO_SEQUENCE = 0x00;
    private static final byte POS_SEQUENCE = 0x01;
    private static final byte NEG_SEQUENCE = 0x02;
    /**
     * Set on the final audio packet, whose sequence is also negated; other audio packets and the
     * configuration use POS_SEQUENCE.
     */
    private static final byte NEG_SEQUENCE_1 = 0x03;  // < 0 的情况
    private static final byte NEG_WITH_SEQUENCE = 0x03;

    // Serialization method
    private static final byte NO_SERIALIZATION = 0x00;
    /**
     * Placed in the high nibble of header byte 2 for both configuration and audio frames.
     */
    private static final byte JSON_SERIALIZATION = 0x01;

    // Compression Type
    private static final byte NO_COMPRESSION = 0x00;
    /**
     * Low nibble of header byte 2; on replies this value decides whether parserResponse gunzips
     * the payload.
     */
    private static final byte GZIP = 0x01;
    private WebSocket webSocket;
    /**
     * Set to 1 by onOpen and incremented before each audio frame, so audio starts at 2; for
     * example, the third audio packet as the last one goes 3 to 4 and is then sent as -4.
     */
    private int seq = 0;
    /**
     * Reset to "" by connect and replaced wholesale by result.text of every full server response,
     * not appended to.
     */
    private String resultStr;
    private IAudioRecord  record;
    private final int sampleRate = 16000;
    private final int channels = 1;
    private final int sampleSizeInBits = 16;
    private Thread sendAudioThread = null;

    /**
     * Only onMessage moves it from -2; runAudioSendLoop sets 1; a final response, trailing
     * punctuation, a failure or stopNotify set -1 once it is 1, after which no further final
     * result is delivered. Volatile because socket callbacks and the send loop write it.
     */
    private volatile int state = -2;  //-2:连接中; -1:识别结束; 0:识别中; 1:最后一包

    /**
     * Cleared by stopNotify and read under the object lock in recordNotify, so once it is false no
     * listener call starts.
     */
    private volatile boolean enableNotify = true;

    /**
     * Sent by connect as the access-key header; APPID below goes in the app-key header.
     */
    public static final String TOKEN = "Bearer;YOUR_ACCESS_TOKEN";
    public static final String APPID = "YOUR_APP_ID";
    private int lastSeq = 0;
    private static final String TAG = "BigASRWebsocketClient";


    /**
     * Unbounded hand-off between sendAudioData (producer) and runAudioSendLoop (consumer); chunks
     * queued before the first server reply wait here until the loop starts.
     */
    private BlockingQueue<AudioData> audioDataQueue = new LinkedBlockingQueue<>();

    /**
     * One framed packet's raw PCM plus whether it ends the stream; the loop exits after sending an
     * item whose isLast is true.
     */
    public static class AudioData {
        byte[] audio;
        boolean isLast;

        public AudioData(byte[] audio, boolean isLast) {
            this.audio = audio;
            this.isLast = isLast;
        }
    }

    /**
     * Connecting starts here, so no separate connect call is needed; audio passed to sendAudioData
     * right away is buffered and queued until the session is ready.
     */
    public BigASRWebsocketClient(IAudioRecord pcmRecord) {
        record = pcmRecord;
        // 启动连接识别服务
        connect();
    }

    // 从队列中依次取出音频数据发送，直到最后一包
    private void runAudioSendLoop() {
        AudioData audio;
        while (true) {
            try {
                // Blocks until a chunk arrives; an interrupt ends the loop without sending a last
                // packet.
                audio = audioDataQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            // Set before the last packet goes out, since its final response may arrive first.
            if (audio.isLast) state = 1;
            doSendAudioData(audio.audio, audio.isLast);

            if (audio.isLast) {
                break;
            }
        }
    }

    // 辅助方法：整数转字节数组(大端序)
    public static byte[] intToBytes(int value) {
        // Big-endian: 6400 becomes 00 00 19 00 and -4 becomes FF FF FF FC, which is how a negated
        // last sequence goes on the wire.
        return new byte[] {
            (byte)((value >> 24) & 0xFF),
            (byte)((value >> 16) & 0xFF),
            (byte)((value >> 8) & 0xFF),
            (byte)(value & 0xFF)
        };
    }

    // 辅助方法：生成请求头
    public static byte[] getHeader(byte messageType, byte messageTypeFlag, byte serialMethod, byte compression, byte reservedData) {
        byte[] header = new byte[4];
        header[0] = (byte)((PROTOCOL_VERSION << 4) | DEFAULT_HEADER_SIZE);  // 版本和消息头大小
        // Both arguments must fit in a nibble; a flag above 0x0F would overwrite type bits. A
        // plain audio packet gives (2<<4)|1 = 0x21, the last one 0x23.
        header[1] = (byte)((messageType << 4) | messageTypeFlag);  // 消息类型和标志
        // JSON serialization with gzip gives (1<<4)|1 = 0x11.
        header[2] = (byte)((serialMethod << 4) | compression);  // 序列化方法和压缩类型
        header[3] = reservedData;  // 保留数据
        return header;
    }

    // 辅助方法：生成请求前缀
    public static byte[] generateBeforePayload(int sequence) {
        // The sequence is a signed int, so a last-packet value such as -5 is written in two's
        // complement.
        return intToBytes(sequence);
    }

    // 辅助方法：判断是否为中文标点
    public static boolean isChinesePunctuation(char c) {
        // 常见的中文标点符号范围
        return (c >= '\u3000' && c <= '\u303F') || // CJK Symbols and Punctuation
               (c >= '\uFF00' && c <= '\uFFEF') || // Halfwidth and Fullwidth Forms
               (c >= '\u2010' && c <= '\u204F') || // General Punctuation
               (c >= '\u2000' && c <= '\u206F');   // General Punctuation
    }

    // 辅助方法：gzip 压缩
    public static byte[] gzipCompress(byte[] data) {
        return gzipCompress(data, data.length);
    }

    public static byte[] gzipCompress(byte[] data, int len) {
        // An empty or null input returns a zero-length array rather than a gzip stream, so an
        // empty last audio packet goes out with a payload length of 0.
        if (data == null || len == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    // Closing finishes the deflater and writes the gzip trailer into bos; reading
                    // bos before this would give a truncated stream. After an IOException whatever
                    // was written so far is returned.
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bos.toByteArray();
    }

    // 辅助方法：gzip 解压
    public static byte[] gzipDecompress(byte[] data) {
        if (data == null || data.length == 0) {
            // Empty input gives null, not an empty array.
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        GZIPInputStream gzip = null;
        try {
            gzip = new GZIPInputStream(bis);
            // The read buffer is sized from bis.available() at this point; decompressed data is
            // copied in pieces of that size until read returns 0 or -1.
            byte[] buffer = new byte[bis.available()];
            int n;
            while ((n = gzip.read(buffer)) > 0) {
                bos.write(buffer, 0, n);
            }
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bos.toByteArray();
    }

    // 辅助方法：字节数组转整数(大端序)
    public static int bytesToInt(byte[] bytes) {
        // parserResponse always passes fresh 4-byte copies, so this check only trips for direct
        // callers.
        if (bytes == null || bytes.length != 4) {
            throw new IllegalArgumentException("");
        }
        // Each byte is masked with 0xFF so sign extension does not smear into higher bits; FF FF
        // FF FC gives -4.
        return ((bytes[0] & 0xFF) << 24) |
               ((bytes[1] & 0xFF) << 16) |
               ((bytes[2] & 0xFF) << 8) |
               (bytes[3] & 0xFF);
    }


    public void connect() {
        Request.Builder builder = new Request.Builder();
        builder.url("wss://openspeech.bytedance.com/api/v3/sauc/bigmodel");
        builder.header("X-Api-App-Key", APPID);
        builder.header("X-Api-Access-Key", TOKEN);
        builder.header("X-Api-Resource-Id", "volc.bigasr.sauc.duration");
        // A fresh random id per connection attempt.
        builder.header("X-Api-Connect-Id", UUID.randomUUID().toString());
        Request request = builder.build();
        
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(5L, TimeUnit.SECONDS);
        // This object is the listener, so onOpen, onMessage and onFailure all arrive here; the
        // WebSocket itself is kept only once onOpen stores it.
        clientBuilder.build()
            .newWebSocket(request, this);
        resultStr = "";

        Log.i(TAG,  "Websocket start connect");
    }

    public void close() {
        if (webSocket != null) {
            // Does nothing before onOpen has stored the socket.
            webSocket.close(1000, "normal closure");  // 使用正常关闭代码
        }
    }

    public String getResult() {
        return resultStr;
    }

    private void recordNotify(Consumer<IAudioRecord> consumer) {
        // Shares the object monitor with stopNotify and the loop start in onMessage, so a listener
        // call cannot interleave with stopNotify turning notifications off.
        synchronized(this){
            if (enableNotify && null!=record){
                consumer.accept(record);
            }
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // doSendAudioData and close need this reference; until it is set doSendAudioData returns
        // false.
        this.webSocket = webSocket;

        String logId = response.header("X-Tt-Logid");
        Log.d(TAG,  "onOpen, X-Tt-Logid:" + logId);
        
        // 发送初始配置请求
        JSONObject json = new JSONObject();
        
        // user 部分
        JSONObject user = new JSONObject();
        user.put("uid", "test");
        json.put("user", user);
        
        // audio 部分
        JSONObject audio = new JSONObject();
        audio.put("format", "pcm");
        // The format fields come from the same constants that size sendBuffer, so the declared
        // audio matches the 200 ms packets.
        audio.put("sample_rate", sampleRate);
        audio.put("bits", sampleSizeInBits);
        audio.put("channel", channels);
        audio.put("codec", "raw");
        json.put("audio", audio);
        
        // request 部分
        JSONObject request = new JSONObject();
        request.put("model_name", "bigmodel");
        request.put("enable_punc", true);
        request.put("enable_itn", true);
        request.put("enable_words", false);
        request.put("vad_segment_duration", 1500);
        request.put("boosting_table_id", "a2ec6f79-58a2-413a-a828-c6e4d5d246a0");
        request.put("correct_table_id", "f574656f-de4b-4796-bd8f-bd6fe6370468");
        json.put("request", request);

        String payloadJson = json.toJSONString();
        Log.d(TAG,  "Payload: " + payloadJson);
        try {
            // Uses the platform default charset, which is UTF-8 on Android.
            byte[] byteArray = payloadJson.getBytes();
            byte[] gzipByteArray = gzipCompress(byteArray);
            byte[] byteHeader = getHeader(FULL_CLIENT_REQUEST, POS_SEQUENCE, JSON_SERIALIZATION, GZIP, (byte)0x00);
            byte[] payloadLen = intToBytes(gzipByteArray.length);

            // The configuration frame always carries sequence 1; audio packets continue from 2.
            seq=1;
            byte[] beforePayloadData = generateBeforePayload(seq);
            // Layout is header 4 + sequence 4 + length 4 + payload; a 100-byte gzip payload gives
            // a 112-byte frame.
            byte[] fullClientRequestBytes = new byte[byteHeader.length +beforePayloadData.length + payloadLen.length + gzipByteArray.length];
            System.arraycopy(byteHeader, 0, fullClientRequestBytes, 0, byteHeader.length);
            System.arraycopy(beforePayloadData, 0, fullClientRequestBytes, byteHeader.length, beforePayloadData.length);
            System.arraycopy(payloadLen, 0, fullClientRequestBytes, byteHeader.length + beforePayloadData.length, payloadLen.length);
            System.arraycopy(gzipByteArray, 0, fullClientRequestBytes, byteHeader.length + beforePayloadData.length + payloadLen.length, gzipByteArray.length);
            // OkHttp returns false when the socket is closing or its outgoing buffer is full; the
            // failure is only reported, the session is not retried.
            if (!webSocket.send(ByteString.of(fullClientRequestBytes))){
                Log.e(TAG,  "发送初始请求失败");
                recordNotify(iAudioRecord -> iAudioRecord.onError("发送初始请求失败"));
            }
        } catch (Exception e) {
            Log.e(TAG,  "初始化请求异常", e);
            recordNotify(iAudioRecord -> iAudioRecord.onError("初始化请求异常: " + e.getMessage()));
        }
    }

    // 独立的发送音频数据方法
    public void sendAudioData(byte[] audioData, boolean isLastData) {
        // A last chunk that overflows the packet is sent as full packets, then the rest as the last.
        if (isLastData && bufLen + audioData.length >= sendBuffer.length) {
            sendAudioData(audioData, false);
            sendAudioData(new byte[0], true);
            return;
        }
        int totalNewLen = audioData.length;
        // Strictly less, so data that brings the buffer to exactly 6400 bytes takes the packing
        // path below. Non-last data under the limit is only buffered and nothing is queued.
        if (bufLen + totalNewLen < sendBuffer.length) {
            System.arraycopy(audioData, 0, sendBuffer, bufLen, audioData.length);
            bufLen += audioData.length;
            if (isLastData) {
                Log.d(TAG,  "Send last");

                // 将缓冲区数据复制到新数组中
                byte[] sendData = new byte[bufLen];
                System.arraycopy(sendBuffer, 0, sendData, 0, bufLen);
                audioDataQueue.add(new AudioData(sendData, isLastData));
            }
            return;
        }

        // The guard at the top means only non-last data reaches this point, so every packet queued
        // below has isLast false. Example: bufLen 4000 plus 3000 new bytes fills one packet with
        // 4000 + 2400, leaving 600 to buffer.
        int index = 0; // 记录已经处理到了第几个字节

        // 先用缓冲区数据填充到6400字节
        byte[] s = new byte[sendBuffer.length];
        System.arraycopy(sendBuffer, 0, s, 0, bufLen);
        int remainingSpace = sendBuffer.length - bufLen;
        bufLen = 0; // 重置缓冲区
        System.arraycopy(audioData, 0, s, sendBuffer.length - remainingSpace, remainingSpace);
        index += remainingSpace; // 更新已处理的字节数
        audioDataQueue.add(new AudioData(s, isLastData));
        // 剩余数据按6400字节分包发送
        if (!isLastData) {
            // Whole 6400-byte slices are queued directly from the input; a shorter tail stays for
            // the buffer.
            while (audioData.length - index >= sendBuffer.length) {
                s = new byte[sendBuffer.length];
                System.arraycopy(audioData, index, s, 0, s.length);
                audioDataQueue.add(new AudioData(s, isLastData));
                index += s.length;
            }
        } else {
            return;
        }

        // 将未处理完的数据放入缓冲区
        if (index < audioData.length) {
            int remainingAudioLength = audioData.length - index;
            System.arraycopy(audioData, index, sendBuffer, 0, remainingAudioLength);
            // The buffer now holds fewer than 6400 bytes, which the next call continues filling.
            bufLen = remainingAudioLength;
        }
    }

    /**
     * 16000 × 1 × 2 × 200 / 1000 = 6400 bytes, 200 ms of audio per packet. Field initializers run
     * before the constructor body, so this exists before connect.
     */
    byte[] sendBuffer = new byte[sampleRate * channels * (sampleSizeInBits / 8) * 200 / 1000];
    int bufLen = 0;

    // 独立的发送音频数据方法
    private boolean doSendAudioData(byte[] audioData, boolean isLastData) {
        if (webSocket == null) {
            return false;
        }
        seq++;
        // Example: seq 4 becomes 5, then -5 for the last packet.
        if (isLastData) {seq = -seq;}
        byte[] header = getHeader(AUDIO_ONLY_REQUEST, isLastData ? NEG_SEQUENCE_1: POS_SEQUENCE, JSON_SERIALIZATION, GZIP, (byte)0x00);
        byte[] beforePayloadData = generateBeforePayload(seq);
        // Each packet is compressed on its own; an empty chunk gives an empty payload.
        byte[] gzipByteArray = gzipCompress(audioData, audioData.length);
        byte[] payloadLen = intToBytes(gzipByteArray.length);
        byte[] audioRequestBytes = new byte[header.length + beforePayloadData.length + payloadLen.length + gzipByteArray.length];
        System.arraycopy(header, 0, audioRequestBytes, 0, header.length);
        System.arraycopy(beforePayloadData, 0, audioRequestBytes, header.length, beforePayloadData.length);
        System.arraycopy(payloadLen, 0, audioRequestBytes, header.length + beforePayloadData.length, payloadLen.length);
        System.arraycopy(gzipByteArray, 0, audioRequestBytes, header.length + beforePayloadData.length + payloadLen.length, gzipByteArray.length);
        return webSocket.send(ByteString.of(audioRequestBytes));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d(TAG,  "onMessage text: " + text);
        
        // 先尝试解析是否是错误消息
        try {
            // Text frames are only checked for an "error" key; text that is not a JSON object
            // throws and is just logged.
            JSONObject response = JSON.parseObject(text);
            if (response.containsKey("error")) {
                String errorMsg = response.getString("error");
                Log.e(TAG,  "服务器返回错误: " + errorMsg);
                recordNotify(iAudioRecord -> iAudioRecord.onError("服务器错误: " + errorMsg));

                webSocket.close(1000, errorMsg);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG,  "解析消息异常", e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // state leaves -2 only here, so the send loop is started once, on the first binary frame.
        if (state == -2){//建立首连第一包回包成功,开始发送音频
            synchronized (this){
                state = 0;
                DocumentUtils.execute(this::runAudioSendLoop);
            }
        }
        // The reply is parsed, and resultStr updated, before the end-of-session check.
        int ret = parserResponse((bytes.toByteArray()));
        if (ret < 0) {
            Log.d(TAG,  "收到结束包，关闭连接");
            // Still 1 means trailing punctuation has not already ended the session, so the current
            // text is delivered as final here. If the last packet has not been sent yet (state 0),
            // the socket closes with no final result.
            if (state == 1){
                state = -1;
                Log.i(TAG,  "EOS: " + resultStr);
                recordNotify(iAudioRecord ->iAudioRecord.onResult(resultStr, true));
            }
            webSocket.close(1000, "finished");  // 正常关闭
        }
    }

    private void handleResultUpdate(IAudioRecord record) {
        // State 0 gives partial results; state 1 waits for a punctuation ending before reporting
        // final, so "你好。" is final while "你好" stays partial. States -2 and -1 report nothing.
        if (state == 0){
            record.onResult(resultStr, false);
        }else if (state == 1){
            if (!resultStr.isEmpty() && isChinesePunctuation(resultStr.charAt(resultStr.length()-1))){
                state = -1;
                Log.i(TAG,  "EOS: " + resultStr);
                record.onResult(resultStr, true);
                webSocket.close(1000, "EOS");  // 正常关闭
                Log.d(TAG, "parserResponse===>resultStr:"+resultStr);
            }else{
                record.onResult(resultStr, false);
            }
        }
    }

    private void handleConnectFailure(Throwable throwable, Response response, IAudioRecord record) {
        // If the last packet was already sent, the current text is delivered as final before the
        // error.
        if (state == 1) {
            state = -1;
            record.onResult(resultStr, true);
        }
        String errorMsg = "连接失败: ";
        if (null != throwable) {
            errorMsg += throwable.getMessage();
        } else if (response != null) {
            // Without a throwable the HTTP status is reported, for example "连接失败: HTTP 401".
            errorMsg += "HTTP " + response.code();
        }
        record.onError(errorMsg);
    }


    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        Log.e(TAG,  "onFailure：" +
                        " Throwable:" + throwable.getMessage() +
                        " Response:" + (response == null ? "null" : response.toString()));
        // Goes through recordNotify so no failure is reported after stopNotify.
        recordNotify(iAudioRecord -> handleConnectFailure(throwable, response, iAudioRecord));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d(TAG,  "onClosing code: " + code + " reason: " + reason + " resultStr="+resultStr);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAG,  "onClosed code: " + code + " reason: " + reason);
    }

    /**
     * Delivers a pending final result once, only if some text exists, then no further listener
     * calls are made.
     */
    public synchronized void stopNotify() {
        enableNotify = false;
        if (state == 1) {
            state = -1;
            if (null != record && resultStr.length() > 0) {
                record.onResult(resultStr, true);
            }
        }
    }

    private int parserResponse(byte[] res) {
        if (res == null || res.length == 0) {
            return -1;
        }
        // Fixed offsets: bytes 0–3 header, 4–7 sequence, 8–11 payload size, 12 onward payload.
        byte protocolVersion = (byte)((res[0] >> 4) & 0x0F);
        byte headerSize = (byte)(res[0] & 0x0F);
        byte messageType = (byte)((res[1] >> 4) & 0x0F);
        byte messageTypeSpecificFlags = (byte)(res[1] & 0x0F);
        // Only the low nibble of byte 2 is used afterwards, through messageCompression;
        // serializationMethod is only logged.
        byte serializationMethod = (byte)((res[2] >> 4) & 0x0F);
        byte messageCompression = (byte)(res[2] & 0x0F);
        byte reserved = res[3];
        byte[] sequenceBytes = new byte[4];
        System.arraycopy(res, 4, sequenceBytes, 0, 4);
        int sequence = bytesToInt(sequenceBytes);

        byte[] payloadSizeBytes = new byte[4];
        System.arraycopy(res, 8, payloadSizeBytes, 0, 4);
        // Only recorded in messageMeta; the payload is taken as every byte after offset 12, not
        // sliced by this size.
        int payloadSize = bytesToInt(payloadSizeBytes);

        byte[] payload = new byte[res.length - 12];
        System.arraycopy(res, 12, payload, 0, payload.length);

        JSONObject messageMeta = new JSONObject();  
        messageMeta.put("protocol_version", protocolVersion & 0x0F);
        messageMeta.put("header_size", headerSize & 0x0F);
        messageMeta.put("message_type", messageType & 0x0F);
        messageMeta.put("message_type_specific_flags", messageTypeSpecificFlags & 0x0F);
        messageMeta.put("serialization_method", serializationMethod & 0x0F);  
        messageMeta.put("message_compression", messageCompression & 0x0F);
        messageMeta.put("reserved", (int) reserved);

        // Full responses hold JSON whose result.text replaces resultStr before listeners are
        // notified.
        if (messageType == (byte)(FULL_SERVER_RESPONSE & 0x0F)) {
            String resp ;
            if ((messageCompression & 0x0F) == GZIP) {
                resp= new String(gzipDecompress(payload));
            } else {
                resp = new String(payload);
            }
            messageMeta.put("payload_size", payloadSize);
            JSONObject jsonObject = JSON.parseObject(resp);
            resultStr = (jsonObject.getJSONObject("result")).getString("text");
            recordNotify(iAudioRecord -> handleResultUpdate(iAudioRecord));
            return sequence;
        } else if (messageType == (byte)(SERVER_ACK & 0x0F)) {
            String ackPayload = new String(payload);

            Log.d(TAG,  "===>payload2:" + ackPayload);

            messageMeta.put("payload_size", payloadSize);
            String readableResponse = messageMeta.toJSONString();
            Log.d(TAG,  "===>response2:" + readableResponse);

            return sequence;
        } else if (messageType == (byte)(SERVER_ERROR_RESPONSE & 0x0F)) {
            // For error frames the sequence field holds the error code.
            int code = sequence;
            String payloadMsg = new String(payload);
            messageMeta.put("code", code);
            messageMeta.put("error msg", payloadMsg);
            
            // 从JSONObject中获取字符串表示
            String readableResponse = messageMeta.toJSONString();
            Log.e(TAG,  "===>response3:" + readableResponse);
            // The error ends recognition: the listener is told and onMessage closes the socket.
            recordNotify(iAudioRecord -> iAudioRecord.onError("服务器错误: " + payloadMsg));
            return -1;
        }
        // A negative return value marks the server's final response, and onMessage then closes the
        // socket. Empty input and an error response return -1 and are treated the same way.
        return sequence;
    }
}
