/*
 * Stand-in (stubs/java) for the Silero VAD wrapper's (android-vad) AudioUtils, which no registry
 * serves.
 */
package com.konovalov.vad.silero.utils;

/** Audio conversions (a Kotlin object: use INSTANCE). */
public final class AudioUtils {
    public static final AudioUtils INSTANCE = new AudioUtils();

    private AudioUtils() {
    }

    /** Converts 16-bit little-endian PCM to samples in −1..1 (divided by 32767). */
    public float[] toFloatArray(byte[] audio) {
        float[] samples = new float[audio.length / 2];
        for (int i = 0; i < samples.length; i++) {
            short sample = (short) ((audio[2 * i] & 0xff) | (audio[2 * i + 1] << 8));
            samples[i] = sample / 32767f;
        }
        return samples;
    }
}
