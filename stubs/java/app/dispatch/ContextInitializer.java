/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's context set-up, which DispatchHandler names as
 * app.dispatch.ContextInitializer; no registry serves the SDK.
 */
package app.dispatch;

import android.content.Context;

/** Keeps the application context the SDK works with. */
public final class ContextInitializer {
    public static volatile Context appContext;

    private ContextInitializer() {
    }

    /** Records the application context of context. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
