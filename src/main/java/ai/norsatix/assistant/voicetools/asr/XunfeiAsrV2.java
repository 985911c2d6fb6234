/*
 * Streams raw audio to a speech-recognition websocket and rebuilds the running transcript from its
 * partial results. Callers push audio through sendAudioData, which packs it into 6400-byte frames
 * on a blocking queue; after the socket opens, handleOpen drains that queue and sends a first
 * frame with session settings, continue frames, and a last frame. Each text message is decoded by
 * Decoder, which keeps results by sequence number and hides replaced ones, and every update
 * reaches the IAudioRecord as a partial result. The final result is guarded by the state field:
 * onMessage, onClosed, handleFailure and stopNotify each act only if they see 1, and they move it
 * to -1 before notifying.
 */
package ai.norsatix.assistant.voicetools.asr;

import ai.norsatix.assistant.voicetools.AudioRecordConsumer;
import ai.norsatix.assistant.voicetools.CloseNotifier;
import ai.norsatix.assistant.voicetools.DispatchRunnable;
import ai.norsatix.assistant.voicetools.FailureNotifier;
import ai.norsatix.assistant.voicetools.IAudioRecord;
import ai.norsatix.assistant.voicetools.XunfeiUtil;

import android.util.Log;

import app.net.HttpUtil;
import app.net.MultipartBuilder;

import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * WebSocketListener that streams 16 kHz L16 raw audio in frames and rebuilds the running
 * transcript. The state field is -2 until the socket opens, 0 while frames are sent, 1 once the
 * last frame is being sent, and -1 after the final result has been delivered.
 */
public class XunfeiAsrV2 extends WebSocketListener
{
	public static final int StatusFirstFrame = 0;
	public static final int StatusContinueFrame = 1;
	public static final int StatusLastFrame = 2;
	private static final String TAG = "XunfeiAsr";
	public static final Gson gson = new Gson();
	private int lastSeq;
	private Thread sendAudioThread = null;
	private volatile int state = -2;
	private WebSocket webSocket;
	private IAudioRecord record;
	/**
	 * Cleared by stopNotify; recordNotify reads it under the instance lock and drops every
	 * notification once it is false.
	 */
	private volatile boolean enableNotify = true;
	private ByteArrayOutputStream audioBuffer = new ByteArrayOutputStream();
	/**
	 * Complete frames, filled by sendAudioData on the caller's thread and taken by handleOpen on
	 * the sending thread.
	 */
	private BlockingQueue<AudioData> audioDataQueue = new LinkedBlockingQueue<>();
	private String resultStr;
	Decoder decoder = new Decoder();
	byte[] sendBuffer = new byte[6400];
	/**
	 * Count of bytes held in sendBuffer; every path through sendAudioData leaves it below
	 * sendBuffer.length.
	 */
	int bufLen = 0;
	private int seq = 0;

	/**
	 * Connects at once, so the socket can open before any audio is queued; handleOpen then waits
	 * in take until the first frame arrives.
	 */
	public XunfeiAsrV2(IAudioRecord rec) {
		record=rec;
		connect();
	}

	/**
	 * Posts the audio as an octet-stream part named audio_file, plus the text, to the emotion
	 * endpoint and reads the emotion field. text must be non-null: Map.of throws on null values
	 * outside the try. Errors from the request or JSON parsing are logged and give null.
	 */
	private String detectEmotion(String text, byte[] audio) {
		MediaType mediaType = MediaType.get("application/octet-stream");
		RequestBody body = RequestBody.create(audio, mediaType);
		MultipartBuilder filePart = new MultipartBuilder();
		filePart.body = body;
		Map<String, Object> params = Map.of("audio_file", filePart, "text", text);
		try {
			HttpUtil.getInstance();
			try (Response response = HttpUtil.postMultipartSync(ApiEndpoints.EMOTION_URL, params)) {
				return JSON.parseObject(response.body().string()).getString("emotion");
			}
		} catch (Exception e) {
			Log.d(TAG, "detectEmotion error", e);
			return null;
		}
	}

	// CJK symbols, full-width forms and general punctuation ranges
	public static boolean isChinesePunctuation(char c) {
		if (c >= '\u3000' && c <= '\u303f') {
			return true;
		}
		if (c >= '\uff00' && c <= '\uffef') {
			return true;
		}
		if (c >= '\u2010' && c <= '\u204f') {
			return true;
		}
		return c >= '\u2000' && c <= '\u206f';
	}

	/**
	 * Starts the close and returns 0 whatever the socket's state.
	 */
	public int asr_close()
	{
		close();
		return 0;
	}

	/**
	 * Does nothing if no socket was created; otherwise it only starts the closing handshake, and
	 * onClosing and onClosed follow later on OkHttp's thread.
	 */
	public void close()
	{
		if( webSocket != null)
		{
			webSocket.close(1000, "normal closure");
		}
	}
	
	public void connect() {
		try {
			String httpUrl = XunfeiUtil.getAsrUrl(); 
            Request.Builder request = new Request.Builder();
            request.url(httpUrl);
			Request req = request.build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(5, TimeUnit.SECONDS);
            builder.readTimeout(5, TimeUnit.SECONDS);
            OkHttpClient client = new OkHttpClient(builder);
            webSocket = client.newWebSocket(req, this);
            // Reset here so stopNotify can read its length; if an earlier step throws, webSocket
            // stays null and close does nothing.
            resultStr = "";
			Log.i(TAG, "Websocket start connect");
		} catch (Exception e) {
			Log.e(TAG, "Websocket start connect error", e);
		}
	}

	/**
	 * Shares the instance lock with onOpen; the consumer is skipped when notifications are
	 * disabled or there is no record.
	 */
	private synchronized void recordNotify(Consumer<IAudioRecord> consumer) {
		if(enableNotify) {
			IAudioRecord rec = record;
			if(rec!=null) {
				consumer.accept(rec);
			}
		}
	}

	public String getResult() {
		return this.resultStr;
	}

	@Override
	public void onClosed(WebSocket webSocket, int code, String reason) {
		Log.d(TAG,"onClosed code: "+code+ " reason: "+reason);
		Log.d(TAG, "收到结束包，关闭连接");
		if(state == 1){
			state = -1;
			Log.i(TAG, "EOS: " + resultStr);
			recordNotify(new CloseNotifier(1,this));
		}
		webSocket.close(1000, "finished");
	}

	public static void notifyClosed(XunfeiAsrV2 inst, IAudioRecord rec) {
		inst.handleClosed(rec);
	}

	private void handleClosed(IAudioRecord rec) {
		rec.onResult(resultStr, true);
	}

	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		Log.d(TAG,"onClosing code: "+code+ " reason: "+reason+" resultStr="+resultStr);
	}
	
	/**
	 * The transcript so far becomes final only if the last frame was sent; the error is reported
	 * in every case. A throwable with message "timeout" gives "连接失败: timeout", and no throwable
	 * with HTTP 401 gives "连接失败: HTTP 401".
	 */
	private void handleFailure(Throwable t, Response response, IAudioRecord rec) {
		if(state == 1)
		{
			state = -1;
			rec.onResult(resultStr, true);
		}
		String errMsg = "连接失败: ";
		if(t!=null)
		{
			errMsg += t.getMessage();
		}
		else if(response!=null)
		{
			errMsg += "HTTP "+response.code();
		}
		rec.onError(errMsg);
	}

	public static void notifyFailure(XunfeiAsrV2 inst, Throwable t, Response response, IAudioRecord rec) {
		inst.handleFailure(t, response, rec);
	}

	@Override
	public void onFailure(WebSocket webSocket, Throwable t, Response response) {
		// Expects t to be non-null; the notification goes through recordNotify, so it is dropped
		// after stopNotify.
		t.printStackTrace();
		Log.e(TAG,"onFailure："+" Throwable:"+t.getMessage() + " Response:"+(response==null?"null":response.toString()));
		recordNotify(new FailureNotifier(this,t, response, 2));
	}

	@Override
	public void onMessage(WebSocket webSocket, ByteString bytes) {}

	public static void handleMessage(String message, IAudioRecord rec) {
		deliverResult(message, rec);
	}

	private static void deliverResult(String message, IAudioRecord rec) {
		rec.onResult(message, true);
	}

	@Override
	public void onMessage(WebSocket webSocket, String message) {
		// A non-zero code is only printed, and the record gets no error. Partial results call
		// record directly, not through recordNotify, so they still arrive after stopNotify and
		// need record to be non-null.
		ResponseData resp = gson.fromJson(message, ResponseData.class);

		if (resp != null) {
			if (resp.getCode() != 0) {
				System.out.println("code=>" + resp.getCode() + " error=>" + resp.getMessage() + " sid=" + resp.getSid());
				System.out.println("错误码查询链接：https://www.xfyun.cn/document/error-code");

			} else {
				if (resp.getData()!=null) {
					if (resp.getData().getResult() != null) {
						Text text = resp.getData().getResult().getText();

						try {
							// An exception while decoding is printed, and that update is skipped,
							// leaving resultStr unchanged.
							decoder.decode(text);
							String ret = decoder.toString();
							resultStr = ret;
							record.onResult(ret, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (resp.getData().getStatus() == StatusLastFrame) {
						// status 2: all results have been returned, the session can be closed
						System.out.println("session end ");
						String ret = decoder.toString();
						// Delivers only while no other path has (state 1), as onClosed and stopNotify do.
						if(state == 1) {
							state = -1;
							recordNotify(new AudioRecordConsumer(ret, 1));
						}
						// Clears the stored results but keeps the grown capacity; resultStr still
						// holds the final text.
						decoder.discard();
						webSocket.close(1000, "");
					}
				}
			}
		}
	}

	/**
	 * Not synchronized, and it shares sendBuffer and bufLen, so calls must not overlap. Example:
	 * with bufLen 1000, an 8000-byte chunk sends one frame of the 1000 buffered bytes plus 5400
	 * new ones and keeps 2600. A last chunk with bufLen 400 and 6000 bytes sends a full frame and
	 * then an empty last frame.
	 */
	public void sendAudioData(byte[] audio, boolean isLast)
			throws IOException
	{
		// A last chunk that overflows the frame is sent as full frames, then the rest as the last.
		if(isLast && audio.length + bufLen >= sendBuffer.length) {
			sendAudioData(audio, false);
			sendAudioData(new byte[0], true);
			return;
		}
		audioBuffer.write(audio);
		if(audio.length + bufLen < sendBuffer.length) {
			// audio data is less than packet size.
			System.arraycopy(audio, 0, sendBuffer, bufLen, audio.length);
			bufLen += audio.length;
			if(isLast) {
				Log.d(TAG, "Send last");
				byte[] sendData = new byte[bufLen];
				System.arraycopy(sendBuffer, 0, sendData, 0, bufLen);
				audioDataQueue.add(new AudioData(sendData, isLast));
			}
		} else {
			// send audio
			byte[] sendData = new byte[sendBuffer.length];
			System.arraycopy(sendBuffer, 0, sendData, 0, bufLen);
			// Number of bytes from audio used to fill the first frame.
			int ofs = sendBuffer.length - bufLen;
			System.arraycopy(audio, 0, sendData, bufLen, ofs);
			bufLen = 0;
			audioDataQueue.add(new AudioData(sendData, isLast));
			sendData = null;
			if(isLast) {
				return;
			}
			// Each remaining full frame is copied straight from audio.
			while(audio.length - ofs >= sendBuffer.length) {
				sendData = new byte[sendBuffer.length];
				System.arraycopy(audio, ofs, sendData, 0, sendBuffer.length);
				audioDataQueue.add(new AudioData(sendData, isLast));
				ofs += sendBuffer.length;
			}
			// A tail shorter than a frame waits in sendBuffer for the next call.
			if(ofs < audio.length) {
				System.arraycopy(audio, ofs, sendBuffer, 0, audio.length - ofs);
				bufLen = audio.length - ofs;
			}
		}
	}

	/**
	 * Runs handleOpen on the calling thread and blocks until the last frame is sent or the thread
	 * is interrupted.
	 */
	public static void sendAudioQueue(XunfeiAsrV2 inst, WebSocket webSocket) {
		inst.handleOpen(webSocket);
	}

	/**
	 * Only the first frame carries the common and business blocks. If the first queued frame is
	 * already the last, it is sent as status 2 without them. An interrupt ends the loop without
	 * sending a last frame.
	 */
	private void handleOpen(WebSocket webSocket) {
		int frameStatus = StatusFirstFrame;
		while(true) {
			AudioData inData = null;
			try {
				inData = audioDataQueue.take();
			} catch (InterruptedException e) {
				break;
			}
			if(inData.isLast) frameStatus = StatusLastFrame;
			switch(frameStatus) {
				case StatusFirstFrame:
					JsonObject map = new JsonObject();
					JsonObject data = new JsonObject();

					JsonObject businessJson = new JsonObject();
					businessJson.addProperty("language", "zh_cn");

					businessJson.addProperty("domain", "iat");
					businessJson.addProperty("dwa", "wpgs");

					JsonObject commonJson = new JsonObject();

					commonJson.addProperty("app_id", "your_app_id");

					data.addProperty("status", StatusFirstFrame);
					data.addProperty("format", "audio/L16;rate=16000");
					data.addProperty("encoding", "raw");
					data.addProperty("audio", Base64.getEncoder().encodeToString(inData.audio));

					map.add("common", commonJson);
					map.add("business", businessJson);
					map.add("data", data);

					String firstRequest = map.toString();

					webSocket.send(firstRequest);
					frameStatus = StatusContinueFrame;
					break;
				case StatusContinueFrame:
					JsonObject map2 = new JsonObject();
					JsonObject data2 = new JsonObject();
					data2.addProperty("status", StatusContinueFrame);
					data2.addProperty("format", "audio/L16;rate=16000");
					data2.addProperty("encoding", "raw");
					data2.addProperty("audio", Base64.getEncoder().encodeToString(inData.audio));

					map2.add("data", data2);
					String continueRequest = map2.toString();

					webSocket.send(continueRequest);
					break;
				case StatusLastFrame:
					JsonObject map3 = new JsonObject();
					JsonObject data3 = new JsonObject();
					data3.addProperty("status", StatusLastFrame);
					data3.addProperty("audio", Base64.getEncoder().encodeToString(inData.audio));
					data3.addProperty("format", "audio/L16;rate=16000");
					data3.addProperty("encoding", "raw");
					map3.add("data", data3);
					String lastRequest = map3.toString();
					// Set before the send, as the final result may arrive before this thread runs on.
					this.state = 1;
					webSocket.send(lastRequest);
					Log.i(TAG, "sendlast");
					break;
			}
			if(inData.isLast) {
				break;
			}
		}
	}

	@Override
	public void onOpen(final WebSocket webSocket, Response response) {
		this.webSocket = webSocket;
	    if(state == -2) {
	        synchronized (this) {
	        	state = 0;
				DocumentUtils.execute(new DispatchRunnable(this,1,webSocket));
			}
	    }
	}

	/**
	 * Not synchronized; it disables later recordNotify calls and, if a final result is still
	 * pending, calls record directly, skipping an empty transcript.
	 */
	public void stopNotify() {
		enableNotify = false;
		if(state == 1) {
			state = -1;
			if(record!=null && resultStr.length()>0)
				record.onResult(resultStr, true);
		}
	}

	/**
	 * One queued frame of at most 6400 bytes; isLast makes handleOpen send it with status 2 and
	 * then stop.
	 */
	public static class AudioData
	{
		byte[] audio;
		boolean isLast;

		public AudioData(byte[] audio, boolean isLast)
		{
			this.audio = audio;
			this.isLast = isLast;
		}
	}

	public static class AsrChunk
	{
		int type;
		String chunk;

		public AsrChunk(int type, String chunk)
		{
			this.type = type;
			this.chunk = chunk;
		}
	}

	/**
	 * Gson fills these fields by name from the service's JSON; onMessage treats code 0 as success.
	 */
	public static class ResponseData{

		private int code;
		private String message;
		private String sid;
		private Data data;

		public int getCode(){
			return this.code;
		}
		public String getMessage(){
			return this.message;
		}
		public String getSid(){
			return this.sid;
		}
		public Data getData(){
			return this.data;
		}
	}

	/**
	 * A status of 2 marks the last result of the session.
	 */
	public static class  Data{

		private int status;
		private Result result;

		public int getStatus(){
			return this.status;
		}
		public Result getResult(){
			return this.result;
		}
	}

	public static class  Result{
		int bg;
		int ed;
		boolean ls;
		String pgs;
		int sn;
		int[] rg;
		Ws[] ws;
		JsonObject vad;

		/**
		 * Joins the first candidate word of each ws entry: entries "你" and "好" give "你好". A null
		 * ws or an empty cw array throws here, outside onMessage's try.
		 */
		public XunfeiAsrV2.Text getText(){
			Text text = new Text();
			StringBuilder res = new StringBuilder();
			for(Ws ws: this.ws){
				res.append(ws.cw[0].w);
			}
			text.sn = this.sn;
			text.text = res.toString();
			text.rg = this.rg;
			text.pgs = this.pgs;
			text.bg = this.bg;
			text.ed = this.ed;
			text.ls = this.ls;
			text.vad = this.vad;
			return text;
		}
	}

	public static class Cw {
		int sc;
		String w;
	}

	public static class Ws {
		int bg;
		Cw[] cw;
		int ed;
	}

	public static class Text {
		int bg;
		int ed;
		boolean ls;
		int sn;
		String text;
		String pgs;
		int[] rg;
		/**
		 * Set by Decoder when a later rpl result replaces this one.
		 */
		boolean deleted;
		JsonObject vad;

		@Override
		public String toString() {
			return "Text{" +
					"bg=" + bg +
					", ed=" + ed +
					", ls=" + ls +
					", sn=" + sn +
					", text='" + text + '\'' +
					", pgs=" + pgs +
					", rg=" + Arrays.toString(rg) +
					", deleted=" + deleted +
					", vad=" + (vad==null?"null":((JsonArray)vad.get("ws")).toString()) +
					'}';
		}
	}

	/**
	 * Keeps each result in the slot for its sn; the transcript is the text of all non-deleted
	 * slots in sn order.
	 */
	public static class Decoder{
		private XunfeiAsrV2.Text[] texts;
		private int capacity = 10;

		public Decoder() {
			this.texts = new XunfeiAsrV2.Text[this.capacity];
		}

		/**
		 * Grows by one doubling only, so sn must be below twice the current capacity: with
		 * capacity 10, sn 15 grows the array to 20 and fits. For rpl, slots rg[0] to rg[1]
		 * inclusive must hold results. rg [2,3] with sn 4 hides results 2 and 3 behind the new
		 * one.
		 */
		public synchronized void decode(XunfeiAsrV2.Text text) {
			if (text.sn >= this.capacity) {
				this.resize();
			}
			if ("rpl".equals(text.pgs)) {
				for(int i = text.rg[0]; i <= text.rg[1]; i++) {
					this.texts[i].deleted = true;
				}
			}
			this.texts[text.sn] = text;
		}

		/**
		 * Nulls every slot and keeps the current array length.
		 */
		public void  discard(){
			for(int i = 0; i< this.texts.length; i++) {
				texts[i] = null;
			}
		}

		/**
		 * Doubles the array, for example from 10 to 20, and copies the old slots 0 to 9 across.
		 */
		public void resize() {
			int oldCapacity = this.capacity;
			this.capacity <<= 1;
			XunfeiAsrV2.Text[] old = this.texts;
			this.texts = new XunfeiAsrV2.Text[this.capacity];

			for(int i = 0; i < oldCapacity; ++i) {
				this.texts[i] = old[i];
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			Text[] all = this.texts;
			int count = all.length;

			for(int i = 0; i < count; ++i) {
				Text t = all[i];
				if(t != null && !t.deleted){
					sb.append(t.text);
				}
			}
			return sb.toString();
		}
	}
}
