/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's FileUtil, which no registry serves.
 */
package com.iflytek.cloud.msc.util;

import android.content.Context;

import java.io.File;

/** File helpers of the SDK. */
public final class FileUtil {
    private FileUtil() {
    }

    /** Returns the SDK's folder in the app's files (made when missing), ending with "/". */
    public static String getUserPath(Context context) {
        File dir = new File(context.getFilesDir(), "msc");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
