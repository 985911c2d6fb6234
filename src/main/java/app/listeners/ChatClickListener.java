package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * type selects the button: 0 closes, 1 toggles the mic, 2 posts TaskRunnable type 11, 3 stops
 * playback and resumes recording, and anything else minimizes to the float window.
 */
public final class ChatClickListener implements View.OnClickListener {
    public final int type;
    public final ChatActivity activity;

    public ChatClickListener(ChatActivity chatActivity, int i) {
        this.type = i;
        this.activity = chatActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        ChatActivity chatActivity = this.activity;
        switch (i) {
            case 0:
                chatActivity.finish();
                return;
            case 1:
                // recordingEnabled flips together with recording itself, and the mic icon mirrors
                // the new state.
                if (!chatActivity.recordingEnabled) {
                    chatActivity.recordingEnabled = true;
                    chatActivity.startRecording();
                    chatActivity.micButton.setImageResource(R.mipmap.s);
                    return;
                }
                chatActivity.stopRecording();
                chatActivity.recordingEnabled = false;
                chatActivity.micButton.setImageResource(R.mipmap.n);
                return;
            case 2:
                TaskRunnable task = new TaskRunnable(11, this);
                chatActivity.runOnUiThread(task);
                return;
            case 3:
                chatActivity.stopPlayback();
                // Recording resumes after playback only if the mic was left on.
                if (chatActivity.recordingEnabled) {
                    chatActivity.startRecording();
                    chatActivity.runOnUiThread(new ChatActionRunnable(chatActivity, 2));
                    return;
                }
                return;
            default:
                // Minimizing needs the record permission (code 1000) first, then overlay
                // permission. Without overlay permission, this package's settings page opens via
                // resultLauncher and the click ends.
                if (chatActivity.checkAndRequestPermission(R.string.RecordPermissionTips, 1000, "android.permission.RECORD_AUDIO", "first_ask_Record", "麦克风权限说明")) {
                    return;
                } else if (!Settings.canDrawOverlays(chatActivity)) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + chatActivity.getPackageName()));
                    chatActivity.resultLauncher.launch(intent);
                    return;
                } else {
                    chatActivity.minimizeToFloatWindow();
                    return;
                }
        }
    }
}
