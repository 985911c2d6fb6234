/*
 * Stand-in (stubs/java) for sherpa-onnx's KeywordSpotterConfig, which no registry serves.
 */
package com.k2fsa.sherpa.onnx;

import java.util.Objects;

/** What a keyword spotter is built from. */
public final class KeywordSpotterConfig {
    final FeatureConfig featConfig;
    final OnlineModelConfig modelConfig;
    final int maxActivePaths;
    final String keywordsFile;
    final float keywordsScore;
    final float keywordsThreshold;
    final int numTrailingBlanks;

    /**
     * Holds the features, the model (not null), the search width, the keywords file (one keyword
     * a line), the keywords' boost score, their trigger threshold (0–1) and the trailing blanks.
     */
    public KeywordSpotterConfig(FeatureConfig featConfig, OnlineModelConfig modelConfig, int maxActivePaths,
            String keywordsFile, float keywordsScore, float keywordsThreshold, int numTrailingBlanks) {
        this.featConfig = Objects.requireNonNull(featConfig, "featConfig");
        this.modelConfig = Objects.requireNonNull(modelConfig, "modelConfig");
        this.maxActivePaths = maxActivePaths;
        this.keywordsFile = Objects.requireNonNull(keywordsFile, "keywordsFile");
        this.keywordsScore = keywordsScore;
        this.keywordsThreshold = keywordsThreshold;
        this.numTrailingBlanks = numTrailingBlanks;
    }
}
