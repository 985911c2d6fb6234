/*
 * Robolectric tests of the voice assistant screen. The first launches it through its launcher
 * entry and expects only the end-of-trial dialog: no listening, nothing handed to a service on
 * screen-off, and finishing on the button. The second records a scripted spoken burst and checks
 * that the recognised text gets its own bubble and is quoted in the displayed answer. The third
 * checks that the screen switches the device to communication mode with speakerphone, and restores
 * normal mode when it is torn down.
 */
package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.voicetools.SpokenBurst;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;

import app.widget.TextBubbleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantActivityTest {
    /**
     * Held as a field so tearDown can destroy whatever screen a test left running; tests that
     * destroy it themselves set it to null to avoid a second destroy.
     */
    private ActivityController<VoiceAssistantActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void fromTheLauncherAfterTheTrialWindowTheScreenShowsOnlyTheEndDialog() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo entry = null;
        // Keeps the last launcher activity whose class matches; if none matches, entry stays null
        // and the label check throws.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(VoiceAssistantActivity.class.getName())) {
                entry = info.activityInfo;
            }
        }
        // The label comes from the manifest entry and is compared verbatim.
        assertEquals("小思语音助手", entry.loadLabel(app.getPackageManager()).toString());
        // Launching with the launcher intent aimed at that entry reproduces a start from the home
        // screen, which is what brings up the dialog.
        controller = Robolectric.buildActivity(VoiceAssistantActivity.class, launcher.setClassName(entry.packageName, entry.name)).setup();
        VoiceAssistantActivity activity = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前试用已结束，请联系工作人员", shadowOf(dialog).getMessage().toString());
        // The dialog alone must not leave the recorder running behind it.
        assertFalse(activity.recorder.isListening());
        // Behind the dialog a screen-off hands nothing over to the lock-screen service.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling delivers the broadcast; no service may have been started in response.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button closes the whole screen, not just the dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheGateASpokenBurstGetsItsBubbleAndTheStandInsAnswer() throws Exception {
        // Built with no intent; recording is started directly through startRecording.
        controller = Robolectric.buildActivity(VoiceAssistantActivity.class).setup();
        VoiceAssistantActivity activity = controller.get();
        ShadowAudioRecord.setSource(new SpokenBurst(300, 1800));
        activity.startRecording();

        // Waits until the displayed answer contains the opening corner bracket that quotes the
        // recognised text.
        until("the answer to the recognised speech", () -> activity.displayTextView.getText().toString().contains("「听到"));
        TextBubbleView asked = null;
        for (int i = 0; i < activity.contentLayout.getChildCount(); i++) {
            // Assumes every child of the content layout is a TextBubbleView; the last bubble with
            // style "DisplayAsr" is kept as the recognised question.
            TextBubbleView bubble = (TextBubbleView) activity.contentLayout.getChildAt(i);
            if (bubble.style.equals("DisplayAsr")) {
                asked = bubble;
            }
        }
        String question = asked.getText().toString();
        assertTrue(question, question.startsWith("听到"));
        // The answer must quote the exact question text between corner brackets.
        assertTrue(activity.displayTextView.getText().toString().contains("「" + question + "」"));
    }

    @Test
    public void leavingTheScreenGivesTheDeviceItsAudioModeBack() {
        controller = Robolectric.buildActivity(VoiceAssistantActivity.class).setup();
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // Runs the full teardown here and clears the field so tearDown does not destroy it again.
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }
}
