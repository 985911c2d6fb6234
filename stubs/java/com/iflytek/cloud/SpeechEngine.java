/*
 * Stand-in (stubs/java) for what the iFlytek MSC SDK's engines share, which no registry serves:
 * the parameters set on them.
 */
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

/** The parameters of one engine: the recognizer, the synthesizer or the wakeuper. */
abstract class SpeechEngine {
    final Map<String, String> params = new HashMap<>();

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
}
