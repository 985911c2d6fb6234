/*
 * Dispatches broadcasts to one of several targets chosen by the type given at construction. Types
 * 0 and 1 are a ChatActivity and a ChatCameraActivity, which route audio when a headset is plugged
 * or unplugged. Type 2 is a VoiceAssistantActivity, which hands recording to VoiceAssistantService
 * when the screen locks and takes it back on unlock. Any other value is a Stoppable that is simply
 * stopped. The receiver holds no state beyond its two final fields, so target must be of the class
 * that matches type, or the cast in onReceive throws ClassCastException.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.service.VoiceAssistantService;
import ai.norsatix.assistant.voicetools.CustomRecorder;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.broadcast.Stoppable;
import app.support.DocumentUtils;

import java.util.ArrayList;

public final class ActivityEventReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive and must agree with the runtime class of target.
     */
    public final int type;
    /**
     * Cast in onReceive to ChatActivity, ChatCameraActivity, VoiceAssistantActivity or Stoppable,
     * according to type.
     */
    public final Object target;

    public ActivityEventReceiver(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * For types 0 to 2, only the actions tested below do anything and any other action returns
     * with no effect; the default branch reacts to every broadcast whatever its action.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        int type = this.type;
        switch (type) {
            case 0:
                ChatActivity chatActivity = (ChatActivity) target;
                String action = intent.getAction();
                if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                    // The headset plug broadcast carries state 0 for unplugged and 1 for plugged;
                    // -1 is the fallback when the extra is absent, and it falls into the
                    // unknown-state branch.
                    int intExtra = intent.getIntExtra("state", -1);
                    if (intExtra == 0) {
                        Log.d("ChatActivity", "耳机已拔出");
                        // On unplug, audio moves to the loudspeaker: the AudioManager is put in
                        // communication mode and speakerphone is enabled.
                        AudioManager audioManager = (AudioManager) chatActivity.getSystemService("audio");
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setSpeakerphoneOn(true);
                        Log.d("ChatActivity", "已切换到扬声器模式");
                        return;
                    } else if (intExtra == 1) {
                        Log.d("ChatActivity", "耳机已插入");
                        // Plugging in hands routing to the activity's own earpiece switch.
                        chatActivity.switchToEarpieceMode();
                        return;
                    } else {
                        Log.w("ChatActivity", "未知耳机状态");
                        return;
                    }
                }
                return;
            case 1:
                ChatCameraActivity chatCameraActivity = (ChatCameraActivity) target;
                String action2 = intent.getAction();
                // Same handling as case 0, except that the plug-in path calls switchToEarpiece on
                // the camera activity.
                if (action2.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                    int intExtra2 = intent.getIntExtra("state", -1);
                    if (intExtra2 == 0) {
                        Log.d("ChatCameraActivity", "耳机已拔出");
                        AudioManager audioManager2 = (AudioManager) chatCameraActivity.getSystemService("audio");
                        audioManager2.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager2.setSpeakerphoneOn(true);
                        Log.d("ChatCameraActivity", "已切换到扬声器模式");
                        return;
                    } else if (intExtra2 == 1) {
                        Log.d("ChatCameraActivity", "耳机已插入");
                        chatCameraActivity.switchToEarpiece();
                        return;
                    } else {
                        Log.w("ChatCameraActivity", "未知耳机状态");
                        return;
                    }
                }
                return;
            case 2:
                VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) target;
                // Screen off: stop live capture and speech output in the activity, check the
                // needed permissions, then hand recording over to VoiceAssistantService.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    Log.d("VoiceAssistantActivity", "锁屏 ACTION_SCREEN_OFF 启动锁屏电话服务");
                    CustomRecorder customRecorder = voiceAssistantActivity.recorder;
                    // cancel is called only when a recorder exists and is listening, so a lock
                    // with no active session skips it.
                    if (customRecorder != null && customRecorder.isListening()) {
                        customRecorder.cancel();
                    }
                    voiceAssistantActivity.stopAsrAnimation();
                    Log.i("VoiceAssistantActivity", "stopRecording");
                    voiceAssistantActivity.stopTts();
                    int sdkInt = Build.VERSION.SDK_INT;
                    // If do-not-disturb policy access is missing, the settings page is opened and
                    // a toast is shown, but execution still continues to the permission checks
                    // below.
                    if (!voiceAssistantActivity.getSystemService(NotificationManager.class).isNotificationPolicyAccessGranted()) {
                        voiceAssistantActivity.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
                        DocumentUtils.showToast(voiceAssistantActivity, "请开启锁屏通知权限");
                    }
                    ArrayList arrayList = new ArrayList();
                    // checkSelfPermission returns 0 (PERMISSION_GRANTED) when a permission is
                    // held, so nonzero means missing. The microphone foreground-service permission
                    // is checked from API 29 and notification posting from API 33; on API 30, for
                    // example, only the first is considered.
                    if (sdkInt >= 29 && ContextCompat.checkSelfPermission(voiceAssistantActivity, "android.permission.FOREGROUND_SERVICE_MICROPHONE") != 0) {
                        arrayList.add("android.permission.FOREGROUND_SERVICE_MICROPHONE");
                    }
                    if (sdkInt >= 33 && ContextCompat.checkSelfPermission(voiceAssistantActivity, "android.permission.POST_NOTIFICATIONS") != 0) {
                        arrayList.add("android.permission.POST_NOTIFICATIONS");
                    }
                    if (!arrayList.isEmpty()) {
                        // Missing permissions are requested in one batch under request code 1001.
                        // The result arrives asynchronously in the activity, so the code below
                        // runs without waiting for it.
                        ActivityCompat.requestPermissions(voiceAssistantActivity, (String[]) arrayList.toArray(new String[0]), 1001);
                    }
                    // Policy access is checked again here. Without it the user is sent to settings
                    // once more; with it the service is started in the foreground, and a failure
                    // there is only logged.
                    if (!((NotificationManager) voiceAssistantActivity.getSystemService("notification")).isNotificationPolicyAccessGranted()) {
                        voiceAssistantActivity.startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
                        DocumentUtils.showToast(voiceAssistantActivity, "请允许应用绕过勿扰模式");
                    } else {
                        Intent intent2 = new Intent(voiceAssistantActivity, VoiceAssistantService.class);
                        intent2.setAction("ACTION_START_RECORDING");
                        try {
                            voiceAssistantActivity.startForegroundService(intent2);
                        } catch (Exception e) {
                            Log.e("VoiceAssistantActivity", "启动锁屏电话服务失败", e);
                        }
                    }
                    // Whatever happened above, the service also receives the start-recording
                    // action through startService.
                    Intent intent3 = new Intent(voiceAssistantActivity, VoiceAssistantService.class);
                    intent3.setAction("ACTION_START_RECORDING");
                    voiceAssistantActivity.startService(intent3);
                    return;
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Log.d("VoiceAssistantActivity", "屏幕解锁 停止服务录音");
                    Intent intent4 = new Intent(voiceAssistantActivity, VoiceAssistantService.class);
                    intent4.setAction("ACTION_STOP_SERVICE");
                    voiceAssistantActivity.startService(intent4);
                    if (voiceAssistantActivity.recordEnabled) {
                        voiceAssistantActivity.startRecording();
                        return;
                    }
                    return;
                } else if ("ACTION_SERVICE_HANG_UP".equals(intent.getAction())) {
                    Log.d("VoiceAssistantActivity", "收到挂断广播，关闭Activity");
                    if (voiceAssistantActivity.isFinishing() || voiceAssistantActivity.isDestroyed()) {
                        return;
                    }
                    voiceAssistantActivity.finish();
                    return;
                } else {
                    return;
                }
            // Any other type treats target as a Stoppable and stops it on every broadcast it
            // receives.
            default:
                ((Stoppable) target).stop();
                return;
        }
    }
}
