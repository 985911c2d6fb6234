/*
 * Hosts a WebView that loads a fixed page and sets it up the same way as UserCenterFragment. It
 * differs in exposing a WebAppInterface built with this fragment instead of a JsBridge, and in
 * passing mode 1 to the shared client classes. A photo returned to onActivityResult is passed into
 * the page's onPhotoTaken function. It has no result launcher, so results come in through
 * onActivityResult.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import app.support.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

public class VipWebFragment extends Fragment {
    public static final int REQUEST_NONE = 0;
    public WebView webView;
    public final int requestCodeSkip = 100;
    public final int requestCodePhoto = 101;

    // Activity result: a photo taken with the camera is handed to the page as URL-encoded Base64.
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 100 is ignored; the only case handled is code 101 with RESULT_OK.
        if (requestCode == this.requestCodeSkip) {
            return;
        }
        if (requestCode == this.requestCodePhoto && resultCode == Activity.RESULT_OK) {
            try {
                // The bitmap is read from the "data" extra; a missing intent or extra throws, and
                // the exception is only printed.
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                // URL-encoding the Base64 text escapes its line breaks and its + / = characters,
                // so the quoted JavaScript argument stays one valid string; the page has to decode
                // it.
                this.webView.evaluateJavascript("onPhotoTaken('" + URLEncoder.encode(Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0), "UTF-8") + "')", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.activity_ai_learn, viewGroup, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("d0", "onResume");
    }

    // Sets up the WebView once the fragment's view exists.
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.webView = view.findViewById(R.id.webview);
        String baseUrl = ApiEndpoints.baseUrl;
        this.webView.loadUrl("https://www.assistant.example/so/#/vipPagesi");
        // Remote debugging of WebViews only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT.
        settings.setCacheMode(-1);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // File URLs may not read other files or other origins, while the page may still load file:
        // and content: resources.
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        // 2 is View.LAYER_TYPE_HARDWARE.
        this.webView.setLayerType(2, null);
        // Page scripts call the interface as window.Android; it receives both this fragment and
        // its context.
        this.webView.addJavascriptInterface(new WebAppInterface(this, getContext()), "Android");
        this.webView.setWebViewClient(new FragmentWebViewClient(1, this));
        this.webView.setWebChromeClient(new FragmentWebChromeClient(1, this));
    }
}
