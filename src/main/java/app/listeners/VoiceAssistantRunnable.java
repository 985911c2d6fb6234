/*
 * Runs recognizer follow-up work on VoiceAssistantActivity, reached through the
 * RecognizerCallback's wrapper field, which must be that activity or the cast throws. Action 0
 * stops the ASR animation, action 1 posts VoiceAssistantUiTask action 2 to the UI thread, and any
 * other action stops TTS.
 */
package app.listeners;

import ai.norsatix.assistant.activity.VoiceAssistantActivity;

/*
 语音助手界面任务
 */
public final class VoiceAssistantRunnable implements java.lang.Runnable {
    public final int action;
    public final RecognizerCallback owner;

    public VoiceAssistantRunnable(RecognizerCallback owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                VoiceAssistantActivity activity = (VoiceAssistantActivity) this.owner.wrapper;
                activity.stopAsrAnimation();
                return;
            case 1:
                VoiceAssistantActivity activity2 = (VoiceAssistantActivity) this.owner.wrapper;
                // runOnUiThread runs the task at once when already on the UI thread, and queues it
                // otherwise.
                activity2.runOnUiThread(new VoiceAssistantUiTask(activity2, 2));
                return;
            default:
                ((VoiceAssistantActivity) this.owner.wrapper).stopTts();
                return;
        }
    }
}
