/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's ResourceUtil, which no registry serves.
 */
package com.iflytek.cloud.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.IOException;

/** Builds the resource paths that the SDK's engines take as parameters. */
public final class ResourceUtil {
    /** Where a resource lies. */
    public enum RESOURCE_TYPE {
        /** In the app's assets. */
        assets
    }

    private ResourceUtil() {
    }

    /**
     * Returns the SDK's path for a resource: for an asset "fo|apk|offset|length", which locates it
     * inside the app's package; "" when the asset cannot be opened.
     */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
            return "fo|" + context.getPackageResourcePath() + "|" + fd.getStartOffset() + "|"
                    + fd.getLength();
        } catch (IOException e) {
            Log.e("MscSpeechLog", "resource not found: " + path, e);
            return "";
        }
    }
}
