/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's VoiceWakeuper, which no registry serves. It
 * keeps the listening state and the parameters; it has no wake-word engine, so it never wakes.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** The wake-word engine; one per process, as in the SDK. */
public final class VoiceWakeuper {
    private static VoiceWakeuper instance;

    private final Map<String, String> params = new HashMap<>();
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

    /** Sets a parameter; key "params" with null clears them all. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** Starts listening for the wake word. Returns 0. */
    public synchronized int startListening(WakeuperListener listener) {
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
