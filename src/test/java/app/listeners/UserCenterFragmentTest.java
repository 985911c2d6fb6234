package app.listeners;

import static org.junit.Assert.assertEquals;
import static ai.norsatix.assistant.Await.until;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.LoginActivity;
import ai.norsatix.assistant.activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.account.AccountUtil;
import app.support.ApiEndpoints;

import com.alibaba.fastjson.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    /** The token the stand-in issues for a phone login with the SMS code it sent. */
    private static String phoneLoginToken(String phone) throws Exception {
        post(ApiEndpoints.smsVerifyCodeUrl, "{\"phoneNumber\":\"" + phone + "\"}");
        String code = StubServer.shared().smsCode(phone);
        return post(ApiEndpoints.phoneLoginUrl, "{\"phoneNumber\":\"" + phone + "\",\"code\":\"" + code + "\"}")
                .getString("data");
    }

    private static JSONObject post(String url, String json) throws Exception {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        try (Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return JSONObject.parseObject(response.body().string());
        }
    }

    @Test
    public void theUserCentreShowsTheUserStoredAfterALogin() throws Exception {
        // With the privacy policy agreed to and no login, the main screen opens the login for a result.
        AccountUtil.save(RuntimeEnvironment.getApplication(), "NeedShowPrivacyPolicyDialog", false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // receiveResult finds the request that started this intent for a result, or throws.
        Intent loginRequest = new Intent(main, LoginActivity.class);
        AccountUtil.save(main, "authorization", phoneLoginToken("13712345678"));
        shadowOf(main).receiveResult(loginRequest, Activity.RESULT_OK, new Intent().putExtra("isLogin", true));
        until(() -> "用户5678".equals(new AccountUtil(main).prefs.getString("username", "")));

        main.navigationView.setSelectedItemId(R.id.navigation_menu4);
        shadowOf(Looper.getMainLooper()).idle();
        UserCenterFragment fragment = (UserCenterFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        assertEquals("用户5678", fragment.userNameView.getText().toString());
        assertEquals(View.VISIBLE, fragment.settingButton.getVisibility());

        JsBridge page = (JsBridge) shadowOf(fragment.webView).getJavascriptInterface("Android");
        assertEquals("1.0", page.getVersionName());
        page.onConfirm(22);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("字号设置成功，应用重启后生效。", ShadowToast.getTextOfLatestToast());
        // The size applies from the next start: 22 over the page's default 16.
        assertEquals(1f, main.getResources().getConfiguration().fontScale, 0f);
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertEquals(22 / 16f, restarted.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void theSettingsSheetLogsOutAndTheNameLogsInAgain() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AccountUtil.save(main, "authorization", phoneLoginToken("13612341111"));
        main.navigationView.setSelectedItemId(R.id.navigation_menu4);
        shadowOf(Looper.getMainLooper()).idle();
        UserCenterFragment fragment = (UserCenterFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        until(() -> "用户1111".equals(fragment.userNameView.getText().toString()));

        fragment.settingButton.performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick(); // "退出登录"
        until(() -> "点击登录".equals(fragment.userNameView.getText().toString()));
        assertEquals("", AccountUtil.getToken(main));
        assertEquals("您还没登录呢", fragment.modifyView.getText().toString());

        fragment.userNameView.performClick();
        Intent loginRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), loginRequest.getComponent().getClassName());
        AccountUtil.save(main, "authorization", phoneLoginToken("13512342222"));
        shadowOf(main).receiveResult(loginRequest, Activity.RESULT_OK, new Intent().putExtra("isLogin", true));
        until(() -> "用户2222".equals(fragment.userNameView.getText().toString())
                && "13512342222".equals(new AccountUtil(main).prefs.getString("phone", "")));
    }

    @Test
    @Config(shadows = WebDebuggingSwitch.class)
    public void theUserCentrePageIsOpenToRemoteDebuggingOnlyInADebuggableBuild() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        WebDebuggingSwitch.enabled = null;
        main.navigationView.setSelectedItemId(R.id.navigation_menu4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, WebDebuggingSwitch.enabled);
    }
}
