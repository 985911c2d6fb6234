/*
 * Hosts the tab fragments and the wake-word listener. onCreate registers one
 * MainActivityResultHandler for both the login result and tab selection, and shows MainFragment on
 * a fresh start. It starts device registration on a thread when no apiKey is stored, and opens the
 * login when the policy is agreed to but no token exists. onResume starts the wake word once the
 * policy is agreed to and the microphone granted; onPause stops it and onDestroy frees it.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.CustomWakeup;
import ai.norsatix.assistant.voicetools.DispatchRunnable;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import app.account.AccountUtil;
import app.listeners.MainActivityResultHandler;
import app.listeners.MainFragment;
import app.listeners.MainWakeupListener;
import app.support.DocumentUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The main screen: the tab fragments above the bottom navigation (roles, heart rate, user centre,
 * explore). It registers an apiKey when none is stored, opens the login for a result and listens
 * for the wake word once the privacy policy is agreed to.
 */
public class MainActivity extends BasePermissionActivity {
    public ImageView wakeupGif;
    public CustomWakeup wakeup;
    public BottomNavigationView navigationView;
    public MainActivityResultHandler resultHandler;
    public ActivityResultLauncher<Intent> loginLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        wakeupGif = findViewById(R.id.gif_wakeup);
        // One handler serves both the tab selection and the login result.
        resultHandler = new MainActivityResultHandler(this);
        loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultHandler);
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnItemSelectedListener(resultHandler);
        // Only on a fresh start; after recreation the fragment manager restores the shown
        // fragment, and a new one would replace it.
        if (savedInstanceState == null) {
            switchFragment(new MainFragment());
        }
        if (prefsHelper.prefs.getString("apiKey", "").isEmpty()) {
            JSONObject registry = new JSONObject();
            // The registration body carries only the device's unique id, and DispatchRunnable 6
            // sends it off the main thread.
            registry.put("uniqueId", DocumentUtils.getUniqueId(this));
            new Thread(new DispatchRunnable(this, 6, registry)).start();
        }
        // With the policy agreed to earlier, a visitor without a login is asked to log in (the
        // agreement dialog does the same when it is first agreed to).
        if (!isPrivacyPending() && AccountUtil.getToken(this).isEmpty()) {
            loginLauncher.launch(new Intent(this, LoginActivity.class));
        }
    }

    /** Shows the fragment in the container above the navigation, replacing the current one. */
    public final void switchFragment(Fragment fragment) {
        // commit schedules the transaction, so the new fragment shows up shortly after the call,
        // not during it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
    }

    /** Whether the privacy policy still waits to be agreed to. */
    public final boolean isPrivacyPending() {
        // Defaults to true, so a fresh install counts as pending until the flag is stored as
        // false.
        return prefsHelper.prefs.getBoolean("NeedShowPrivacyPolicyDialog", true);
    }

    /** Listens for the wake word; MainWakeupListener opens the voice call on it. */
    public final void startWakeup() {
        // Created once and reused; wakeUpStart runs again on every resume that passes the checks.
        if (wakeup == null) {
            wakeup = new CustomWakeup(this);
        }
        wakeup.wakeUpStart(new MainWakeupListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The microphone is used only after the privacy policy is agreed to (code 1000).
        if (!isPrivacyPending() && !checkAndRequestPermission(R.string.RecordPermissionTips, 1000, Manifest.permission.RECORD_AUDIO, "first_ask_Record", "麦克风权限说明")) {
            startWakeup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the microphone code starts the wake word; after a denial it stays off until a later
        // resume asks again.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startWakeup();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped only while it is listening; the object is kept for the next resume.
        if (wakeup != null && wakeup.isListening()) {
            wakeup.wakeUpStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeup != null) {
            wakeup.wakeUpDestroy();
            // Set to null so a later startWakeup builds a fresh instance instead of reusing a
            // destroyed one.
            wakeup = null;
        }
    }
}
