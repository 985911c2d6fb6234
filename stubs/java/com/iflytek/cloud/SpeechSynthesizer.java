/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's SpeechSynthesizer, which no registry serves. It
 * keeps the state of a session and its parameters; it synthesises no sound, so a session lasts
 * until it is stopped.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The speech synthesis engine; one per process, as in the SDK. */
public final class SpeechSynthesizer extends SpeechEngine {
    private static SpeechSynthesizer instance;

    private boolean speaking;

    private SpeechSynthesizer() {
    }

    /**
     * Returns the synthesizer, or null before SpeechUtility.createUtility, like the SDK; the init
     * listener is told 0 on the main thread.
     */
    public static synchronized SpeechSynthesizer createSynthesizer(Context context,
            InitListener initListener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
        }
        return instance;
    }

    /** Starts a session for the text, replacing one in progress. Returns 0. */
    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        // The text and listener are ignored. No listener method is ever called, and the session
        // never ends by itself, while the SDK plays the speech and reports its start, progress and
        // completion to the listener.
        speaking = true;
        return 0;
    }

    /** Ends the session. */
    public synchronized void stopSpeaking() {
        speaking = false;
    }

    /** Pauses playback; with no sound to play, the session just stays in progress. */
    public synchronized void pauseSpeaking() {
    }

    /** Resumes playback; the session stays in progress. */
    public synchronized void resumeSpeaking() {
    }

    /** Whether a session is in progress, paused or not. */
    public synchronized boolean isSpeaking() {
        return speaking;
    }

    /** Ends the session and releases the synthesizer. */
    public boolean destroy() {
        stopSpeaking();
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
