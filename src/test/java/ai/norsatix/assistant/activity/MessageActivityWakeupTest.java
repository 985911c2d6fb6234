/*
 * Robolectric tests of the message screen's wake-word path and of its listening lifecycle. The
 * first test feeds the microphone a steady tone and polls the main looper until the wake GIF
 * shows. It then advances the looper clock to see the GIF hide and the chat screen open with a
 * role. The second test checks that listening stops on pause and starts again on resume. The audio
 * source is static Robolectric state, so each test's tearDown clears it.
 */
package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.account.AccountUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityWakeupTest {

    @After
    public void tearDown() {
        // The source is static, so clearing it keeps this tone from feeding the microphone in
        // later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void theKeywordShowsTheWakeGifAndOpensTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A false flag skips the privacy dialog, which PrivacyConsentTest shows appearing when the
        // flag is unset.
        AccountUtil.save(app, "NeedShowPrivacyPolicyDialog", false);
        AccountUtil.save(app, "authorization", "token-1");
        AtomicInteger read = new AtomicInteger();
        // The microphone hears a 1 kHz tone: speech long enough for the keyword.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // getAndAdd hands each read the next run of sample indices, so the sine keeps its
                // phase across buffers: two reads of 1024 fill indices 0–1023, then 1024–2047.
                int start = read.getAndAdd(size);
                for (int i = 0; i < size; i++) {
                    // At the formula's 16000 samples per second, a 1000 Hz wave repeats every 16
                    // samples; amplitude 8000 is about a quarter of the 32767 short range.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * (start + i) / 16000.0));
                }
                // Every read reports all requested samples, so the microphone never runs dry.
                return size;
            }
        });
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();

        // Polls for at most 500 × 10 ms = 5 s: the sleep gives the audio loop real time to
        // advance, and idle() runs whatever it has posted to the main looper.
        for (int i = 0; i < 500 && activity.wakeupGif.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, activity.wakeupGif.getVisibility());
        // Advancing the paused clock by 500 ms must hide the GIF, so the hide has to be scheduled
        // within that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.wakeupGif.getVisibility());
        Intent call = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started first, so they are skipped in order; if no chat
        // screen was started, call ends up null and the assertion below fails with an exception.
        while (call != null && !call.getComponent().getClassName().equals(ChatActivity.class.getName())) {
            call = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("67c82064fcd50a4b227834e2", call.getStringExtra("selected_role"));
    }

    @Test
    public void wakeUpListeningStopsInTheBackgroundAndStartsAgainOnReturn() {
        AccountUtil.save(RuntimeEnvironment.getApplication(), "NeedShowPrivacyPolicyDialog", false);
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).setup();
        // setup() has already run create, start and resume, so listening must be on before any
        // lifecycle change.
        assertTrue(screen.get().isWakeupStarted());
        screen.pause();
        assertFalse(screen.get().isWakeupStarted());
        screen.resume();
        assertTrue(screen.get().isWakeupStarted());
    }
}
