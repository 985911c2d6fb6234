/*
 * Reacts to a screen launched for a result. The kind fixes both the owner's class and the check
 * made on return, and the ActivityResult itself is read only in the login case.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Results of screens started for a result; the owner is chosen by {@link #kind}: 2 ChatActivity
 * and 5 VoiceAssistantActivity come back from the overlay-permission settings page and minimise
 * to the float window once the permission is granted; 4 UserCenterFragment comes back from the
 * login screen and fetches the user info after a login.
 */
public final class ScreenResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;
    public final Object owner;

    public ScreenResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (kind) {
            case 2:
                ChatActivity chatActivity = (ChatActivity) owner;
                // The result code is not used; the permission itself is queried, so returning
                // without granting it leaves the screen as it is.
                if (Settings.canDrawOverlays(chatActivity)) {
                    chatActivity.minimizeToFloatWindow();
                }
                return;
            case 4:
                // Only a finished login fetches the user info.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                        && result.getData().getBooleanExtra("isLogin", false)) {
                    Log.d("e1", "getUserInfo");
                    // The fetch does network work, so it starts on a new thread; kind 1 is
                    // UserInfoTask's fetch.
                    new Thread(new UserInfoTask((UserCenterFragment) owner, 1)).start();
                }
                return;
            default:
                // Any kind other than 2 and 4 lands here, so the owner must then be a
                // VoiceAssistantActivity.
                VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) owner;
                if (Settings.canDrawOverlays(voiceAssistantActivity)) {
                    voiceAssistantActivity.stopAndFinish();
                }
                return;
        }
    }
}
