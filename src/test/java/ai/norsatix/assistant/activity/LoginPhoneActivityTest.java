/*
 * Tests phone-number login against StubServer. The first test follows the path from the login
 * screen through code sending, the countdown and the result handed back to LoginActivity. The
 * second shows that a bad number is refused with no request sent, and that a wrong code is refused
 * by the server. The countdown runs on the main looper's clock, so it is advanced with idleFor.
 */
package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.account.AccountUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest {

    @Test
    public void theIssuedCodeLogsInStoresTheTokenAndReturnsIsLogin() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btn_phone_login).performClick();
        // The phone login is built from the intent LoginActivity started for a result, so its
        // result can be fed back below.
        Intent phoneLogin = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginPhoneActivity activity = Robolectric.buildActivity(LoginPhoneActivity.class, phoneLogin).setup().get();
        String phone = "13912345678";
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        TextView sendCode = activity.findViewById(R.id.tv_send_code);
        sendCode.performClick();
        // The button is disabled synchronously on click, before the server has replied.
        assertFalse(sendCode.isEnabled());
        // This waits until the server has issued a code for this number. One more second of looper
        // time then brings the countdown to 59.
        until(() -> StubServer.shared().smsCode(phone) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", sendCode.getText().toString());

        ((EditText) activity.findViewById(R.id.et_code)).setText(StubServer.shared().smsCode(phone));
        activity.findViewById(R.id.tv_agree).performClick();
        activity.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the phone screen with RESULT_OK and an isLogin extra.
        until(activity::isFinishing);
        assertTrue(AccountUtil.getToken(activity).startsWith("tk"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isLogin", false));
        // Passing that result back makes LoginActivity finish with isLogin too.
        shadowOf(login).receiveResult(phoneLogin, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogin", false));
        // The countdown keeps running after the screen has finished. Another 60 s restores the
        // button's text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", sendCode.getText().toString());
    }

    @Test
    public void aBadPhoneNumberIsRefusedBeforeAnyRequestAndAWrongCodeByTheServer() throws Exception {
        LoginPhoneActivity activity = Robolectric.setupActivity(LoginPhoneActivity.class);
        String phone = "12912345678";
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        TextView sendCode = activity.findViewById(R.id.tv_send_code);
        // The number is refused locally: a toast, the button still enabled, and no code issued on
        // the server.
        sendCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(sendCode.isEnabled());
        assertNull(StubServer.shared().smsCode(phone));

        ((EditText) activity.findViewById(R.id.et_phone)).setText("13812345678");
        ((EditText) activity.findViewById(R.id.et_code)).setText("000000");
        // The privacy box is ticked directly here, so the login request is sent and reaches the
        // server.
        activity.privacyCheckBox.setChecked(true);
        activity.findViewById(R.id.btn_login).performClick();
        // The server rejects the code, so the screen stays open and no token is stored.
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("", AccountUtil.getToken(activity));
    }
}
