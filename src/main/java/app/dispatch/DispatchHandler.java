/*
 * Gathers many unrelated callbacks into one class: each instance keeps a kind and a target object,
 * and each callback casts target to the type it needs, so an instance may only be registered where
 * its target fits that callback. Constructors taking camera, session or text arguments build the
 * target themselves and fix the kind; kind then chooses the branch in getConfig and both OkHttp
 * callbacks. getInstance keeps one lazily created, process-wide instance whose target is a
 * SharedPreferences file, as removePreference expects. Callbacks run on the caller's thread; for
 * kind 9 onResponse hands the parsed data to the UI thread through DispatchRunnable.
 */
package app.dispatch;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.BasePermissionActivity;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.LoginActivity;
import ai.norsatix.assistant.activity.LoginPhoneActivity;
import ai.norsatix.assistant.activity.MainActivity;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.recoder.OnRecoderViewListener;
import ai.norsatix.assistant.voicetools.CustomWakeup;
import ai.norsatix.assistant.voicetools.DispatchRunnable;
import ai.norsatix.assistant.wxapi.WXEntryActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Range;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.arch.core.util.Function;
import androidx.emoji2.viewsintegration.EmojiEditTextHelper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;

import app.account.AccountUtil;
import app.assistant.ui.MenuEntry;
import app.assistant.ui.PrivacyPolicyCallback;
import app.listeners.ApiCallback;
import app.listeners.ExploreFragment;
import app.listeners.HeartRateHost;
import app.listeners.MainActivityResultHandler;
import app.listeners.MainFragment;
import app.listeners.UserCenterFragment;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.support.DocumentUtils;
import app.support.DispatchCallback;

import camera.compat.CharacteristicsCompat;
import camera.compat.DeviceCompatApi28;
import camera.compat.DeviceCompatBase;
import camera.compat.DeviceCompatParams;
import camera.compat.SessionCompatApi28;
import camera.compat.SessionCompatBase;
import camera.compat.SessionCompatParams;
import camera.config.CameraConfigSource;
import camera.config.ConfigProvider;
import camera.config.OptionBundle;
import camera.config.OptionSet;
import camera.config.SyncHolder;
import camera.futures.AsyncTransform;
import camera.futures.FutureUtils;
import camera.futures.ResultCallback;
import camera.quirks.CameraQuirk;
import camera.quirks.DeviceQuirks;
import camera.session.SessionController;
import camera.session.SessionRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.common.util.concurrent.ListenableFuture;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.msc.util.FileUtil;
import com.iflytek.cloud.msc.util.log.DebugLog;

import io.noties.markwon.SpanFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DispatchHandler implements Observer, ProfileInstaller.DiagnosticsCallback, PrivacyPolicyCallback,
        Callback, OnRecoderViewListener, ResultCallback, ConfigProvider, CameraConfigSource,
        NavigationBarView.OnItemSelectedListener, CustomWakeup.WakeupListener,
        AsyncTransform {

    /**
     * Volatile so the unlocked null check in getInstance sees a fully built handler published by
     * another thread.
     */
    public static volatile DispatchHandler instance;
    // Selects which callback behaviour this instance provides.
    public final int kind;
    /**
     * Set by the constructors and cast by every callback; a callback invoked on an instance built
     * for another purpose throws ClassCastException, or NullPointerException when target is null.
     */
    public Object target;

    /**
     * Generic constructor for callers that already hold the target; kind must match the callbacks
     * the instance is registered for.
     */
    public DispatchHandler(int i, Object value) {
        kind = i;
        target = value;
    }

    private void onCaptureCompleted(TotalCaptureResult totalcaptureresult)
    {
    }

    private void onCapturePartial(TotalCaptureResult totalcaptureresult)
    {
    }

    private void onCallFailed(Call call, IOException ioexception)
    {
    }

    private void onStart()
    {
    }

    private void onStop()
    {
    }

    /**
     * Returns the shared handler, creating it on the first call with a non-null context; with a
     * null context and no instance yet it returns null.
     */
    public static DispatchHandler getInstance(Context context)
    {
        // The unlocked check skips the lock once the instance exists; the inner check stops two
        // racing threads from both creating one.
        if (instance == null && context != null)
        {
            synchronized (DispatchHandler.class)
            {
                if (instance == null)
                {
                    // Built through the (int, boolean) constructor, so kind is 0 and target is
                    // filled in only on the next line.
                    DispatchHandler handler = new DispatchHandler(0, false);
                    handler.target = null;
                    // Mode 0 is Context.MODE_PRIVATE.
                    handler.target = context.getSharedPreferences("com.iflytek.msc", 0);
                    instance = handler;
                }
                // These run inside the lock for every thread that saw no instance, including one
                // that lost the race, not only the thread that created it.
                FileUtil.getUserPath(context);
                ContextInitializer.initialize(context);
            }
        }
        return instance;
    }

    /**
     * Target must be a MessageActivity. The current title is compared with two fixed titles: the
     * first adds a report menu item, the second a nutrition item, each followed by a scroll to the
     * end; any other title does nothing.
     */
    @Override
    public void onFirstMenuClick()
    {
        MessageActivity messageactivity = (MessageActivity)target;
        Log.i("MessageActivity", messageactivity.titleView.getText() + " onInputMenu1Click");
        if(messageactivity.titleView.getText().equals("\u5065\u5EB7\u4E13\u5BB6"))
        {
            messageactivity.adapter.addReportMenuItem();
            messageactivity.scrollToBottom();
            return;
        }
        if(messageactivity.titleView.getText().equals("\u8425\u517B\u7F8E\u98DF\u4E13\u5BB6"))
        {
            messageactivity.adapter.addNutritionMenuItem();
            messageactivity.scrollToBottom();
        }
    }

    /**
     * Same title test as onFirstMenuClick, but each match starts an asynchronous GET whose
     * response is handled by the callback passed in (DispatchCallback kind 5 or ApiCallback with
     * 1), so this method changes nothing on screen.
     */
    @Override
    public void onSecondMenuClick()
    {
        MessageActivity messageactivity = (MessageActivity)target;
        Log.i("MessageActivity", messageactivity.titleView.getText() + " onInputMenu2Click");
        if(messageactivity.titleView.getText().equals("\u5065\u5EB7\u4E13\u5BB6"))
        {
            Log.i("MessageActivity", "\u5065\u5EB7\u5EFA\u8BAE");
            HttpUtil.getInstance();
            HttpUtil.getAsync(messageactivity, ApiEndpoints.hotSearchUrl, new DispatchCallback(5, messageactivity));
            return;
        }
        if(messageactivity.titleView.getText().equals("\u8425\u517B\u7F8E\u98DF\u4E13\u5BB6"))
        {
            Log.i("MessageActivity", "\u5403\u4EC0\u4E48\u597D");
            HttpUtil.getInstance();
            HttpUtil.getAsync(messageactivity, ApiEndpoints.dietQuestionUrl, new ApiCallback(messageactivity, 1));
        }
    }

    /**
     * Kind 18: CustomWakeupService (target) heard its keyword. As on the main screen
     * (MainWakeupRunnable), it opens the voice call with XIAOSI, or LoginActivity when nobody is
     * logged in. It runs on the service's recording thread.
     */
    @Override
    public void onKeywordDetected(String keyword)
    {
        Context context = (Context)target;
        Log.i("CustomWakeupService", "wakeup keyword: " + keyword);
        Intent intent;
        // An empty token counts as logged out.
        if(AccountUtil.getToken(context).isEmpty())
        {
            intent = new Intent(context, LoginActivity.class);
        } else
        {
            intent = new Intent(context, ChatActivity.class);
            // SINGLE_TOP reuses a ChatActivity already at the top of the stack instead of stacking
            // a second one.
            intent.putExtra("selected_role", MenuEntry.XIAOSI.assistantId);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        // A service has no task of its own, so the screen opens in a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Kind 18: the keyword spotting failed; it is only logged.
     */
    @Override
    public void onError(String error)
    {
        Log.e("CustomWakeupService", "wakeup error: " + error);
    }

    /**
     * Wraps the synchronous result of the Function held in target in an already completed future;
     * an exception thrown by that function reaches the caller directly, since it is thrown before
     * any future exists.
     */
    @Override
    public ListenableFuture apply(Object input)
    {
        return FutureUtils.immediateFuture(((Function)target).apply(input));
    }

    /**
     * Kind 23 hands out the OptionSet it was built with; every other kind answers with
     * OptionBundle.EMPTY, never null.
     */
    @Override
    public OptionSet getConfig()
    {
        switch(kind) {
            case 23:
                return (OptionSet)target;
            default:
                return OptionBundle.EMPTY;
        }
    }

    /**
     * Target is a SessionController whose close failed. It finishes closing itself, then finishes
     * closing every session listed before it in the registry snapshot, stopping when it meets
     * itself; later sessions are left alone. For a snapshot [A, B, C] with target B, B and A are
     * closed and C is not. If target is missing from the snapshot, every listed session is closed.
     */
    @Override
    public void onFailure(Throwable throwable)
    {
        SessionController lifecyclecontroller = (SessionController)target;
        lifecyclecontroller.finishClose();
        SessionRegistry registry = lifecyclecontroller.registry;
        ArrayList sessions = registry.getSessionsSnapshot();
        int size = sessions.size();
        int index = 0;
        while (index < size) {
            Object session = sessions.get(index);
            index++;
            SessionController other = (SessionController)session;
            if (other == lifecyclecontroller) {
                break;
            }
            other.finishClose();
        }
        // The removal takes registry.lock, and sessionSet must be a LinkedHashSet for the cast to
        // hold.
        synchronized (registry.lock) {
            ((LinkedHashSet)registry.sessionSet).remove(lifecyclecontroller);
            return;
        }
    }

    /**
     * Nothing is done with the value; the cast to Void throws ClassCastException for any non-null
     * argument, so only null passes.
     */
    @Override
    public void onSuccess(Object value)
    {
        Void result = (Void)value;
    }

    /**
     * Target must be a BasePermissionActivity. The NeedShowPrivacyPolicyDialog flag is stored as
     * true and written synchronously by commit() before finish() closes the activity.
     */
    @Override
    public void onDisagree()
    {
        BasePermissionActivity basepermissionactivity = (BasePermissionActivity)target;
        DocumentUtils.showToast(basepermissionactivity, basepermissionactivity.getString(R.string.privacy_disagreed));
        ((SharedPreferences.Editor)basepermissionactivity.prefsHelper.editor).putBoolean("NeedShowPrivacyPolicyDialog", true).commit();
        basepermissionactivity.finish();
    }

    /**
     * Kinds 8 and 9 only print the stack trace, every other kind drops the error; none shows
     * anything to the user or finishes the screen.
     */
    @Override
    public void onFailure(Call call, IOException ioexception)
    {
        switch(kind) {
            case 8:
                ioexception.printStackTrace();
                return;
            case 9:
                ioexception.printStackTrace();
                return;
            default:
                return;
        }
    }

    /**
     * When response.isSuccessful() is false nothing happens, and the screen stays open.
     */
    @Override
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case 8: {
                // Kind 8: phone login from LoginPhoneActivity.
                LoginPhoneActivity loginphoneactivity = (LoginPhoneActivity) target;
                if(response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is parsed straight from this
                        // single string() call; the reply must carry a numeric code field for
                        // intValue() below.
                        JSONObject jsonobject = JSON.parseObject(response.body().string());
                        Log.d("LoginPhoneActivity", "login response code=" + jsonobject.getInteger("code"));
                        if(jsonobject.getInteger("code").intValue() == 200) {
                            // On code 200 the data string is stored as the authorization token,
                            // and the typed phone number beside it.
                            AccountUtil.save(loginphoneactivity, "authorization", jsonobject.getString("data"));
                            AccountUtil.save(loginphoneactivity, "phone", loginphoneactivity.phoneEditText.getText().toString());
                            Intent intent1 = new Intent();
                            intent1.putExtra("isLogin", true);
                            // The caller reads isLogin from the extras.
                            loginphoneactivity.setResult(Activity.RESULT_OK, intent1);
                            loginphoneactivity.finish();
                        } else {
                            // Any other code shows the server's message and the screen stays open.
                            DocumentUtils.showToast(loginphoneactivity, jsonobject.getString("message"));
                        }
                    } catch (IOException ioexception) {
                        // A failed body read is only logged.
                        ioexception.printStackTrace();
                    }
                }
                return;
            }

            case 9: {
                // Kind 9: user profile request from UserCenterFragment.
                UserCenterFragment usercenterfragment = (UserCenterFragment) target;
                if(response.isSuccessful()) {
                    try {
                        JSONObject jsonobject1 = JSON.parseObject(response.body().string());
                        if(jsonobject1.getInteger("code").intValue() == 200) {
                            JSONObject jsonobject2 = jsonobject1.getJSONObject("data");
                            // The data object goes to a DispatchRunnable of kind 8 on the UI
                            // thread; requireActivity() throws IllegalStateException if the
                            // fragment was detached before the response arrived.
                            usercenterfragment.requireActivity().runOnUiThread(new DispatchRunnable(this, 8, jsonobject2));
                        } else {
                            // getContext() is null once the fragment is detached.
                            DocumentUtils.showToast(usercenterfragment.getContext(), jsonobject1.getString("message"));
                        }
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                    }
                }
                return;
            }

            default: {
                // Any other kind: login result for WXEntryActivity.
                Activity activity = (WXEntryActivity) target;
                if(response.isSuccessful()) {
                    try {
                        JSONObject jsonobject3 = JSON.parseObject(response.body().string());
                        Log.d("LoginActivity", "login wx response code=" + jsonobject3.getInteger("code"));
                        if(jsonobject3.getInteger("code").intValue() == 200) {
                            // Only the token is stored on this path; no phone number is saved.
                            AccountUtil.save(activity, "authorization", jsonobject3.getString("data"));
                            Intent intent2 = new Intent();
                            intent2.putExtra("isLogin", true);
                            activity.setResult(Activity.RESULT_OK, intent2);
                        } else {
                            // setResult is skipped here, so the caller gets the activity's default
                            // result, RESULT_CANCELED unless set earlier.
                            DocumentUtils.showToast(activity, jsonobject3.getString("message"));
                        }
                        // Closes either way; only a login with a token reports isLogin.
                        activity.finish();
                    } catch (IOException ioexception) {
                        ioexception.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    /**
     * Logs the one diagnostic this callback names; the others are ignored.
     */
    @Override
    public void onDiagnosticReceived(int code, Object data)
    {
        if(code == ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED)
            onProfileCompressed();
    }

    public void onProfileCompressed()
    {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Mirrors onDisagree: the same flag is stored as false, and the activity stays open.
     */
    @Override
    public void onAgree()
    {
        BasePermissionActivity basepermissionactivity = (BasePermissionActivity)target;
        DocumentUtils.showToast(basepermissionactivity, basepermissionactivity.getString(R.string.privacy_agreed));
        ((SharedPreferences.Editor)basepermissionactivity.prefsHelper.editor).putBoolean("NeedShowPrivacyPolicyDialog", false).commit();
        // sdkInitialized is static, so the speech SDK is set up once per process however many
        // activities reach this point.
        if(!BasePermissionActivity.sdkInitialized)
        {
            SpeechUtility.createUtility(basepermissionactivity, "appid=YOUR_APP_ID");
            // Turns off the SDK's log output.
            Setting.setShowLog(false);
            BasePermissionActivity.sdkInitialized = true;
        }
        // Without a saved token LoginActivity opens on top of this activity, which is not
        // finished.
        if(AccountUtil.getToken(basepermissionactivity).isEmpty())
            basepermissionactivity.startActivity(new Intent(basepermissionactivity, LoginActivity.class));
    }

    /**
     * Maps the ProfileInstaller result code to its constant name, logs it, then passes the code on
     * to the ProfileInstallReceiver held in target. Code 9 and any unlisted code map to an empty
     * name. Code 7, for example, becomes RESULT_IO_EXCEPTION logged as an error with data as the
     * cause, while code 1 becomes a debug line.
     */
    @Override
    public void onResultReceived(int code, Object data)
    {
        String name;
        switch(code)
        {
        case 1:
            name = "RESULT_INSTALL_SUCCESS";
            break;

        case 2:
            name = "RESULT_ALREADY_INSTALLED";
            break;

        case 3:
            name = "RESULT_UNSUPPORTED_ART_VERSION";
            break;

        case 4:
            name = "RESULT_NOT_WRITABLE";
            break;

        case 5:
            name = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
            break;

        case 6:
            name = "RESULT_BASELINE_PROFILE_NOT_FOUND";
            break;

        case 7:
            name = "RESULT_IO_EXCEPTION";
            break;

        case 8:
            name = "RESULT_PARSE_EXCEPTION";
            break;

        case 10:
            name = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
            break;

        case 11:
            name = "RESULT_DELETE_SKIP_FILE_SUCCESS";
            break;

        default:
            name = "";
            break;
        }
        // This switch only picks the log level; the name was fixed by the first one.
        switch(code) {
            default:
                Log.d("ProfileInstaller", name);
                break;
            // These three codes are logged as errors with data as the cause, so data must be a
            // Throwable or null here.
            case 6:
            case 7:
            case 8:
                Log.e("ProfileInstaller", name, (Throwable)data);
                break;
        }
        ((ProfileInstallReceiver)target).setResultCode(code);
    }

    /**
     * Bottom navigation of MainActivity (target), kind 19 from MainActivityResultHandler. Returns true, showing the item as selected,
     * whenever a tab is handled. Only an unknown item id returns false, and then without
     * switching.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuitem)
    {
        MainActivity activity = (MainActivity)target;
        // A null target skips all work yet still returns true.
        if(activity != null)
        {
            int itemId = menuitem.getItemId();
            // Reads the fragment now in the container so that tapping the tab already shown does
            // nothing.
            Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            // Replaces the fragment unless the one shown already has the type of the tapped tab.
            // Example: with a MainFragment shown, navigation_menu1 keeps it and returns true,
            // while navigation_menu4 builds a new UserCenterFragment; an id outside the four tabs
            // always reaches the final else below.
            if(current == null || (itemId != R.id.navigation_menu1 || !(current instanceof MainFragment))
                    && (itemId != R.id.navigation_menu2 || !(current instanceof HeartRateHost))
                    && (itemId != R.id.navigation_menu4 || !(current instanceof UserCenterFragment))
                    && (itemId != R.id.navigation_menu5 || !(current instanceof ExploreFragment)))
            {
                // A new fragment instance is built on every switch.
                Fragment next;
                if(itemId == R.id.navigation_menu1)
                {
                    next = new MainFragment();
                } else
                if(itemId == R.id.navigation_menu2)
                {
                    next = new HeartRateHost();
                } else
                if(itemId == R.id.navigation_menu4)
                {
                    next = new UserCenterFragment();
                } else
                if(itemId == R.id.navigation_menu5)
                {
                    next = new ExploreFragment();
                } else
                {
                    next = null;
                }
                if(next == null)
                    return false;
                activity.switchFragment(next);
            }
        }
        return true;
    }

    /**
     * Observes the dialog fragment's view lifecycle owner. When an owner arrives and the fragment
     * shows as a dialog, its view becomes the dialog's content; a null owner, a non-dialog
     * fragment or a missing dialog leaves everything as it is.
     */
    @Override
    public void onChanged(Object value)
    {
        LifecycleOwner owner = (LifecycleOwner)value;
        DialogFragment dialogfragment = (DialogFragment)target;
        if(owner != null && dialogfragment.getShowsDialog())
        {
            // requireView() throws IllegalStateException if the view is not created yet.
            View view = dialogfragment.requireView();
            if(view.getParent() != null)
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            if(dialogfragment.getDialog() != null)
            {
                // Level 3 is Log.DEBUG.
                if(Log.isLoggable("FragmentManager", 3))
                    Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + dialogfragment.getDialog());
                dialogfragment.getDialog().setContentView(view);
                return;
            }
        }
    }

    /**
     * Removes one key from the SharedPreferences in target, as set up by getInstance; commit()
     * writes synchronously. Any exception, including a ClassCastException from a different target,
     * is logged through DebugLog and never thrown.
     */
    public void removePreference(String s)
    {
        try
        {
            ((SharedPreferences)target).edit().remove(s).commit();
            return;
        }
        catch(Exception exception)
        {
            DebugLog.LogE("remove data from preference has exception:" + exception.getMessage());
            return;
        }
    }

    /**
     * Target must be a Map keyed by class; an absent type returns null and a value of another type
     * throws ClassCastException.
     */
    public SpanFactory getService(Class type)
    {
        return (SpanFactory)((Map)target).get(type);
    }

    /**
     * Leaves target null; getInstance fills it after construction.
     */
    public DispatchHandler(int i, boolean flag)
    {
        kind = i;
    }

    /**
     * Kind 11: target is the zoom ratio range read under CONTROL_ZOOM_RATIO_RANGE, a key that
     * exists from API level 30.
     */
    public DispatchHandler(CharacteristicsCompat characteristics) {
        kind = 11;
        target = (Range)characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
    }

    /**
     * Kind 26 gets a SyncHolder around a fresh lock object; any other kind takes the CameraQuirk
     * entry looked up by class in DeviceQuirks.QUIRKS.
     */
    public DispatchHandler(int i)
    {
        kind = i;
        switch(i) {
            case 26:
            {
                Object lock = new Object();
                target = new SyncHolder(lock);
                return;
            }
            default:
            {
                CameraQuirk quirk = (CameraQuirk)DeviceQuirks.QUIRKS.get(CameraQuirk.class);
                target = quirk;
                return;
            }
        }
    }

    /**
     * Kind 16: on API 28 and later the session wrapper gets no parameters and the handler is not
     * passed; below 28 the handler travels in SessionCompatParams.
     */
    public DispatchHandler(CameraCaptureSession cameracapturesession, Handler handler) {
        kind = 16;
        if(Build.VERSION.SDK_INT >= 28)
            target = new SessionCompatApi28(cameracapturesession, null);
        else
            target = new SessionCompatBase(cameracapturesession, new SessionCompatParams(handler));
    }

    /**
     * Kind 17: same API 28 split as the session constructor.
     */
    public DispatchHandler(CameraDevice cameradevice, Handler handler) {
        kind = 17;
        if(Build.VERSION.SDK_INT >= 28)
        {
            // Only the API 28 path rejects a null device at once; the older path passes it on.
            Objects.requireNonNull(cameradevice);
            target = new DeviceCompatApi28(cameradevice, null);
        } else
        {
            target = new DeviceCompatBase(cameradevice, new DeviceCompatParams(handler));
        }
    }

    /**
     * Kind 15: target is an EmojiEditTextHelper bound to the given field.
     */
    public DispatchHandler(EditText edittext) {
        kind = 15;
        target = new EmojiEditTextHelper(edittext);
    }
}
