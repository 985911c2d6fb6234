/*
 * Stand-in (stubs/java) for the Silero VAD wrapper's (android-vad) FrameSize, which no registry
 * serves.
 */
package com.konovalov.vad.silero.config;

/** A frame length the VAD takes, in samples. */
public enum FrameSize {
    FRAME_SIZE_512(512);

    private final int value;

    FrameSize(int value) {
        this.value = value;
    }

    /** Returns the length in samples. */
    public int getValue() {
        return value;
    }
}
