/*
 * Stand-in (stubs/java) for the Silero VAD wrapper's (android-vad) Mode, which no registry serves.
 */
package com.konovalov.vad.silero.config;

/** How sure the VAD must be before it calls a frame speech. */
public enum Mode {
    /** Speech threshold 0.8. */
    AGGRESSIVE
}
