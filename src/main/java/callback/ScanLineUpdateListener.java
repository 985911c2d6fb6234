/*
 * Moves a scanner line one animation frame at a time by copying the animator's current value into
 * the view and redrawing.
 */
package callback;

import android.animation.ValueAnimator;

import ai.norsatix.assistant.ui.view.ScannerLineView;

/**
 * Animator listener chosen by {@link #kind}; kind 0 (the only one built) moves the scan line of a
 * ScannerLineView to the animated offset and redraws it.
 */
public final class ScanLineUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    /**
     * Must be a ScannerLineView for kind 0, the only branch.
     */
    public final Object target;

    public ScanLineUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (kind) {
            default: {
                ScannerLineView view = (ScannerLineView) target;
                // The animator must produce Floats (ofFloat); an int animator would make this cast
                // throw ClassCastException.
                view.scanOffset = (Float) animation.getAnimatedValue();
                // invalidate schedules onDraw so the line appears at the new offset on the next
                // frame.
                view.invalidate();
            }
        }
    }
}
