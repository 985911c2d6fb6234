package app.listeners;

import ai.norsatix.assistant.voicetools.CustomWakeup;

import android.util.Log;

public final class WakeupHandler implements CustomWakeup.WakeupListener {
    public final SpeechBaseActivity chatFragment;

    public WakeupHandler(SpeechBaseActivity chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public final void onKeywordDetected(String str) {
        this.chatFragment.onWakeUpDetected(str);
    }

    @Override
    public final void onError(String str) {
        int i = SpeechBaseActivity.initialFlag;
        Log.i("g", "wakeUpStart onError: " + str);
    }
}
