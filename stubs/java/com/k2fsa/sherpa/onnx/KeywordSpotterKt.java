/*
 * Stand-in (stubs/java) for sherpa-onnx's KeywordSpotter.kt top-level functions, which no registry
 * serves. The model types and paths are sherpa-onnx's own.
 */
package com.k2fsa.sherpa.onnx;

/** The pre-trained keyword spotting models by type. */
public final class KeywordSpotterKt {
    private KeywordSpotterKt() {
    }

    /** Returns the model of a type (0 Chinese, 1 English), or null for another type. */
    public static OnlineModelConfig getKwsModelConfig(int type) {
        String dir = modelDir(type);
        // Only the folder is recorded, while sherpa-onnx's config also names the encoder, decoder,
        // joiner and tokens files inside it.
        return dir.isEmpty() ? null : new OnlineModelConfig(dir);
    }

    /** Returns the keywords file in the assets of a type's model, or "" for another type. */
    public static String getKeywordsFile(int type) {
        String dir = modelDir(type);
        return dir.isEmpty() ? "" : dir + "/keywords.txt";
    }

    private static String modelDir(int type) {
        switch (type) {
            case 0:
                return "sherpa-onnx-kws-zipformer-wenetspeech-3.3M-2024-01-01";
            case 1:
                return "sherpa-onnx-kws-zipformer-gigaspeech-3.3M-2024-01-01";
            default:
                return "";
        }
    }
}
