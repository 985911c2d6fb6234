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
    /**
     * The action code picks the onClick branch. Any value above 3 runs the overlay-permission
     * branch.
     */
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
                VoiceAssistantActivity voiceAssistantActivity = this.activity;
                // The service is told to stop with an ACTION_STOP_SERVICE intent sent through
                // startService, and then the screen closes.
                Intent intent = new Intent(voiceAssistantActivity, VoiceAssistantService.class);
                intent.setAction("ACTION_STOP_SERVICE");
                voiceAssistantActivity.startService(intent);
                voiceAssistantActivity.finish();
                return;
            case 1:
                VoiceAssistantActivity voiceAssistantActivity2 = this.activity;
                // Mic toggle: recordEnabled and the button icon always change together.
                if (!voiceAssistantActivity2.recordEnabled) {
                    voiceAssistantActivity2.recordEnabled = true;
                    voiceAssistantActivity2.startRecording();
                    voiceAssistantActivity2.micButton.setImageResource(R.mipmap.s);
                    return;
                }
                CustomRecorder iatRecognizer = voiceAssistantActivity2.recorder;
                // cancel is called only on a recorder that exists and is still listening. The
                // animation and state reset run either way.
                if (iatRecognizer != null && iatRecognizer.isListening()) {
                    voiceAssistantActivity2.recorder.cancel();
                }
                voiceAssistantActivity2.stopAsrAnimation();
                Log.i("VoiceAssistantActivity", "stopRecording");
                voiceAssistantActivity2.recordEnabled = false;
                voiceAssistantActivity2.micButton.setImageResource(R.mipmap.n);
                return;
            case 2:
                // TaskRunnable receives this listener, not the activity.
                this.activity.runOnUiThread(new TaskRunnable(17, this));
                return;
            case 3:
                VoiceAssistantActivity voiceAssistantActivity3 = this.activity;
                // TTS always stops. Recording resumes only if the mic toggle is on.
                voiceAssistantActivity3.stopTts();
                if (voiceAssistantActivity3.recordEnabled) {
                    voiceAssistantActivity3.startRecording();
                    voiceAssistantActivity3.runOnUiThread(new VoiceAssistantUiTask(voiceAssistantActivity3, 2));
                    return;
                }
                return;
            default:
                VoiceAssistantActivity voiceAssistantActivity4 = this.activity;
                // Without the overlay permission, this package's settings page is launched
                // instead, and the activity is not finished here.
                if (!Settings.canDrawOverlays(voiceAssistantActivity4)) {
                    Intent i_permission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + voiceAssistantActivity4.getPackageName()));
                    voiceAssistantActivity4.resultLauncher.launch(i_permission);
                    return;
                }
                voiceAssistantActivity4.stopAndFinish();
                return;
        }
    }
}
