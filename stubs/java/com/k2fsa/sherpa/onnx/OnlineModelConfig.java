/*
 * Stand-in (stubs/java) for sherpa-onnx's OnlineModelConfig, which no registry serves. It names
 * the model's folder; the stand-in spotter loads no model.
 */
package com.k2fsa.sherpa.onnx;

/** A streaming model: the folder of its files in the assets. */
public final class OnlineModelConfig {
    final String modelDir;

    OnlineModelConfig(String modelDir) {
        this.modelDir = modelDir;
    }
}
