/*
 * Stand-in (stubs/java) for sherpa-onnx's FeatureConfig.kt top-level functions, which no registry
 * serves.
 */
package com.k2fsa.sherpa.onnx;

/** Builds feature configurations. */
public final class FeatureConfigKt {
    private FeatureConfigKt() {
    }

    /** Returns the features for the given sample rate and dimension. */
    public static FeatureConfig getFeatureConfig(int sampleRate, int featureDim) {
        return new FeatureConfig(sampleRate, featureDim);
    }
}
