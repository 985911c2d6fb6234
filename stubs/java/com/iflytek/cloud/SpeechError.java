/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's SpeechError, which no registry serves.
 */
package com.iflytek.cloud;

/** An error of the SDK: a numeric code with a description. */
public class SpeechError extends Exception {
    /** No speech was heard before the session ended (the SDK's MSP_ERROR_NO_DATA). */
    static final int ERROR_NO_SPEECH = 10118;

    private final int errorCode;
    private final String description;

    /** An error with the SDK's description for its code. */
    public SpeechError(int errorCode) {
        // Only the no-speech code gets its own description here, and every other code gets a
        // generic one; the SDK has a text for each of its codes.
        this(errorCode, errorCode == ERROR_NO_SPEECH ? "您好像没有说话哦" : "未知错误");
    }

    /** An error with the given description. */
    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    /** Returns the error code. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Returns the description. */
    public String getErrorDescription() {
        return description;
    }

    /** Returns the description, followed by the code when withCode is set. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(错误码:" + errorCode + ")" : description;
    }
}
