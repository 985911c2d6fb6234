/*
 * Routes WebView console output into logcat with the message, its source and its line number,
 * under the tag the kind selects.
 */
package app.listeners;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;

/**
 * Passes a fragment page's console messages to the log under the fragment's tag: kind 1
 * VipWebFragment, kind 2 UserCenterFragment.
 */
public final class FragmentWebChromeClient extends WebChromeClient {
    public final int kind;
    public final Fragment fragment;

    public FragmentWebChromeClient(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String tag;
        // Kind 1 gets the tag "d0"; any other kind gets "e1".
        switch (kind) {
            case 1:
                tag = "d0";
                break;
            default:
                tag = "e1";
                break;
        }
        Log.d(tag, "console: " + consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        // Returning true marks the message as handled, so the WebView does not log it a second
        // time itself.
        return true;
    }
}
