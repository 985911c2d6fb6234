/*
 * Base activity for screens that need runtime permissions. On create it either shows the privacy
 * dialog, while the stored flag is still true, or sets up the speech SDK once per process. Each
 * permission request goes through a first-ask, rationale or settings-dialog branch. The
 * requestingPermission flag is shared by every request path: each path that starts a request or
 * dialog sets it, and results clear it. Request history lives in "permission_prefs" as a
 * denied_permissions string set plus one "<permission>_requested" boolean per permission, while
 * first-ask keys sit in the AccountUtil preferences.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import base.BaseActivity;

import app.listeners.BlackTextOnShowListener;
import app.listeners.DismissResetListener;
import app.listeners.SettingsDialogClickListener;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;

import app.dispatch.DispatchHandler;

import app.account.AccountUtil;

import app.support.LocationUpdateListener;
import app.support.DispatchCallback;

import app.assistant.ui.PrivacyPolicyDialog;

import java.util.HashSet;
import java.util.Set;

public abstract class BasePermissionActivity extends BaseActivity {
    public AccountUtil prefsHelper;
    /**
     * Fine location comes first; both are requested together under code 1011, and either one being
     * granted is enough for requestLocationPermissions.
     */
    public static final String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    public AlertDialog permissionDialog;
    /**
     * While true, both request methods return true at once without asking again;
     * onRequestPermissionsResult clears it for any code, and onActivityResult clears it for code
     * 1030.
     */
    public boolean requestingPermission = false;
    public SharedPreferences permissionPrefs;
    /**
     * Static, so it spans every subclass instance in the process: the SDK utility is created by
     * the first activity whose onCreate finds the privacy dialog no longer needed.
     */
    public static boolean sdkInitialized;
    /** The one listener of the location singleton; requesting again with it replaces the request. */
    public static LocationUpdateListener locationListener;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1030) {
            // 标记请求已完成
            this.requestingPermission = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefsHelper = new AccountUtil(this);
        this.permissionPrefs = getSharedPreferences("permission_prefs", MODE_PRIVATE);
        // Defaults to true, so on a fresh install the privacy dialog is shown and the SDK setup
        // below is skipped for this onCreate.
        boolean isNeedShowPrivacyPolicyDialog = this.prefsHelper.prefs.getBoolean("NeedShowPrivacyPolicyDialog", true);
        if (isNeedShowPrivacyPolicyDialog) {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
            dialog.listener = new DispatchHandler(7,this);
            dialog.show();
        }else{
            if(!sdkInitialized){
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("appid").append("=").append("YOUR_APP_ID");
                SpeechUtility.createUtility(this, stringBuilder.toString());
                Setting.setShowLog(false);
                sdkInitialized = true;
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanation shown beside a system request cannot be cancelled, so it is closed here
        // once the answer arrives.
        if (this.permissionDialog != null && this.permissionDialog.isShowing()) {
            this.permissionDialog.dismiss();
        }
        this.requestingPermission = false;
        // Only these four codes update the stored history.
        if (requestCode == 1020 || requestCode == 1010 || requestCode == 1000 || requestCode == 1011) {
            // grantResults runs in parallel with permissions; for a code 1011 answer with fine
            // granted and coarse denied, fine leaves the denied set while coarse joins it and gets
            // its _requested mark.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // A copy: the stored set must not be changed in place, or the edit is not saved.
                    Set<String> deniedPermissions = new HashSet<>(permissionPrefs.getStringSet("denied_permissions", new HashSet<>()));
                    deniedPermissions.remove(permission);
                    permissionPrefs.edit().putStringSet("denied_permissions", deniedPermissions).apply();
                } else {
                    Set<String> deniedPermissions = new HashSet<>(permissionPrefs.getStringSet("denied_permissions", new HashSet<>()));
                    deniedPermissions.add(permission);
                    permissionPrefs.edit().putStringSet("denied_permissions", deniedPermissions).apply();
                    // A denial also marks the permission as requested, so a later check with no
                    // rationale takes the settings-dialog branch.
                    this.permissionPrefs.edit().putBoolean(permission + "_requested", true).apply();
                }
            }
        }
    }

    /**
     * Returns false only when the permission is already granted; true means a request or dialog is
     * running or was just started, so the caller should wait. The branches are tried in order:
     * first ask of this key, then requested before without rationale, then a plain request, then a
     * request whose tip is picked from the title.
     */
    public final boolean checkAndRequestPermission(int explanationRes, int requestCode, String permission, String firstAskKey, String title) {
        if (this.requestingPermission) {
            return true;
        }
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // consumeFirstAsk saves false for the key on first use, so this branch fires once per key
        // and later calls fall through to the history checks.
        if (consumeFirstAsk(firstAskKey)) {
            this.requestingPermission = true;
            this.permissionPrefs.edit().putBoolean(permission + "_requested", true).apply();
            showPermissionExplanation(explanationRes, title);
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return true;
        }
        boolean wasPermissionRequested = wasPermissionRequested(permission);
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        // No rationale after an earlier request is treated as a lasting refusal: the system prompt
        // is skipped and the settings dialog is shown instead.
        if (!shouldShowRationale && wasPermissionRequested) {
            this.requestingPermission = true;
            showPermissionExplanation(explanationRes, title);
            showSettingsDialog(explanationRes, title);
            return true;
        } else if (!isPermissionDenied(permission) || !shouldShowRationale) {
            this.requestingPermission = true;
            this.permissionPrefs.edit().putBoolean(permission + "_requested", true).apply();
            showPermissionExplanation(explanationRes, title);
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return true;
        } else {
            // Only a stored denial with the rationale shown lands here; the _requested mark is not
            // written again because the denial already wrote it.
            this.requestingPermission = true;
            // explanationRes is ignored in this branch; the tip follows the title string, and a
            // title matching none of the three keeps the record tip.
            int explanation = R.string.RecordPermissionTips;
            if (!"麦克风权限说明".equals(title)) {
                if ("相机权限说明".equals(title)) {
                    explanation = R.string.CameraPermissionTips;
                } else if ("定位权限说明".equals(title)) {
                    explanation = R.string.GPSPermissionTips;
                } else if ("相机和麦克风权限说明".equals(title)) {
                    explanation = R.string.CameraAndRecordPermissionTips;
                }
            }
            showPermissionExplanation(explanation, title);
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return true;
        }
    }

    /**
     * The location singleton keeps the application's context, so no activity outlives its screen
     * through it. Later activities reuse that instance and its one listener.
     */
    public final void startLocationUpdates() {
        DispatchCallback dispatcher;
        // 获取或创建定位单例
        synchronized (DispatchCallback.class) {
            if (DispatchCallback.instance == null) {
                DispatchCallback created = new DispatchCallback(0, false);
                created.context = getApplicationContext();
                DispatchCallback.instance = created;
                // The listener is built only together with the instance and wraps it, so both stay
                // paired for the life of the process.
                locationListener = new LocationUpdateListener(created);
            }
            dispatcher = DispatchCallback.instance;
        }
        Context context = dispatcher.context;
        // Only fine location is checked; with coarse alone nothing is requested and the method
        // returns silently.
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            LocationUpdateListener listener = locationListener;
            try {
                DispatchCallback.locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");
                // Both providers report to the same listener at most every 3000 ms with no minimum
                // distance; an exception from the gps request skips the network one.
                DispatchCallback.locationManager.requestLocationUpdates("gps", 3000L, 0.0f, listener);
                DispatchCallback.locationManager.requestLocationUpdates("network", 3000L, 0.0f, listener);
            } catch (SecurityException e) {
                Log.e("h", "Lost location permission: " + e);
            } catch (Exception e2) {
                Log.e("h", "Error requesting location updates: " + e2);
            }
        }
    }

    public final boolean wasPermissionRequested(String permission) {
        return this.permissionPrefs.getBoolean(permission + "_requested", false);
    }

    public final boolean consumeFirstAsk(String firstAskKey) {
        // A missing key reads as true, so the first call for any key returns true, and it then
        // saves false through AccountUtil.save.
        boolean firstAsk = prefsHelper.prefs.getBoolean(firstAskKey, true);
        if (firstAsk) {
            AccountUtil.save(this, firstAskKey, Boolean.FALSE);
            return true;
        }
        return false;
    }

    public final boolean requestLocationPermissions() {
        if (this.requestingPermission) {
            return true;
        }
        if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean isFirstAsk = consumeFirstAsk("first_ask_GPS");
        if (isFirstAsk) {
            this.requestingPermission = true;
            this.permissionPrefs.edit().putBoolean("android.permission.ACCESS_FINE_LOCATION_requested", true).apply();
            this.permissionPrefs.edit().putBoolean("android.permission.ACCESS_COARSE_LOCATION_requested", true).apply();
            showPermissionExplanation(R.string.GPSPermissionTips, "定位权限说明");
            ActivityCompat.requestPermissions(this, locationPermissions, 1011);
            return true;
        }
        boolean wasFineLocationRequested = wasPermissionRequested("android.permission.ACCESS_FINE_LOCATION");
        boolean shouldShowFineLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION");
        boolean shouldShowCoarseLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION");
        // True only when the system would show a rationale for both permissions.
        boolean firstAskGPS = shouldShowFineLocationRationale && shouldShowCoarseLocationRationale;
        // This path returns false, the same value as the granted case, without setting
        // requestingPermission or showing anything.
        if (!firstAskGPS && wasFineLocationRequested) {
            // 已请求过且系统不再显示说明时不再处理
            return false;
        }
        boolean wasFineLocationDenied = isPermissionDenied("android.permission.ACCESS_FINE_LOCATION");
        boolean wasCoarseLocationDenied = isPermissionDenied("android.permission.ACCESS_COARSE_LOCATION");
        // Example: fine was denied earlier and both rationales are true, which gives a request
        // under another title without rewriting the _requested marks; a first-time user with no
        // rationale and no mark goes to the else branch instead.
        boolean shouldShowNonAskAgainLocationExplanation = (wasFineLocationDenied || wasCoarseLocationDenied) && shouldShowFineLocationRationale && shouldShowCoarseLocationRationale;
        if (shouldShowNonAskAgainLocationExplanation) {
            this.requestingPermission = true;
            showPermissionExplanation(R.string.GPSPermissionTips, "允许访问定位");
            ActivityCompat.requestPermissions(this, locationPermissions, 1011);
            return true;
        } else {
            this.requestingPermission = true;
            this.permissionPrefs.edit().putBoolean("android.permission.ACCESS_FINE_LOCATION_requested", true).apply();
            this.permissionPrefs.edit().putBoolean("android.permission.ACCESS_COARSE_LOCATION_requested", true).apply();
            showPermissionExplanation(R.string.GPSPermissionTips, "定位权限说明");
            ActivityCompat.requestPermissions(this, locationPermissions, 1011);
            return true;
        }
    }

    public final boolean isPermissionDenied(String permission) {
        return permissionPrefs.getStringSet("denied_permissions", new HashSet<>()).contains(permission);
    }

    public final void showPermissionExplanation(int explanationRes, String title) {
        // With a dialog already up, the new title and text are dropped rather than replacing the
        // ones shown.
        if (this.permissionDialog != null && this.permissionDialog.isShowing()) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.permission_explanation, null);
        TextView titleTv = dialogView.findViewById(R.id.tv_title);
        titleTv.setText(title);
        TextView explanationTv = dialogView.findViewById(R.id.tv_explanation);
        explanationTv.setText(getString(explanationRes));
        // The new dialog replaces the field so onRequestPermissionsResult can dismiss it; within
        // this class that dismissal is the only way it closes.
        this.permissionDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create();
        Window window = this.permissionDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            // The transparent background lets the inflated layout draw its own shape; y = 60
            // offsets it from the top edge, and dimAmount 0 leaves the screen under it undimmed.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 60;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0f;
            window.setAttributes(params);
        }
        this.permissionDialog.show();
    }

    public final void showSettingsDialog(int explanationRes, String title) {
        // This dialog is not kept in permissionDialog, so onRequestPermissionsResult never
        // dismisses it; it closes through its own buttons.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(getString(explanationRes))
                .setCancelable(false)
                .setPositiveButton("去设置", new SettingsDialogClickListener(this, 0))
                .setNegativeButton("取消", new SettingsDialogClickListener(this, 1))
                .create();
        dialog.setOnShowListener(new BlackTextOnShowListener(dialog));
        dialog.setOnDismissListener(new DismissResetListener(this));
        dialog.show();
    }
}
