package app.listeners;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView with the app-wide remote-debugging switch recorded, which its own drops. */
@Implements(WebView.class)
public class WebDebuggingSwitch extends ShadowWebView {
    /** The last value set, or null when nothing set it. */
    public static Boolean enabled;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean on) {
        enabled = on;
    }
}
