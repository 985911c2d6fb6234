/*
 * Once set on a WebView, this client's inherited URL handling lets links load in that same
 * WebView. Its two page callbacks add log lines under the kind's tag.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Keeps a fragment's page loading inside its WebView and logs the page's progress under the
 * fragment's tag: kind 1 VipWebFragment, kind 2 UserCenterFragment.
 */
public final class FragmentWebViewClient extends WebViewClient {
    public final int kind;
    public final Fragment fragment;

    public FragmentWebViewClient(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    private String tag() {
        // Same mapping as FragmentWebChromeClient: 1 gives "d0", and any other kind gives "e1".
        switch (kind) {
            case 1:
                return "d0";
            default:
                return "e1";
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The base callback runs first, then the start of the load is logged with its URL.
        super.onPageStarted(view, url, favicon);
        Log.d(tag(), "onPageStarted " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(tag(), "onPageFinished " + url);
    }
}
