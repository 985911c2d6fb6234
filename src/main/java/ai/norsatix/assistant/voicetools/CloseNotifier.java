/*
 * Bundles several close and playback-state callbacks into one Consumer, with the kind fixed at
 * construction choosing the branch and the cast of owner and argument. Kinds 4 to 6 forward the
 * state to DispatchRunnable under its own kind numbers. The other kinds act on the owner directly.
 */
package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.service.VoiceAssistantService;
import ai.norsatix.assistant.voicetools.asr.XunfeiAsrV2;

import android.util.Log;

import app.floatwindow.TtsAnimationTask;
import app.listeners.SpeechBaseActivity;

import floatwindow.FloatWindowHolder;

import java.util.function.Consumer;

/**
 * A consumer chosen by kind. Kind 1 hands the IAudioRecord the final result of a closed IAT
 * socket. The others take the PcmPlayer's PlayState for the screen or service that owns the
 * player: 3 SpeechBaseActivity, 4 ChatActivity, 5 ChatCameraActivity, 6 VoiceAssistantActivity,
 * 7 FloatWindowService, 8 VoiceAssistantService. The owner must have the kind's type, or the cast
 * throws.
 */
public final class CloseNotifier implements Consumer {
    public final int kind;
    public final Object owner;

    public CloseNotifier(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 1:
                // For kind 1 the argument is the IAudioRecord, not a PlayState.
                XunfeiAsrV2.notifyClosed((XunfeiAsrV2) this.owner, (IAudioRecord) obj);
                return;
            case 3:
                // The base screen's TTS listener hears when playback starts and stops.
                SpeechBaseActivity speechBaseActivity = (SpeechBaseActivity) this.owner;
                // Any state other than Playing counts as the end of speech.
                if (obj == PcmPlayer.PlayState.Playing) {
                    speechBaseActivity.onTTSStart();
                } else {
                    speechBaseActivity.onTTSEnd();
                }
                return;
            case 4:
                // DispatchRunnable posts to the UI thread itself.
                new DispatchRunnable(this.owner, 2, obj).run();
                return;
            case 5:
                new DispatchRunnable(this.owner, 5, obj).run();
                return;
            case 6:
                new DispatchRunnable(this.owner, 9, obj).run();
                return;
            case 7:
                // The float window's speaking animation stops with playback.
                FloatWindowHolder floatWindow = ((FloatWindowService) this.owner).floatWindow;
                // A Playing state does nothing here. The null check covers a window that is not
                // shown or is already gone.
                if (obj != PcmPlayer.PlayState.Playing && floatWindow != null) {
                    Log.i("FloatWindowService", "stopTTSAnimationView ");
                    // Posted on the window's own view, so the animation change runs on the UI
                    // thread.
                    floatWindow.post(new TtsAnimationTask(floatWindow, 1));
                }
                return;
            case 8:
                // The notification shows "speaking" while the reply plays.
                VoiceAssistantService voiceAssistantService = (VoiceAssistantService) this.owner;
                voiceAssistantService.speaking = obj == PcmPlayer.PlayState.Playing;
                // Called after the flag is set, so the notification reflects the new state.
                voiceAssistantService.updateNotification();
                return;
            default:
                // Kind 2 and unknown kinds do nothing.
                return;
        }
    }
}
