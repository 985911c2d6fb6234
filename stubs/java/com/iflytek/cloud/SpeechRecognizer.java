/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's SpeechRecognizer, which no registry serves. It
 * does the SDK's work against the stand-in server: a session records the microphone through
 * AudioRecord (16 kHz mono, 16-bit), reports the volume (0–30) of each 40 ms buffer, streams the
 * audio to the IAT websocket of the app's one setting (the signed URL of
 * ai.norsatix.assistant.voicetools.XunfeiUtil) and hands the recognised text over as one final
 * result in the SDK's JSON form. Speech is told by buffer energy: with none for "vad_bos" ms the
 * session ends with the SDK's no-speech error; after speech, "vad_eos" ms of silence end the
 * recording as stopListening does. Listener calls run on the main thread.
 */
package com.iflytek.cloud;

import ai.norsatix.assistant.voicetools.XunfeiUtil;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The speech recognition engine; one per process, as in the SDK. */
public final class SpeechRecognizer extends SpeechEngine {
    /** The SDK's default front-end silence timeout, in ms. */
    private static final int DEFAULT_VAD_BOS = 5000;
    /** The SDK's default back-end silence timeout, in ms. */
    private static final int DEFAULT_VAD_EOS = 1800;
    private static final int RATE = 16000;
    /** Bytes of one read: 40 ms of audio. */
    private static final int FRAME_BYTES = RATE / 25 * 2;
    /** RMS level from which a buffer counts as speech (about −36 dBFS). */
    private static final double SPEECH_RMS = 500;
    /** The SDK's error codes for a failed recorder and a failed connection. */
    private static final int ERROR_AUDIO_RECORD = 20006;
    private static final int ERROR_NETWORK = 20001;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static SpeechRecognizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Session session;

    private SpeechRecognizer() {
    }

    /**
     * Returns the recognizer, or null before SpeechUtility.createUtility, like the SDK; the init
     * listener is told 0 on the main thread.
     */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        if (instance == null) {
            instance = new SpeechRecognizer();
        }
        if (initListener != null) {
            instance.handler.post(() -> initListener.onInit(0));
        }
        return instance;
    }

    /**
     * Starts a session: recording, onBeginOfSpeech, then volumes until the recording ends and the
     * result or an error arrives. A session already running is cancelled. Returns 0.
     */
    public synchronized int startListening(RecognizerListener recognizerListener) {
        cancel();
        session = new Session(recognizerListener, samples("vad_bos", DEFAULT_VAD_BOS), samples("vad_eos", DEFAULT_VAD_EOS));
        session.start();
        // This is always 0 here, and failures reach the listener only through onError; the SDK
        // returns an error code when a session cannot start.
        return 0;
    }

    /** Ends the recording: onEndOfSpeech, then the result of what was heard (or the no-speech error). */
    public synchronized void stopListening() {
        if (session != null) {
            session.recording = false;
        }
    }

    /** Drops the session without any further callback. */
    public synchronized void cancel() {
        if (session != null) {
            session.cancelled = true;
            session.recording = false;
            if (session.socket != null) {
                session.socket.cancel();
            }
            session = null;
        }
    }

    /** Whether a session is running. */
    public synchronized boolean isListening() {
        return session != null;
    }

    /** Cancels the session and releases the recognizer. */
    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }

    /**
     * Only vad_bos, vad_eos, language and accent are read from the parameters. Other keys the SDK
     * honours, such as result_type or asr_ptt, change nothing here, so the result is always JSON.
     */
    private long samples(String key, int defaultMs) {
        try {
            return Long.parseLong(params.getOrDefault(key, String.valueOf(defaultMs))) * RATE / 1000;
        } catch (NumberFormatException e) {
            return (long) defaultMs * RATE / 1000;
        }
    }

    /** One recognition: the recording thread and the IAT websocket. */
    private final class Session extends WebSocketListener implements Runnable {
        final RecognizerListener listener;
        final long bosSamples;
        final long eosSamples;
        volatile boolean recording = true;
        volatile boolean cancelled;
        boolean finished;
        WebSocket socket;
        /** The server's results by sn, less those it replaced since. */
        final TreeMap<Integer, JSONArray> words = new TreeMap<>();

        Session(RecognizerListener listener, long bosSamples, long eosSamples) {
            this.listener = listener;
            this.bosSamples = bosSamples;
            this.eosSamples = eosSamples;
        }

        void start() {
            try {
                socket = CLIENT.newWebSocket(new Request.Builder().url(XunfeiUtil.getAsrUrl()).build(), this);
            } catch (Exception e) {
                finish(null, new SpeechError(ERROR_NETWORK, "网络错误：" + e.getMessage()));
                return;
            }
            new Thread(this, "SpeechRecognizer").start();
        }

        @Override
        public void run() {
            AudioRecord record;
            try {
                int minimum = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minimum, FRAME_BYTES * 2));
            } catch (RuntimeException e) {
                record = null;
            }
            if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
                finish(null, new SpeechError(ERROR_AUDIO_RECORD, "录音启动失败"));
                return;
            }
            record.startRecording();
            // No call to onEvent is ever made here, while the SDK can report events through it,
            // such as the session id.
            post(listener::onBeginOfSpeech);
            byte[] buffer = new byte[FRAME_BYTES];
            long heard = 0;
            long lastSpeech = -1;
            int status = 0;
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                byte[] audio = Arrays.copyOf(buffer, read);
                double rms = rms(audio);
                int volume = (int) Math.max(0, Math.min(30, Math.round((20 * Math.log10(rms / 32768) + 60) / 2)));
                post(() -> listener.onVolumeChanged(volume, audio));
                send(status, audio);
                status = 1;
                heard += read / 2;
                if (rms >= SPEECH_RMS) {
                    lastSpeech = heard;
                } else if (lastSpeech < 0 ? heard >= bosSamples : heard - lastSpeech >= eosSamples) {
                    break;
                }
            }
            record.stop();
            record.release();
            synchronized (SpeechRecognizer.this) {
                if (cancelled || finished) {
                    return;
                }
            }
            post(listener::onEndOfSpeech);
            if (lastSpeech < 0) {
                finish(null, new SpeechError(SpeechError.ERROR_NO_SPEECH));
            } else {
                send(2, new byte[0]);
            }
        }

        /** A frame of the IAT protocol; the first carries the common and business parameters. */
        private void send(int status, byte[] audio) {
            JSONObject frame = new JSONObject();
            if (status == 0) {
                frame.put("common", new JSONObject().fluentPut("app_id", "YOUR_APP_ID"));
                frame.put("business", new JSONObject().fluentPut("language", params.getOrDefault("language", "zh_cn"))
                        .fluentPut("domain", "iat").fluentPut("accent", params.getOrDefault("accent", "mandarin")));
            }
            frame.put("data", new JSONObject().fluentPut("status", status).fluentPut("format", "audio/L16;rate=16000")
                    .fluentPut("encoding", "raw").fluentPut("audio", Base64.getEncoder().encodeToString(audio)));
            socket.send(frame.toJSONString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONObject reply = JSON.parseObject(text);
            if (reply.getIntValue("code") != 0) {
                finish(null, new SpeechError(reply.getIntValue("code"), reply.getString("message")));
                return;
            }
            JSONObject data = reply.getJSONObject("data");
            JSONObject result = data.getJSONObject("result");
            synchronized (this) {
                if (result != null) {
                    JSONArray replaced = result.getJSONArray("rg");
                    if ("rpl".equals(result.getString("pgs")) && replaced != null) {
                        words.subMap(replaced.getIntValue(0), true, replaced.getIntValue(1), true).clear();
                    }
                    words.put(result.getIntValue("sn"), result.getJSONArray("ws"));
                }
            }
            if (data.getIntValue("status") == 2) {
                JSONArray ws = new JSONArray();
                synchronized (this) {
                    words.values().forEach(ws::addAll);
                }
                finish(new JSONObject().fluentPut("sn", 1).fluentPut("ls", true).fluentPut("bg", 0)
                        .fluentPut("ed", 0).fluentPut("ws", ws).toJSONString(), null);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            finish(null, new SpeechError(ERROR_NETWORK, "网络错误：" + t.getMessage()));
        }

        /** Ends the session once, with a result or an error, and closes the socket. */
        private void finish(String result, SpeechError error) {
            synchronized (SpeechRecognizer.this) {
                if (finished || cancelled) {
                    return;
                }
                finished = true;
                recording = false;
                if (session == this) {
                    session = null;
                }
            }
            if (socket != null) {
                socket.close(1000, null);
            }
            post(() -> {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onResult(new RecognizerResult(result), true);
                }
            });
        }

        /** Runs a listener call on the main thread unless the session was cancelled by then. */
        private void post(Runnable call) {
            handler.post(() -> {
                if (!cancelled) {
                    call.run();
                }
            });
        }
    }

    /** The RMS level of 16-bit little-endian PCM. */
    private static double rms(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8);
            sum += (double) sample * sample;
        }
        return samples == 0 ? 0 : Math.sqrt(sum / samples);
    }
}
