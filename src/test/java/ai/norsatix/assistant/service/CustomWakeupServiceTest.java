/*
 * Robolectric tests of the background wake-word service. A scripted microphone plays a tone for a
 * chosen number of samples and then silence, while a shared counter records how far the service's
 * read loop has got. The tests cover opening the chat screen on speech, the foreground
 * notification, keeping the spotter on a repeated start, being started and stopped as the main
 * screen moves in and out of the foreground, releasing the microphone only after a read finishes,
 * and silence opening nothing. tearDown destroys any remaining service and clears the static audio
 * source.
 */
package ai.norsatix.assistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.MainActivity;
import ai.norsatix.assistant.voicetools.SlowMicrophone;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import app.account.AccountUtil;

import com.k2fsa.sherpa.onnx.KeywordSpotter;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class CustomWakeupServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared between the service's reading thread and awaitSamples, hence atomic.
     */
    private final AtomicInteger samplesRead = new AtomicInteger();
    private ServiceController<CustomWakeupService> controller;

    /** A microphone that hears a 1 kHz tone for burstSamples samples, then silence. */
    private void microphone(int burstSamples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Reserves this buffer's indices; samples below burstSamples carry the 1 kHz tone
                // and the rest are zero, so 16000 gives one second of tone at the formula's rate
                // and 0 gives silence throughout.
                int start = samplesRead.getAndAdd(size);
                for (int i = 0; i < size; i++) {
                    int n = start + i;
                    data[offset + i] = n < burstSamples ? (short) (8000 * Math.sin(2 * Math.PI * 1000 * n / 16000.0)) : 0;
                }
                try {
                    // Each read takes 5 ms, so the loop cannot spin through samples faster than
                    // the waits below can observe.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag rather than dropping it, so whatever interrupted
                    // the reading thread still sees the request.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Starts the service by intent, as the app would. */
    private CustomWakeupService start() {
        AccountUtil.save(app, "authorization", "token-1");
        controller = Robolectric.buildService(CustomWakeupService.class, new Intent(app, CustomWakeupService.class));
        // Start id 1; later calls in a test use higher ids.
        return controller.create().startCommand(0, 1).get();
    }

    /** Waits (up to 5 s) for the loop to have read the given number of samples. */
    private void awaitSamples(int samples) throws InterruptedException {
        // Waits for at most 500 × 10 ms = 5 s and returns quietly on timeout, so the caller must
        // assert the count itself.
        for (int i = 0; i < 500 && samplesRead.get() < samples; i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aSpokenBurstOpensTheVoiceCallAndTheNotificationOpensTheMainScreen() throws Exception {
        microphone(16000);
        CustomWakeupService service = start();
        // The service must already be in the foreground with this notification, whose tap intent
        // opens the main screen.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Wakeup_channel", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        Intent started = null;
        // Polls the application for up to 5 s, because the service starts the chat screen from its
        // own context rather than from an activity.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("67c82064fcd50a4b227834e2", started.getStringExtra("selected_role"));
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A second start command while listening keeps the spotter it has.
        KeywordSpotter spotter = service.keywordSpotter;
        // Start id 2 arrives while the loop is recording; the same spotter instance must be kept
        // and recording must stay on.
        controller.startCommand(0, 2);
        assertSame(spotter, service.keywordSpotter);
        assertTrue(service.recording);
    }

    @Test
    public void theMainScreenInTheBackgroundStartsTheServiceAndBackInFrontStopsIt() {
        AccountUtil.save(app, "NeedShowPrivacyPolicyDialog", false);
        AccountUtil.save(app, "authorization", "token-1");
        // Consent, a token and the record permission are all set so that the main screen reaches
        // its service handling.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start of a screen stops it too.
        assertEquals(CustomWakeupService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        main.pause().stop();
        // Stopping the screen (leaving the foreground) starts the service; restarting and resuming
        // it stops the service again.
        assertEquals(CustomWakeupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        main.restart().resume();
        assertEquals(CustomWakeupService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        main.pause().stop().destroy();
    }

    @Test
    public void destroyWaitsForTheReadInProgressBeforeReleasingTheMicrophone() throws Exception {
        SlowMicrophone microphone = new SlowMicrophone(500);
        // A provider is installed instead of a source, and the microphone exposes latches for a
        // read beginning and ending plus a flag set if it is released during a read.
        ShadowAudioRecord.setSourceProvider(microphone);
        start();
        // Destroy is called only once a read is known to be in progress, so release and read
        // actually overlap.
        assertTrue(microphone.reading.await(5, TimeUnit.SECONDS));
        controller.destroy();
        controller = null;
        // Waits for that read to end before checking the flag.
        microphone.read.await(5, TimeUnit.SECONDS);
        assertFalse(microphone.releasedWhileReading.get());
    }

    @Test
    public void silenceOpensNothing() throws Exception {
        // Zero burst samples: the microphone hears only silence.
        microphone(0);
        start();
        // Reads at least 32000 samples, twice the burst that was enough to open the chat screen
        // above, before concluding that nothing was started.
        awaitSamples(32000);
        assertTrue(samplesRead.get() >= 32000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
