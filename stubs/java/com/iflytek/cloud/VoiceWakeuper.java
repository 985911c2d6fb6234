/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's VoiceWakeuper, which no registry serves. It
 * keeps the listening state and the parameters; it has no wake-word engine, so it never wakes.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The wake-word engine; one per process, as in the SDK. */
public final class VoiceWakeuper extends SpeechEngine {
    private static VoiceWakeuper instance;

    private boolean listening;

    private VoiceWakeuper() {
    }

    /**
     * Returns the wakeuper, or null before SpeechUtility.createUtility, like the SDK; the init
     * listener, when given, is told 0 on the main thread.
     */
    public static synchronized VoiceWakeuper createWakeuper(Context context, InitListener initListener) {
        if (!SpeechUtility.isCreated()) {
            return null;
        }
        if (instance == null) {
            instance = new VoiceWakeuper();
        }
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
        }
        return instance;
    }

    /** Returns the wakeuper created last, or null. */
    public static synchronized VoiceWakeuper getWakeuper() {
        return instance;
    }

    /** Starts listening for the wake word. Returns 0. */
    public synchronized int startListening(WakeuperListener listener) {
        // The listener is never called, not even for an error, unlike the SDK's wakeuper, which
        // reports the session's events and results through it.
        listening = true;
        return 0;
    }

    /** Stops listening. */
    public synchronized void stopListening() {
        listening = false;
    }

    /** Whether it is listening. */
    public synchronized boolean isListening() {
        return listening;
    }

    /** Stops listening and releases the wakeuper. */
    public boolean destroy() {
        stopListening();
        synchronized (VoiceWakeuper.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return true;
    }
}
