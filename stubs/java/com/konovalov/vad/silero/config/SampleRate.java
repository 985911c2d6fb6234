/*
 * Stand-in (stubs/java) for the Silero VAD wrapper's (android-vad) SampleRate, which no registry
 * serves.
 */
package com.konovalov.vad.silero.config;

/** A sample rate the VAD takes. */
public enum SampleRate {
    SAMPLE_RATE_16K(16000);

    private final int value;

    SampleRate(int value) {
        this.value = value;
    }

    /** Returns the rate in Hz. */
    public int getValue() {
        return value;
    }
}
