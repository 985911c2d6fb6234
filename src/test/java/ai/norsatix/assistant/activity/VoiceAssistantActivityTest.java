package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.voicetools.SpokenBurst;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.widget.TextBubbleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantActivityTest {
    private ActivityController<VoiceAssistantActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void afterTheTrialWindowTheScreenShowsOnlyTheEndDialog() {
        controller = Robolectric.buildActivity(VoiceAssistantActivity.class).setup();
        VoiceAssistantActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前试用已结束，请联系工作人员", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.recorder.isListening());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheGateASpokenBurstGetsItsBubbleAndTheStandInsAnswer() throws Exception {
        controller = Robolectric.buildActivity(VoiceAssistantActivity.class).setup();
        VoiceAssistantActivity activity = controller.get();
        ShadowAudioRecord.setSource(new SpokenBurst(300, 1800));
        activity.startRecording();

        until("the answer to the recognised speech", () -> activity.displayTextView.getText().toString().contains("「听到"));
        TextBubbleView asked = null;
        for (int i = 0; i < activity.contentLayout.getChildCount(); i++) {
            TextBubbleView bubble = (TextBubbleView) activity.contentLayout.getChildAt(i);
            if (bubble.style.equals("DisplayAsr")) {
                asked = bubble;
            }
        }
        String question = asked.getText().toString();
        assertTrue(question, question.startsWith("听到"));
        assertTrue(activity.displayTextView.getText().toString().contains("「" + question + "」"));
    }
}
