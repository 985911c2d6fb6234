/*
 * Stand-in (stubs/java) for sherpa-onnx's KeywordSpotterResult, which no registry serves.
 */
package com.k2fsa.sherpa.onnx;

/** What a stream has spotted since its last reset. */
public final class KeywordSpotterResult {
    /**
     * Only the keyword is held, whereas sherpa-onnx's result also carries the spotted tokens and
     * their timestamps.
     */
    private final String keyword;

    KeywordSpotterResult(String keyword) {
        this.keyword = keyword;
    }

    /** Returns the keyword spotted, or "" when none. */
    public String getKeyword() {
        return keyword;
    }
}
