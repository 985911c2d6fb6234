/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's DebugLog, which no registry serves. It writes
 * to android.util.Log under the SDK's tag.
 */
package com.iflytek.cloud.msc.util.log;

import android.util.Log;

/** The SDK's log. */
public final class DebugLog {
    private static final String TAG = "MscSpeechLog";

    private DebugLog() {
    }

    /** Logs an error. */
    public static void LogE(String message) {
        Log.e(TAG, message);
    }

    /** Logs a debug line. */
    public static void LogD(String message) {
        Log.d(TAG, message);
    }
}
