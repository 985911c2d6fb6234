package ai.norsatix.assistant.voicetools;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class SpeechStreamRecorderTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void theMicrophoneGivesTheOneChannelItsDetectorReads() {
        AtomicInteger channels = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> {
            channels.set(record.getChannelCount());
            return new SpokenBurst(0, 0);
        });
        SpeechStreamRecorder recorder = new SpeechStreamRecorder(RuntimeEnvironment.getApplication());
        assertTrue(recorder.startListening(new IAudioRecord() {}));
        until(() -> channels.get() > 0);
        recorder.destroy();
        assertEquals(1, channels.get());
    }
}
