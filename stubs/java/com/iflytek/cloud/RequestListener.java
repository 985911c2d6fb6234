/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's RequestListener, which no registry serves.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/** Receives the reply of a request to the SDK's service (e.g. a resource query). */
public interface RequestListener {
    /** Reports an event of the request. */
    void onEvent(int eventType, Bundle params);

    /** Delivers the reply's bytes. */
    void onBufferReceived(byte[] buffer);

    /** The request has ended; error is null on success. */
    void onCompleted(SpeechError error);
}
