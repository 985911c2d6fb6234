package ai.norsatix.assistant.voicetools;

import android.media.AudioRecord;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone for ShadowAudioRecord whose reads give silence and each take readMs; it notes
 * whether a recorder was released while one of its reads was under way.
 */
public final class SlowMicrophone implements ShadowAudioRecord.AudioRecordSourceProvider {
    private final long readMs;
    /** Counted down when the first read starts, and when it ends. */
    public final CountDownLatch reading = new CountDownLatch(1);
    public final CountDownLatch read = new CountDownLatch(1);
    public final AtomicBoolean releasedWhileReading = new AtomicBoolean();

    public SlowMicrophone(long readMs) {
        this.readMs = readMs;
    }

    @Override
    public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                take(record);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                take(record);
                return size;
            }
        };
    }

    private void take(AudioRecord record) {
        reading.countDown();
        try {
            Thread.sleep(readMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        releasedWhileReading.compareAndSet(false, record.getState() != AudioRecord.STATE_INITIALIZED);
        read.countDown();
    }
}
