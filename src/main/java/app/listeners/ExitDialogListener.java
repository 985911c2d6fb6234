/*
 * Dialog click handler that finishes the VoiceAssistantActivity, whichever button was pressed. It
 * first clears FLAG_NOT_TOUCHABLE so the window takes touches again.
 */
package app.listeners;

import ai.norsatix.assistant.activity.VoiceAssistantActivity;

import android.content.DialogInterface;
import android.view.WindowManager;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

    public final VoiceAssistantActivity activity;

    public ExitDialogListener(VoiceAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.finish();
    }
}
