/*
 * Stand-in (stubs/java) for sherpa-onnx's FeatureConfig, which no registry serves.
 */
package com.k2fsa.sherpa.onnx;

/** The acoustic features a model expects: sample rate and feature dimension. */
public final class FeatureConfig {
    final int sampleRate;
    final int featureDim;

    FeatureConfig(int sampleRate, int featureDim) {
        this.sampleRate = sampleRate;
        this.featureDim = featureDim;
    }
}
