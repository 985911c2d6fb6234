/*
 * Stand-in (stubs/java) for the Silero VAD wrapper's (android-vad) VadSilero, which no registry
 * serves. It runs no model: predict calls a frame speech by its energy. The speech threshold
 * (0–1, as for Silero's probability) maps to an RMS level, −60 dBFS at 0 up to −20 dBFS at 1
 * (0.75 gives −30 dBFS, about 1000 in 16-bit samples). isContinuousSpeech then applies the
 * builder's speech and silence durations, counted in frames, as the wrapper does.
 */
package com.konovalov.vad.silero;

import com.konovalov.vad.silero.config.FrameSize;
import com.konovalov.vad.silero.config.SampleRate;

/** Voice activity detection on fixed-length frames. */
public final class VadSilero {
    private final int maxSpeechFrames;
    private final int maxSilenceFrames;
    private double minRms;
    private int speechFrames;
    private int silenceFrames;

    VadSilero(SampleRate sampleRate, FrameSize frameSize, int speechDurationMs, int silenceDurationMs) {
        int frameMs = frameSize.getValue() / (sampleRate.getValue() / 1000);
        maxSpeechFrames = speechDurationMs / frameMs;
        maxSilenceFrames = silenceDurationMs / frameMs;
        // The threshold of Mode.AGGRESSIVE, the only mode.
        setThreshold(0.8f);
    }

    /** Sets the speech threshold (0–1); higher needs louder frames. */
    public void setThreshold(float threshold) {
        float t = Math.max(0f, Math.min(1f, threshold));
        minRms = Math.pow(10, (-60 + 40 * t) / 20.0);
    }

    /** Whether the frame (samples in −1..1) is speech: its RMS level reaches the threshold's. */
    public boolean predict(float[] frame) {
        if (frame.length == 0) {
            return false;
        }
        double sum = 0;
        for (float sample : frame) {
            sum += sample * sample;
        }
        return Math.sqrt(sum / frame.length) >= minRms;
    }

    /**
     * Smooths per-frame results into speech that goes on: true once more frames than the speech
     * duration have been speech, and it stays true until more frames than the silence duration
     * have been silent.
     */
    public boolean isContinuousSpeech(boolean isSpeech) {
        if (isSpeech) {
            speechFrames = Math.min(speechFrames + 1, maxSpeechFrames + 1);
            if (speechFrames > maxSpeechFrames) {
                silenceFrames = 0;
            }
        } else {
            silenceFrames = Math.min(silenceFrames + 1, maxSilenceFrames + 1);
            if (silenceFrames > maxSilenceFrames) {
                speechFrames = 0;
            }
        }
        return speechFrames > maxSpeechFrames;
    }

    /** Closes the detector's model session; this stand-in holds none. */
    public void close() {
    }
}
