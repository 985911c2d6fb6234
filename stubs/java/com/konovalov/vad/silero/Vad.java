/*
 * Stand-in (stubs/java) for the Silero VAD wrapper's (android-vad) Vad builder, which no registry
 * serves.
 */
package com.konovalov.vad.silero;

import android.content.Context;

import com.konovalov.vad.silero.config.FrameSize;
import com.konovalov.vad.silero.config.Mode;
import com.konovalov.vad.silero.config.SampleRate;

import java.util.Objects;

/** Builds a VadSilero. */
public final class Vad {
    private Context context;
    private SampleRate sampleRate;
    private FrameSize frameSize;
    private Mode mode;
    private int speechDurationMs;
    private int silenceDurationMs;

    private Vad() {
    }

    /** Returns a new builder. */
    public static Vad builder() {
        return new Vad();
    }

    /** Sets the context (the real VAD reads its model through it). */
    public Vad setContext(Context context) {
        this.context = context;
        return this;
    }

    /** Sets the audio's sample rate. */
    public Vad setSampleRate(SampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /** Sets the frame length. */
    public Vad setFrameSize(FrameSize frameSize) {
        this.frameSize = frameSize;
        return this;
    }

    /** Sets the mode, which gives the speech threshold until setThreshold. */
    public Vad setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    /** Sets how long speech must last before isContinuousSpeech reports it. */
    public Vad setSpeechDurationMs(int speechDurationMs) {
        this.speechDurationMs = speechDurationMs;
        return this;
    }

    /** Sets how long silence must last before isContinuousSpeech ends speech. */
    public Vad setSilenceDurationMs(int silenceDurationMs) {
        this.silenceDurationMs = silenceDurationMs;
        return this;
    }

    /** Builds the VAD; context, sample rate, frame size and mode must have been set. */
    public VadSilero build() {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(mode, "mode");
        // Context and mode are checked for null and then dropped, whereas android-vad passes both
        // on: the model is loaded through the context and the threshold comes from the mode.
        return new VadSilero(Objects.requireNonNull(sampleRate, "sampleRate"),
                Objects.requireNonNull(frameSize, "frameSize"), speechDurationMs, silenceDurationMs);
    }
}
