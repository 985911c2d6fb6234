/*
 * Stand-in (stubs/java) for CameraX's Logger and CallbackToFutureAdapter helpers (CameraX
 * internal), under the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.util;

import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.adapter.FutureChain;
import app.concurrent.FutureResult;

/** Logging and future helpers of the camera code. */
public final class CameraUtil {
    private CameraUtil() {
    }

    public static void logInfo(String tag, String message) {
        // Always logs with the tag as given, while CameraX's Logger first checks the minimum log
        // level.
        Log.i(tag, message);
    }

    /** A future that the resolver completes through the completer it is handed. */
    public static FutureResult toFuture(CallbackToFutureAdapter.Resolver<Object> resolver) {
        return FutureChain.from(CallbackToFutureAdapter.getFuture(resolver));
    }
}
