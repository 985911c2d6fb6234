package ai.norsatix.assistant.voicetools.asr;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;

import ai.norsatix.assistant.voicetools.IAudioRecord;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The streaming recognition client against the stand-in's /v2/iat, which reports the voiced time it heard. */
@RunWith(RobolectricTestRunner.class)
public class XunfeiAsrV2Test {
    @Test
    public void aLastChunkLongerThanAFrameIsRecognisedWholeAndKeptAsTheResult() throws Exception {
        List<String> finals = new CopyOnWriteArrayList<>();
        XunfeiAsrV2 asr = new XunfeiAsrV2(new IAudioRecord() {
            @Override
            public void onResult(String result, boolean isFinal) {
                if (isFinal) {
                    finals.add(result);
                }
            }
        });
        // 0.5 s of a loud tone in one last chunk: two whole frames and half a frame.
        byte[] tone = new byte[16000];
        for (int i = 0; i < tone.length / 2; i++) {
            short sample = (short) (i % 16 < 8 ? 8000 : -8000);
            tone[2 * i] = (byte) sample;
            tone[2 * i + 1] = (byte) (sample >> 8);
        }
        asr.sendAudioData(tone, true);
        until(() -> !finals.isEmpty());
        assertEquals("听到0.5秒语音", finals.get(0));
        assertEquals("听到0.5秒语音", asr.getResult());
    }

    @Test
    public void aFinalResultThatArrivesWhileTheSenderIsStillOnTheLastFrameIsDelivered() throws Exception {
        List<String> finals = new CopyOnWriteArrayList<>();
        // Holds the sender just after it sends the last frame, until the final result arrives or 2 s pass.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(2);
                while (line.endsWith(": sendlast") && finals.isEmpty() && System.nanoTime() < deadline) {
                    Thread.onSpinWait();
                }
            }
        };
        try {
            XunfeiAsrV2 asr = new XunfeiAsrV2(new IAudioRecord() {
                @Override
                public void onResult(String result, boolean isFinal) {
                    if (isFinal) {
                        finals.add(result);
                    }
                }
            });
            asr.sendAudioData(new byte[3200], true);
            until(() -> !finals.isEmpty());
        } finally {
            ShadowLog.stream = null;
        }
        assertEquals(List.of(""), finals);
    }
}
