/*
 * Packs many unrelated one-off jobs into one Runnable, with the kind at construction picking the
 * job and the type target must have. Some kinds start long loops on worker threads. Others are
 * UI-thread reactions to clicks, network results or timers. Kinds not handled in the switch finish
 * without doing anything.
 */
package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.activity.MainActivity;
import ai.norsatix.assistant.activity.SplashActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.service.CustomWakeupService;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.voicetools.asr.XunfeiAsr;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.listeners.ChatClickListener;
import app.listeners.VoiceAssistantClickListener;
import app.listeners.WrappedListener;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.support.DocumentUtils;
import app.support.DispatchCallback;

import com.k2fsa.sherpa.onnx.KeywordSpotter;
import com.k2fsa.sherpa.onnx.OnlineStream;

/**
 * Runs one small task chosen by kind on the target it was given; a target of the wrong type
 * fails with ClassCastException inside run().
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // The recorder's read loop, on an executor thread.
                CustomRecorder.runAudioLoop((CustomRecorder) this.target);
                return;
            case 2:
                // The wake word's sample loop, on the recording thread.
                CustomWakeup.runSampleLoop((CustomWakeup) this.target);
                return;
            case 4:
                // The real-time ASR socket is open: send the queued audio.
                XunfeiAsr.dispatchOnOpen((XunfeiAsr) this.target);
                return;
            case 11:
                // Captions button of the voice call (UI thread): shows or hides the bubbles.
                ChatActivity chatActivity = ((ChatClickListener) this.target).activity;
                toggleCaptions(chatActivity, chatActivity.foldScroll, chatActivity.captionsView);
                return;
            case 12:
                // The camera screen has no emotion views: the emotion the server sensed is logged.
                Log.i("ChatCameraActivity", "emotion: " + this.target);
                return;
            case 13:
                // The photo upload failed (UI thread).
                ChatCameraActivity chatCameraActivity = (ChatCameraActivity) ((WrappedListener) this.target).target;
                DocumentUtils.showToast(chatCameraActivity, chatCameraActivity.getString(R.string.requestFailureTips));
                return;
            case 14:
                // The retry after the blank page: loads the screen's url again.
                CustomWebActivity customWebActivity = (CustomWebActivity) this.target;
                customWebActivity.webView.loadUrl(customWebActivity.url);
                return;
            case 15:
                // After a login: fetches the user info; the reply is saved by DispatchRunnable 7.
                MainActivity mainActivity = (MainActivity) this.target;
                HttpUtil.getInstance();
                // The reply goes to DispatchCallback kind 8 with the main screen as its target.
                HttpUtil.getAsync(mainActivity, ApiEndpoints.userInfoUrl, new DispatchCallback(8, mainActivity));
                return;
            case 16:
                // The splash is over: open the main screen in its place.
                SplashActivity splashActivity = (SplashActivity) this.target;
                splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                // Finishing removes the splash, so Back from the main screen does not return to
                // it.
                splashActivity.finish();
                return;
            case 17:
                // Captions button of the voice assistant (UI thread), as kind 11.
                VoiceAssistantActivity voiceAssistantActivity = ((VoiceAssistantClickListener) this.target).activity;
                toggleCaptions(voiceAssistantActivity, voiceAssistantActivity.foldScroll, voiceAssistantActivity.captionsView);
                return;
            case 28:
                runKeywordLoop((CustomWakeupService) this.target);
                return;
            case 29:
                // The float window is up: the player for the replies, then the microphone.
                FloatWindowService floatWindowService = (FloatWindowService) this.target;
                // Created only when missing, so running this kind again keeps the existing player
                // and its close notifier.
                if (floatWindowService.player == null) {
                    // Kind 7 lets the player stop the window's speaking animation when playback
                    // ends.
                    floatWindowService.player = new PcmPlayer(new CloseNotifier(7, floatWindowService));
                }
                floatWindowService.startRecording();
                return;
            default:
                return;
        }
    }

    /**
     * Shows the caption bubbles when hidden and hides them when shown; the button looks pressed
     * (bt_bg, white text) while they show, plain (bt_bg_w, chat_tips text) while hidden.
     */
    private static void toggleCaptions(Activity activity, View captions, TextView button) {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden and turns the
        // captions on.
        if (captions.getVisibility() == View.VISIBLE) {
            captions.setVisibility(View.GONE);
            button.setBackgroundResource(R.drawable.bt_bg_w);
            button.setTextColor(activity.getResources().getColor(R.color.chat_tips));
        } else {
            captions.setVisibility(View.VISIBLE);
            button.setBackgroundResource(R.drawable.bt_bg);
            button.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * The wake-word service's loop (recording thread): 100 ms reads fed to the keyword spotter
     * until the service stops recording; a spotted keyword goes to the service's callback, after a
     * reset of the stream so the same frames do not report it again.
     */
    private static void runKeywordLoop(CustomWakeupService service) {
        Log.i("CustomWakeupService", "Processing audio samples");
        // 1600 samples at the 16000 Hz rate passed below make one 100 ms read.
        short[] buffer = new short[1600];
        while (service.recording) {
            // stopRecording releases and clears these on another thread.
            AudioRecord audioRecord = service.audioRecord;
            OnlineStream stream = service.stream;
            KeywordSpotter spotter = service.keywordSpotter;
            if (audioRecord == null || stream == null || spotter == null) {
                // Any missing part ends the loop for good, not just this pass.
                return;
            }
            int read = audioRecord.read(buffer, 0, buffer.length);
            if (read <= 0) {
                // A zero or negative read, which is an error code, feeds nothing and tries again
                // while recording.
                continue;
            }
            float[] samples = new float[read];
            for (int i = 0; i < read; i++) {
                // 16-bit samples scale to about -1..1. For example, 16384 becomes 0.5 and -32768
                // becomes -1.0.
                samples[i] = buffer[i] / 32768.0f;
            }
            stream.acceptWaveform(samples, 16000);
            // Decodes every frame the spotter has ready. The recording check lets a stop end
            // decoding mid-batch.
            while (service.recording && spotter.isReady(stream)) {
                spotter.decode(stream);
                String keyword = spotter.getResult(stream).getKeyword();
                // An empty or null keyword means nothing was spotted in this frame.
                if (keyword != null && !keyword.isEmpty()) {
                    spotter.reset(stream);
                    service.callback.onKeywordDetected(keyword);
                }
            }
        }
    }
}
