/*
 * Robolectric tests of the lock-screen voice service, which is driven entirely by intent actions.
 * Start commands carrying those actions take one session through listening, a reply, muting,
 * unmuting and hanging up, while status() reads the notification's text line. Other tests check
 * that both stop actions remove the notification, that an unanswered socket ends in a failure
 * toast, and that destroy waits for an in-progress microphone read. The reply-audio listener and
 * audio source are static, so tearDown removes both.
 */
package ai.norsatix.assistant.service;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.SlowMicrophone;
import ai.norsatix.assistant.voicetools.SpokenBurst;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger playedBytes = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> playedBytes.addAndGet(data.length);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(counter);
        ShadowAudioRecord.clearSource();
    }

    /** The status line of the service's notification. */
    private String status() {
        // Notification id 1001 is where the service shows its status; if it is absent this throws,
        // and String.valueOf turns a missing text into "null" instead.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent action(String action) {
        // Explicit intent for the service with only an action set, the form every command in these
        // tests takes.
        return new Intent(RuntimeEnvironment.getApplication(), VoiceAssistantService.class).setAction(action);
    }

    @Test
    public void theLockScreenSessionListensAnswersMutesAndHangsUp() throws Exception {
        ShadowAudioTrack.addAudioDataListener(counter);
        ShadowAudioRecord.setSource(new SpokenBurst(300, 1800));
        ServiceController<VoiceAssistantService> controller = Robolectric.buildService(VoiceAssistantService.class,
                action(VoiceAssistantService.ACTION_START_RECORDING)).create().startCommand(0, 1);
        VoiceAssistantService service = controller.get();

        // Waits for the status line to show the listening text before expecting reply audio.
        until(() -> status().equals("正在聆听..."));
        until("the stand-in's PCM reply is played", () -> playedBytes.get() > 0);

        // withIntent swaps the intent for the next start command; the first mute toggle must
        // change the status and stop the recorder, and the second must restart it.
        controller.withIntent(action(VoiceAssistantService.ACTION_TOGGLE_MUTE)).startCommand(0, 2);
        assertEquals("已静音", status());
        assertFalse(service.recorder.isListening());
        controller.withIntent(action(VoiceAssistantService.ACTION_TOGGLE_MUTE)).startCommand(0, 3);
        assertTrue(service.recorder.isListening());

        controller.withIntent(action(VoiceAssistantService.ACTION_SERVICE_HANG_UP)).startCommand(0, 4);
        // Hanging up broadcasts its own action as the first broadcast sent, and the service stops
        // itself.
        assertEquals(VoiceAssistantService.ACTION_SERVICE_HANG_UP, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void aStoppedListeningSessionLeavesNoNotification() {
        // Runs the same scenario once per stop action, with a fresh service and audio source each
        // time.
        for (String stop : new String[] {VoiceAssistantService.ACTION_STOP_SERVICE, VoiceAssistantService.ACTION_SERVICE_HANG_UP}) {
            ShadowAudioRecord.setSource(new SpokenBurst(300, 1800));
            ServiceController<VoiceAssistantService> controller = Robolectric.buildService(VoiceAssistantService.class,
                    action(VoiceAssistantService.ACTION_START_RECORDING)).create().startCommand(0, 1);
            // Stopping only after listening has begun means the stop hits an active session with
            // its notification up.
            until(() -> controller.get().recorder.isListening());
            controller.withIntent(action(stop)).startCommand(0, 2).destroy();
            // The action name is the failure message, so it shows which stop left the notification
            // behind.
            assertNull(stop, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001));
        }
    }

    @Test
    public void aSocketTheServerNeverAnswersIsToldAsARequestFailure() throws Exception {
        VoiceAssistantService service = Robolectric.buildService(VoiceAssistantService.class).create().get();
        // Mode 2 is this service's listener mode; the callback stores the socket in the service's
        // field.
        SilentServer.connectAndAwaitToast(service, 2, socket -> service.webSocket = socket);
        assertEquals(service.getString(R.string.requestFailureTips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyWaitsForTheReadInProgressBeforeReleasingTheMicrophone() throws Exception {
        SlowMicrophone microphone = new SlowMicrophone(500);
        ShadowAudioRecord.setSourceProvider(microphone);
        ServiceController<VoiceAssistantService> controller = Robolectric.buildService(VoiceAssistantService.class,
                action(VoiceAssistantService.ACTION_START_RECORDING)).create().startCommand(0, 1);
        // Destroy is called only once a read is known to be in progress, so release and read
        // actually overlap.
        assertTrue(microphone.reading.await(5, TimeUnit.SECONDS));
        controller.destroy();
        microphone.read.await(5, TimeUnit.SECONDS);
        // The flag stays false only if the microphone was released after the read finished.
        assertFalse(microphone.releasedWhileReading.get());
    }
}
