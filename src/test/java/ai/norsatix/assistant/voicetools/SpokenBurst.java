package ai.norsatix.assistant.voicetools;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone for ShadowAudioRecord: silence, then one burst of a loud 300 Hz tone, then silence
 * again, paced at about real time (32 ms per 1024-byte read).
 */
public final class SpokenBurst implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 16000;
    private final long startMs;
    private final long endMs;
    private long samples;

    /** The tone sounds from startMs to endMs of recorded time. */
    public SpokenBurst(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        try {
            Thread.sleep(size / 2 * 1000L / RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i + 1 < size; i += 2, samples++) {
            long ms = samples * 1000 / RATE;
            int sample = ms >= startMs && ms < endMs ? (int) (8000 * Math.sin(2 * Math.PI * 300 * samples / RATE)) : 0;
            data[offset + i] = (byte) sample;
            data[offset + i + 1] = (byte) (sample >> 8);
        }
        return size;
    }
}
