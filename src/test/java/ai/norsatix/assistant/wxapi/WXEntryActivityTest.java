package ai.norsatix.assistant.wxapi;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.LoginActivity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.account.AccountUtil;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent the WeChat app sends back after the user allowed the login: an auth code. */
    private static Intent wechatAuthReply(String code) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        shadowOf(app).clearNextStartedActivities();
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aWeChatReplyLogsIn() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        activity.findViewById(R.id.btn_wechat_login).performClick();
        Dialog policy = ShadowDialog.getLatestDialog();
        policy.findViewById(R.id.btn_agree).performClick();
        assertTrue(activity.privacyCheckBox.isChecked());

        Intent reply = wechatAuthReply("wxcode-" + System.nanoTime());
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        until(entry::isFinishing);
        assertTrue(AccountUtil.getToken(entry).startsWith("tk"));

        login.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isLogin", false));
    }

    @Test
    public void aRefusedWeChatCodeClosesWithoutReportingALogin() throws Exception {
        String code = "wxcode-" + System.nanoTime();
        WXEntryActivity first = Robolectric.buildActivity(WXEntryActivity.class, wechatAuthReply(code)).setup().get();
        until(first::isFinishing);
        AccountUtil.save(first, "authorization", "");

        // The stand-in takes each code once; the second exchange answers code 400.
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class, wechatAuthReply(code)).setup().get();
        until(again::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信授权码无效或已使用", ShadowToast.getTextOfLatestToast());
        assertEquals("", AccountUtil.getToken(again));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
