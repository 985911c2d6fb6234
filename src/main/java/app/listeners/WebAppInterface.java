/*
 * Exposes methods to page scripts, forwarding most of them to a JsBridge whose context is set once
 * in the constructor. takePhoto is the only call that works with the fragment: it checks the
 * camera permission and launches the capture under the fragment's photo request code.
 */
package app.listeners;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

/**
 * VipWebFragment's JS "Android" bridge: JsBridge's calls (version, font size, open a page, toast)
 * plus takePhoto(), which opens the camera; the photo comes back to the page as
 * onPhotoTaken(base64) from VipWebFragment.onActivityResult (request code 101).
 */
public final class WebAppInterface {
    public final VipWebFragment fragment;
    public final JsBridge bridge = new JsBridge();

    public WebAppInterface(VipWebFragment fragment, Context context) {
        this.fragment = fragment;
        this.bridge.context = context;
    }

    @JavascriptInterface
    public String getVersionName() {
        return bridge.getVersionName();
    }

    @JavascriptInterface
    public void onConfirm(int i) {
        bridge.onConfirm(i);
    }

    @JavascriptInterface
    public void openWebView(String title, String url) {
        bridge.openWebView(title, url);
    }

    @JavascriptInterface
    public void showToast(String message) {
        bridge.showToast(message);
    }

    /** Opens the camera for a thumbnail photo; asks for the camera permission first if needed. */
    @JavascriptInterface
    public void takePhoto() {
        // JavascriptInterface methods run on a WebView background thread, so the permission
        // request and the camera launch are posted to the UI thread.
        fragment.requireActivity().runOnUiThread(() -> {
            if (ContextCompat.checkSelfPermission(bridge.context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, this call only asks for it and returns; the camera is
                // not opened.
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, fragment.requestCodePhoto);
                return;
            }
            // With no output file given, the capture intent returns only a small thumbnail in the
            // result data.
            fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), fragment.requestCodePhoto);
        });
    }
}
