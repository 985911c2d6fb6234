package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.voicetools.SpokenBurst;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;

import app.widget.TextBubbleView;

import java.util.function.BooleanSupplier;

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

    /** Idles the main looper until the condition holds, for at most 15 s. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = SystemClock.uptimeMillis() + 15000;
        while (!condition.getAsBoolean() && SystemClock.uptimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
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

        assertTrue("the answer to the recognised speech", await(() -> activity.displayTextView.getText().toString().contains("「听到")));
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
