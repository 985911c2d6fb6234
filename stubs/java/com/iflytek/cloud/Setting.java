/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's Setting, which no registry serves. It records
 * the log switch.
 */
package com.iflytek.cloud;

/** Process-wide SDK settings. */
public final class Setting {
    private static volatile boolean showLog = true;

    private Setting() {
    }

    /** Records whether the SDK should write its own log. */
    public static void setShowLog(boolean show) {
        // The value is only stored and never read here; the SDK switches its own logging with it.
        showLog = show;
    }
}
