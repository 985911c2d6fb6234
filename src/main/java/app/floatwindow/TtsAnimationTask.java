/*
 * A Runnable posted to the UI thread that acts on a FloatWindowHolder; kind 1 stops the speaking
 * animation.
 */
package app.floatwindow;

import floatwindow.FloatWindowHolder;

/**
 * UI-thread steps on the float window; 1 stops its speaking animation.
 */
public final class TtsAnimationTask implements Runnable {
    public final int kind;
    public final FloatWindowHolder holder;

    public TtsAnimationTask(FloatWindowHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                holder.stopTtsAnimation();
                return;
            // Any other kind does nothing.
            default:
                return;
        }
    }
}
