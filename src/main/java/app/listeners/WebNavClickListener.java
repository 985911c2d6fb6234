/*
 * Runs one of three CustomWebActivity actions chosen by the constructor's code: 0 goes back in the
 * WebView or finishes the activity, 1 opens the system network operator settings, and any other
 * code resets the page and schedules TaskRunnable 14 after 100 ms.
 */
package app.listeners;

import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;

public final class WebNavClickListener implements View.OnClickListener {
    public final int action;
    public final CustomWebActivity activity;

    public WebNavClickListener(CustomWebActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        switch (i) {
            case 0:
                WebBackForwardList backForwardList = activity.webView.copyBackForwardList();
                // Finishes when there is at most one history entry or the current entry's URL
                // equals activity.url; e.g. three entries with the current one at activity.url
                // still finish instead of going back.
                if (backForwardList.getSize() <= 1 || backForwardList.getItemAtIndex(backForwardList.getCurrentIndex()).getUrl().equals(activity.url)) {
                    activity.finish();
                } else {
                    activity.webView.goBack();
                }
                break;
            case 1:
                activity.getClass();
                activity.startActivity(new Intent("android.settings.NETWORK_OPERATOR_SETTINGS"));
                break;
            default:
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(0);
                activity.webView.stopLoading();
                activity.webView.clearHistory();
                // Progress restarts at 0, history is cleared and about:blank replaces the page
                // while the failure layout is hidden; the new Handler binds to the looper of the
                // thread handling the click.
                activity.webView.loadUrl("about:blank");
                activity.failLayout.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new TaskRunnable(14, activity), 100L);
                break;
        }
    }
}
