/*
 * Turns clicks on VoiceAssistantActivity's buttons into service, recording, TTS and overlay
 * actions, with the action code picking the branch. The branches read and write the activity's
 * recordEnabled flag, recorder and micButton directly. One branch needs the overlay permission:
 * without it, the click opens the system settings screen through the activity's resultLauncher
 * instead of finishing.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.service.VoiceAssistantService;
import ai.norsatix.assistant.voicetools.CustomRecorder;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

/*
 语音助手界面事件监听
 */
public final class VoiceAssistantClickListener implements View.OnClickListener {
    public final int action;
    public final VoiceAssistantActivity activity;

    public VoiceAssistantClickListener(VoiceAssistantActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // The stop request reaches VoiceAssistantService through startService with the
                // ACTION_STOP_SERVICE action. The activity finishes at once, without waiting for
                // the service.
                Intent intent = new Intent(activity, VoiceAssistantService.class);
                intent.setAction("ACTION_STOP_SERVICE");
                activity.startService(intent);
                activity.finish();
                return;
            case 1:
                // Turning recording on sets the flag before starting. Turning it off cancels the
                // recorder only if one exists and is listening, then stops the ASR animation and
                // clears the flag. The mic icon follows the flag in both cases.
                if (!activity.recordEnabled) {
                    activity.recordEnabled = true;
                    activity.startRecording();
                    activity.micButton.setImageResource(R.mipmap.s);
                    return;
                }
                CustomRecorder iatRecognizer = activity.recorder;
                if (iatRecognizer != null && iatRecognizer.isListening()) {
                    activity.recorder.cancel();
                }
                activity.stopAsrAnimation();
                Log.i("VoiceAssistantActivity", "stopRecording");
                activity.recordEnabled = false;
                activity.micButton.setImageResource(R.mipmap.n);
                return;
            case 2:
                // TaskRunnable gets this listener itself, not the activity.
                this.activity.runOnUiThread(new TaskRunnable(17, this));
                return;
            case 3:
                activity.stopTts();
                // Playback is always stopped. Listening resumes only when recording is enabled,
                // and then VoiceAssistantUiTask action 2 is also posted.
                if (activity.recordEnabled) {
                    activity.startRecording();
                    activity.runOnUiThread(new VoiceAssistantUiTask(activity, 2));
                    return;
                }
                return;
            default:
                // Without the overlay permission, the settings page for this package opens through
                // resultLauncher, the activity stays open and stopAndFinish is not called. Only
                // with the permission does the activity stop and finish.
                if (!Settings.canDrawOverlays(activity)) {
                    Intent i_permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    activity.resultLauncher.launch(i_permission);
                    return;
                }
                activity.stopAndFinish();
                return;
        }
    }
}
