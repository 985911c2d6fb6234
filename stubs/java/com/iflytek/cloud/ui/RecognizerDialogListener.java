/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's RecognizerDialogListener, which no registry
 * serves.
 */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

/** Receives the results of the SDK's recognition dialog. */
public interface RecognizerDialogListener {
    /** Delivers a result; isLast marks the final one. */
    void onResult(RecognizerResult result, boolean isLast);

    /** The dialog's session ended with an error. */
    void onError(SpeechError error);
}
