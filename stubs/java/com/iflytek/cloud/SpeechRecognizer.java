/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's SpeechRecognizer, which no registry serves. It
 * has no recording device, so no audio ever arrives: a session begins, and when it is stopped or
 * its front-end silence timeout ("vad_bos") runs out it ends with the SDK's no-speech error. It
 * never produces recognised words.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** The speech recognition engine; one per process, as in the SDK. */
public final class SpeechRecognizer extends SpeechEngine {
    /** The SDK's default front-end silence timeout, in ms. */
    private static final int DEFAULT_VAD_BOS = 5000;

    private static SpeechRecognizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;
    /** Tags the running session's pending callbacks, so that cancel drops only those. */
    private Object session;
    private Runnable timeout;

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
     * Starts a session: onBeginOfSpeech on the main thread, then the no-speech end after "vad_bos"
     * ms unless stopped first. A session already running is cancelled. Returns 0.
     */
    public synchronized int startListening(RecognizerListener recognizerListener) {
        cancel();
        listener = recognizerListener;
        session = new Object();
        long now = SystemClock.uptimeMillis();
        handler.postAtTime(recognizerListener::onBeginOfSpeech, session, now);
        timeout = this::stopListening;
        handler.postAtTime(timeout, session, now + vadBos());
        return 0;
    }

    /** Ends the session: onEndOfSpeech, then the no-speech error, since no audio came. */
    public synchronized void stopListening() {
        RecognizerListener ended = listener;
        if (ended == null) {
            return;
        }
        // The begin callback, if still queued, runs first.
        handler.removeCallbacks(timeout);
        listener = null;
        session = null;
        timeout = null;
        handler.post(() -> {
            ended.onEndOfSpeech();
            ended.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH));
        });
    }

    /** Drops the session without any further callback. */
    public synchronized void cancel() {
        if (session != null) {
            handler.removeCallbacksAndMessages(session);
        }
        session = null;
        timeout = null;
        listener = null;
    }

    /** Whether a session is running. */
    public synchronized boolean isListening() {
        return listener != null;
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

    private long vadBos() {
        try {
            return Long.parseLong(params.getOrDefault("vad_bos", String.valueOf(DEFAULT_VAD_BOS)));
        } catch (NumberFormatException e) {
            return DEFAULT_VAD_BOS;
        }
    }
}
