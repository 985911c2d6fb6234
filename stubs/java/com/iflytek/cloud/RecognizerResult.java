/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's RecognizerResult, which no registry serves.
 */
package com.iflytek.cloud;

/** One recognition result as the engine's JSON text. */
public class RecognizerResult {
    private final String resultString;

    /** Wraps the JSON text of a result. */
    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    /** Returns the result's JSON text. */
    public String getResultString() {
        return resultString;
    }
}
