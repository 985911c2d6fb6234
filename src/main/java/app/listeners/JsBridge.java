/*
 * Exposes app functions to JavaScript in a WebView that registers an instance under a name. Every
 * method uses the context field, which the caller sets after construction and before the page can
 * call in. Through it the page can read the app version, save a font size, open a URL in
 * CustomWebActivity, show a toast and switch the launcher icon.
 */
package app.listeners;

import ai.norsatix.assistant.activity.CustomWebActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.prefs.PrefsUtil;
import app.support.DocumentUtils;

public final class JsBridge {
    public Context context;

    @JavascriptInterface
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package gives the page the literal "unknown" instead of an exception.
            return "unknown";
        }
    }

    @JavascriptInterface
    public void onConfirm(int fontSize) {
        Log.i("e1", "onConfirm=" + fontSize);
        PrefsUtil.setFontSize(context, fontSize);
        DocumentUtils.showToast(context, "字号设置成功，应用重启后生效。");
    }

    @JavascriptInterface
    public void openWebView(String title, String url) {
        // An empty URL does nothing; a null URL throws.
        if (!url.isEmpty() && !url.equals("")) {
            Intent intent = new Intent(context, CustomWebActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void showToast(String message) {
        DocumentUtils.showToast(this.context, message);
    }

    /**
     * CustomWebActivity's page switches the launcher icon; other pages sharing this bridge cannot.
     * It runs on the bridge's own thread, which suits its PackageManager and preference calls.
     */
    @JavascriptInterface
    public void setLauncherIcon(int index) {
        if (context instanceof CustomWebActivity) {
            DocumentUtils.setLauncherIcon((CustomWebActivity) context, index);
        }
    }
}
