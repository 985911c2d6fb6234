/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's SpeechUtility, which no registry serves. It
 * records the app id it is given; the recognizer, synthesizer and wakeuper stand-ins are only
 * created after it, as with the real SDK.
 */
package com.iflytek.cloud;

import android.content.Context;

/** The SDK's entry point: holds the app id of the one utility of the process. */
public final class SpeechUtility {
    private static volatile SpeechUtility utility;

    private final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    /**
     * Creates the utility from parameters such as "appid=XXXX" (comma-separated key=value pairs)
     * and records the app id.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        String appId = null;
        if (params != null) {
            for (String pair : params.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals("appid")) {
                    appId = pair.substring(eq + 1).trim();
                }
            }
        }
        utility = new SpeechUtility(appId);
        return utility;
    }

    /** Whether createUtility has run, which the engines need before they can be created. */
    static boolean isCreated() {
        return utility != null;
    }
}
