/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal recognizer dialog view, which no
 * registry serves as a public class; only the merged library code in app.adapter.TaggedAdapter uses
 * it, and no feature runs through it.
 */
package recognizer;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import speechui.DialogHandle;
import speechui.VolumeView;

/** The view inside the recognizer dialog. */
public class RecognizerView {
    public boolean errorPageEnabled;
    public DialogHandle dialogHandle;
    public RecognizerDialogListener dialogListener;
    public int state;
    public VolumeView volumeView;
    public SpeechError shownError;

    /** Recording ended: the view waits for the result. */
    public void finishSpeech() {
        state = 2;
    }

    /** Shows the error page for error. */
    public void showError(SpeechError error) {
        shownError = error;
        state = 3;
    }
}
