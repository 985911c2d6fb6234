/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's RecognizerListener, which no registry serves.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/** Receives the events of one recognition session. */
public interface RecognizerListener {
    /** Reports the input volume (0–30) with the audio just read. */
    void onVolumeChanged(int volume, byte[] data);

    /** Recording has started. */
    void onBeginOfSpeech();

    /** Recording has ended. */
    void onEndOfSpeech();

    /** Delivers a result in JSON; isLast marks the session's final one. */
    void onResult(RecognizerResult result, boolean isLast);

    /** The session ended with an error. */
    void onError(SpeechError error);

    /** Reports an extra event of the engine. */
    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
