/*
 * Forwards each keyword from CustomWakeup to the SpeechBaseActivity's onWakeUpDetected; errors are
 * only logged, so the activity is never told about them.
 */
package app.listeners;

import ai.norsatix.assistant.voicetools.CustomWakeup;

import android.util.Log;

public final class WakeupHandler implements CustomWakeup.WakeupListener {
    public final SpeechBaseActivity activity;

    public WakeupHandler(SpeechBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onKeywordDetected(String keyword) {
        this.activity.onWakeUpDetected(keyword);
    }

    @Override
    public final void onError(String error) {
        Log.i("g", "wakeUpStart onError: " + error);
    }
}
