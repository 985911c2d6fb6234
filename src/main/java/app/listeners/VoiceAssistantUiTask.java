/*
 * Applies one UI change to a VoiceAssistantActivity, chosen by actionType. 0 hides sayingLayout, 1
 * shows interruptLayout in place of listeningLayout, 2 does the reverse, 3 starts
 * FloatWindowService, and any other value shows sayingLayout.
 */
package app.listeners;

import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.service.FloatWindowService;

import android.content.Intent;
import android.view.View;

public final class VoiceAssistantUiTask implements Runnable {

    public final int actionType;

    public final VoiceAssistantActivity activity;

    public VoiceAssistantUiTask(VoiceAssistantActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (actionType) {
            case 0:
                activity.sayingLayout.setVisibility(View.GONE);
                break;
            case 1:
                activity.listeningLayout.setVisibility(View.GONE);
                activity.interruptLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                activity.listeningLayout.setVisibility(View.VISIBLE);
                activity.interruptLayout.setVisibility(View.GONE);
                break;
            case 3:
                // A service started this way must call startForeground soon after it starts, or
                // the system stops it.
                activity.startForegroundService(new Intent(activity, FloatWindowService.class));
                break;
            default:
                activity.sayingLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
