/*
 * Stand-in (stubs/java) for sherpa-onnx's OnlineStream, which no registry serves. It buffers the
 * waveform fed to it until its keyword spotter decodes it.
 */
package com.k2fsa.sherpa.onnx;

import java.util.Arrays;

/** One audio stream of a keyword spotter, with the keyword it listens for. */
public final class OnlineStream {
    final String keyword;
    /** Samples fed and not yet decoded, in −1..1. */
    float[] pending = new float[0];
    int sampleRate = 16000;
    /** Speech heard in the current stretch, and the pause since its last loud frame, in seconds. */
    double speechSeconds;
    double pauseSeconds;
    /** The keyword once spotted, until the next reset. */
    String spotted = "";

    OnlineStream(String keyword) {
        this.keyword = keyword;
    }

    /** Appends samples (−1..1) taken at sampleRate. */
    public synchronized void acceptWaveform(float[] samples, int sampleRate) {
        // Each call overwrites the rate that applies to all buffered samples, whereas sherpa-onnx
        // resamples input to the model's rate as it is accepted.
        this.sampleRate = sampleRate;
        int had = pending.length;
        pending = Arrays.copyOf(pending, had + samples.length);
        System.arraycopy(samples, 0, pending, had, samples.length);
    }

    /** Drops the buffered samples. */
    public synchronized void release() {
        pending = new float[0];
    }
}
