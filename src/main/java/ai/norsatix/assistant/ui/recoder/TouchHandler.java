/*
 * Drives hold-to-talk from a single touch stream. The flags record whether this gesture started
 * recognition and whether it is in the cancel zone. The press point, saved on down, measures the
 * upward slide. Up and cancel act only when the matching down started recording. The views it
 * swaps belong to CustomInputView, and the recognizer belongs to the hosting MessageActivity.
 */
package ai.norsatix.assistant.ui.recoder;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hold-to-talk on CustomInputView's voice button: pressing starts iFlytek recognition with the
 * activity's recognition callback and shows the wave; releasing stops it so the result is sent;
 * sliding up before release cancels it.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int flag;
    public final CustomInputView view;
    /** True between a press that started recognition and its release. */
    public boolean recording;
    /** True while the finger is slid far enough up to cancel on release. */
    public boolean cancelling;
    /**
     * The screen Y of the press, in raw pixels, so scrolling of the view does not shift it.
     */
    public float downY;

    public TouchHandler(int flag, CustomInputView view) {
        this.flag = flag;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        MessageActivity activity = (MessageActivity) view.context;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A true result means a microphone permission request (code 1000) owns the flow.
                if (activity.checkAndRequestPermission(R.string.RecordPermissionTips, 1000, "android.permission.RECORD_AUDIO", "first_ask_Record", "麦克风权限说明")
                        || activity.asrHandler == null) {
                    // The event is still consumed, but recording stays false, so the later move
                    // and up events of this gesture do nothing.
                    return true;
                }
                recording = true;
                // Cleared on every press, so a cancel state from the previous gesture cannot carry
                // over.
                cancelling = false;
                downY = event.getRawY();
                activity.stopPlayback();
                view.inputContainer.setVisibility(View.GONE);
                view.voiceWaveLayout.setVisibility(View.VISIBLE);
                // True shows the normal "release to send" state. Move passes false once the finger
                // enters the cancel zone.
                view.updateVoiceState(true);
                Log.i("MessageActivity", "startAsr");
                activity.asrHandler.recognize(activity.recognitionCallback);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // 50 dp upwards from the press point switches to "release to cancel".
                    boolean up = downY - event.getRawY() > 50 * v.getResources().getDisplayMetrics().density;
                    // The view is updated only when the zone changes, not on every move event.
                    if (up != cancelling) {
                        cancelling = up;
                        view.updateVoiceState(!up);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!recording) {
                    return true;
                }
                // Cleared before the null check, so a recognizer that disappeared mid-gesture
                // cannot leave the flag stuck.
                recording = false;
                if (activity.asrHandler == null) {
                    return true;
                }
                // ACTION_CANCEL means the gesture ended without a real release, so it always
                // cancels instead of sending.
                if (cancelling || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    Log.i("MessageActivity", "cancelAsr");
                    activity.asrHandler.cancel();
                    // On cancel no result will come back, so the input row is restored here.
                    view.inputContainer.setVisibility(View.VISIBLE);
                    view.voiceWaveLayout.setVisibility(View.GONE);
                } else {
                    // The final result arrives in the recognition callback, which sends it and
                    // restores the input row.
                    activity.asrHandler.stopListening();
                }
                return true;
            default:
                return true;
        }
    }
}
