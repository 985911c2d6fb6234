/*
 * Loads the page named by the intent into a WebView. onCreate sets the title and the optional
 * icon, and wires back, network check and retry to WebNavClickListener by index. A WebViewClient
 * shows the bar when a page starts and replaces the page with failLayout on a main-frame error. A
 * WebChromeClient moves the bar and hides it once the page is complete.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.listeners.JsBridge;
import app.listeners.WebNavClickListener;
import base.BaseActivity;

/**
 * Shows one web page (extras "title", "url", optional "icon" resource) with a loading bar, a
 * failure panel with retry, and JsBridge as the page's "Android" object. Back steps through the
 * page history before closing.
 */
public class CustomWebActivity extends BaseActivity {
    public WebView webView;
    public String url;
    public ProgressBar progressBar;
    public LinearLayout failLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        failLayout = findViewById(R.id.fail_layout);
        TextView titleView = findViewById(R.id.tv_title);
        // A missing title extra gives null, which the TextView shows as empty.
        titleView.setText(getIntent().getStringExtra("title"));
        // 0 means no icon was passed; the icon view then keeps the visibility its layout gives it.
        int icon = getIntent().getIntExtra("icon", 0);
        if (icon != 0) {
            ImageView iconView = findViewById(R.id.iv_title_icon);
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }
        url = getIntent().getStringExtra("url");
        findViewById(R.id.iv_back).setOnClickListener(new WebNavClickListener(this, 0));
        findViewById(R.id.tv_check_network).setOnClickListener(new WebNavClickListener(this, 1));
        findViewById(R.id.tv_retry).setOnClickListener(new WebNavClickListener(this, 2));

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on so the page can run its scripts and reach the
        // bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        JsBridge jsBridge = new JsBridge();
        jsBridge.context = this;
        // The page reaches JsBridge's exposed methods as window.Android; the bridge gets this
        // activity as its context.
        webView.addJavascriptInterface(jsBridge, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page shows the failure panel, not a failed image or script.
                if (request.isForMainFrame()) {
                    view.setVisibility(View.GONE);
                    failLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Example: progress 60 shows the bar at 60, and progress 100 hides it.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // Without a url extra nothing is loaded and the page stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and closes the activity only when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
