/*
 * One click handler for several ChatActivity buttons; the constant passed at construction picks
 * the action. The actions are: close, toggle recording, run a TaskRunnable on the UI thread, stop
 * playback, or minimise to a floating window once permissions allow.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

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
        switch (i) {
            case 0:
                activity.finish();
                return;
            case 1:
                // recordingEnabled is the toggle state. It is set before recording starts and
                // cleared after recording stops, and the mic icon is switched to match.
                if (!activity.recordingEnabled) {
                    activity.recordingEnabled = true;
                    activity.startRecording();
                    activity.micButton.setImageResource(R.mipmap.s);
                    return;
                }
                activity.stopRecording();
                activity.recordingEnabled = false;
                activity.micButton.setImageResource(R.mipmap.n);
                return;
            case 2:
                TaskRunnable task = new TaskRunnable(11, this);
                activity.runOnUiThread(task);
                return;
            case 3:
                activity.stopPlayback();
                // After playback stops, recording restarts only if it was on, and a
                // ChatActionRunnable is then posted to the UI thread.
                if (activity.recordingEnabled) {
                    activity.startRecording();
                    activity.runOnUiThread(new ChatActionRunnable(activity, 2));
                    return;
                }
                return;
            default:
                // When checkAndRequestPermission returns true, this click ends here. Without
                // overlay permission, the overlay settings for this package are opened through
                // resultLauncher; only with both in place does the window minimise.
                if (activity.checkAndRequestPermission(R.string.RecordPermissionTips, 1000, "android.permission.RECORD_AUDIO", "first_ask_Record", "麦克风权限说明")) {
                    return;
                } else if (!Settings.canDrawOverlays(activity)) {
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                    activity.resultLauncher.launch(intent);
                    return;
                } else {
                    activity.minimizeToFloatWindow();
                    return;
                }
        }
    }
}
