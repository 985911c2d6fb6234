/*
 * Inflates the bubble layout into itself and keeps its four child views, so callers update them
 * through small setters.
 */
package floatwindow;

import ai.norsatix.assistant.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The overlay bubble of the float window: the role icon, the microphone level, the speaking
 * indicator and a close button.
 */
public class FloatWindowHolder extends FrameLayout {
    public final ImageView iconView;
    public final ImageView ttsView;
    public final ProgressBar volumeView;
    public final View closeButton;
    /**
     * Stored only; nothing in this class calls it.
     */
    public FloatWindowListener listener;

    public FloatWindowHolder(Context context) {
        super(context);
        // attachToRoot true places the layout inside this view, which the findViewById calls below
        // depend on.
        LayoutInflater.from(context).inflate(R.layout.float_window, this, true);
        iconView = findViewById(R.id.float_icon);
        ttsView = findViewById(R.id.float_tts);
        volumeView = findViewById(R.id.float_volume);
        closeButton = findViewById(R.id.float_close);
    }

    /** Sets who receives the window's events. */
    public void setOnFloatWindowListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    /** Shows the role icon (a drawable resource id). */
    public void setIcon(int iconRes) {
        // Expects a drawable resource id; a wrong id throws Resources.NotFoundException.
        iconView.setImageResource(iconRes);
    }

    /** Shows the microphone level; ProgressBar accepts it from the recording thread. */
    public void setMCVolume(int volume) {
        // The value is clamped by the bar to its own range, so volumes above its max show as full.
        volumeView.setProgress(volume);
    }

    /** Hides the speaking indicator. */
    public void stopTtsAnimation() {
        // GONE also frees its layout space; nothing in this class makes it visible again.
        ttsView.setVisibility(View.GONE);
    }
}
