package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.activity.MainActivity;
import ai.norsatix.assistant.activity.SplashActivity;

import android.content.Intent;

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
            case 16:
                // The splash is over: open the main screen in its place.
                SplashActivity splashActivity = (SplashActivity) this.target;
                splashActivity.startActivity(new Intent(splashActivity, MainActivity.class));
                splashActivity.finish();
                return;
            default:
                return;
        }
    }
}
