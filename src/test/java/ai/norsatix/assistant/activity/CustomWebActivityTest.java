/*
 * Tests the web page screen's load, failure, retry and back paths, and a page-driven launcher icon
 * change. The failure is injected by calling the shadow WebView's client directly with a
 * hand-built main-frame request. The loaded URL is read back through the shadow's last-loaded URL.
 */
package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import app.account.AccountUtil;
import app.listeners.JsBridge;
import app.support.ApiEndpoints;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: the web page screen loads its url, shows the failure panel and retries. */
@RunWith(RobolectricTestRunner.class)
public class CustomWebActivityTest {

    /** A failed main-frame request, as the WebView reports it. */
    private static WebResourceRequest mainFrame(String url) {
        // This reports a main-frame GET with no headers, no redirect and no user gesture. Only
        // getUrl varies with the argument.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void loadsItsUrlAndRetriesAfterAFailure() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebActivity.class)
                .putExtra("title", "隐私政策").putExtra("url", ApiEndpoints.privacyUrl);
        CustomWebActivity activity = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(ApiEndpoints.privacyUrl, shadowOf(activity.webView).getLastLoadedUrl());

        // onReceivedError is called straight on the client the activity installed, so no real
        // network failure is needed.
        shadowOf(activity.webView).getWebViewClient().onReceivedError(activity.webView,
                mainFrame(ApiEndpoints.privacyUrl), new WebResourceError() {
                    public int getErrorCode() { return -2; }
                    public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
                });
        assertEquals(View.VISIBLE, activity.failLayout.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());

        // Retry hides the panel and loads about:blank at once. The page's own URL is loaded only
        // after a delay, which the 100 ms of looper time below covers.
        activity.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.GONE, activity.failLayout.getVisibility());
        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ApiEndpoints.privacyUrl, shadowOf(activity.webView).getLastLoadedUrl());

        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageSwitchesTheLauncherIconFromItsBridgeThread() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebActivity.class).putExtra("url", ApiEndpoints.privacyUrl);
        CustomWebActivity activity = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        // The page's bridge is the object registered under the name "Android".
        JsBridge page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        // The call runs on a thread other than main, as a WebView bridge call would. The
        // assertions follow join with no looper idle, so the preference and the component state
        // must be written before setLauncherIcon returns.
        Thread bridge = new Thread(() -> page.setLauncherIcon(1));
        bridge.start();
        bridge.join();
        assertEquals(1, new AccountUtil(activity).prefs.getInt("selected_icon", 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, activity.getPackageManager().getComponentEnabledSetting(
                new ComponentName(activity, activity.getPackageName() + ".activity.MainActivityMen")));
    }
}
