/*
 * Shows the user center: a header with login state, name and avatar, and a WebView page below it.
 * onViewCreated binds the views and loads the page with a JsBridge. onResume, which runs after it,
 * fills the header from the stored token and preferences, and fetches user info on a background
 * thread when no name is cached. A camera photo returned through onActivityResult is pushed into
 * the page's onPhotoTaken function.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.account.AccountUtil;
import app.support.ApiEndpoints;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

public class UserCenterFragment extends Fragment {
    public static final int REQUEST_NONE = 0;
    public ImageView avatarView;
    public ImageView settingButton;
    public TextView userNameView;
    public WebView webView;
    public TextView modifyView;
    public final int requestCodeSkip = 100;
    public final int requestCodePhoto = 101;
    /**
     * Created in the constructor and kept for the fragment's lifetime; its results go to a
     * ScreenResultCallback with mode 4.
     */
    public final ActivityResultLauncher<Intent> resultLauncher;

    public UserCenterFragment() {
        // Registers for an activity result; this has to happen before the fragment is created.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        ScreenResultCallback resultCallback = new ScreenResultCallback(4, this);
        this.resultLauncher = registerForActivityResult(contract, resultCallback);
    }

    // Activity result: a photo taken with the camera is handed to the page as URL-encoded Base64.
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 100 results are ignored here; the only case handled is code 101 with RESULT_OK.
        if (requestCode == this.requestCodeSkip) {
            return;
        }
        if (requestCode == this.requestCodePhoto && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                // Default Base64 output can hold line breaks and the characters + / =.
                // URL-encoding turns them into % escapes, so the single-quoted JavaScript literal
                // stays intact, and the page must decode it. A missing intent or extra throws, and
                // the exception is only printed.
                this.webView.evaluateJavascript("onPhotoTaken('" + URLEncoder.encode(Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0), "UTF-8") + "')", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.activity_my, viewGroup, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("e1", "onResume");
        // An empty token means signed out: the header asks the user to log in, and the settings
        // button is hidden but still takes up its space.
        if (AccountUtil.getToken(getContext()).isEmpty()) {
            this.userNameView.setText("点击登录");
            this.modifyView.setText("您还没登录呢");
            this.settingButton.setVisibility(View.INVISIBLE);
            return;
        }
        String userName = getContext().getSharedPreferences(ApiEndpoints.prefsName, 0).getString("username", "");
        String avatarKey = getContext().getSharedPreferences(ApiEndpoints.prefsName, 0).getString("avatar_key", "");
        if (userName.isEmpty()) {
            Log.d("e1", "getUserInfo");
            // Runs only when no name is cached; the header shows the generic logged-in label
            // meanwhile.
            new Thread(new UserInfoTask(this, 1)).start();
        }
        this.userNameView.setText(userName.isEmpty() ? "已登录" : userName);
        this.modifyView.setText("");
        this.settingButton.setVisibility(View.VISIBLE);
        // Glide gets either the stored avatar key as a string or, when none is stored, the app
        // icon's resource id.
        Object avatar = avatarKey.isEmpty() ? Integer.valueOf(R.mipmap.icon) : avatarKey;
        Glide.with(getContext()).load(avatar).into(this.avatarView);
    }

    // Binds the views and sets up the WebView once the fragment's view exists.
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.settingButton = view.findViewById(R.id.setting);
        this.userNameView = view.findViewById(R.id.userName);
        this.modifyView = view.findViewById(R.id.userModify);
        this.avatarView = view.findViewById(R.id.useravatar);
        // Both clicks go to the same UserCenterClickListener class: mode 0 for the name, mode 1
        // for the settings button.
        this.userNameView.setOnClickListener(new UserCenterClickListener(this, 0));
        this.settingButton.setOnClickListener(new UserCenterClickListener(this, 1));
        this.webView = view.findViewById(R.id.webview);
        String baseUrl = ApiEndpoints.baseUrl;
        this.webView.loadUrl("https://www.assistant.example/xiaosi/#/more");
        // Remote debugging of WebViews only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache behavior.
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
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        // 2 is View.LAYER_TYPE_HARDWARE, which renders the WebView in a hardware layer.
        this.webView.setLayerType(2, null);
        Context context = getContext();
        JsBridge jsBridge = new JsBridge();
        jsBridge.context = context;
        // Page scripts reach the bridge as window.Android; its context is set just above because
        // every bridge call reads it.
        this.webView.addJavascriptInterface(jsBridge, "Android");
        // The clients get mode 2 and this fragment; VipWebFragment passes mode 1 to the same
        // classes.
        this.webView.setWebViewClient(new FragmentWebViewClient(2, this));
        this.webView.setWebChromeClient(new FragmentWebChromeClient(2, this));
    }
}
