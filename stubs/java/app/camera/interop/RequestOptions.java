/*
 * Stand-in (stubs/java) for CameraX's Camera2ImplConfig (CameraX camera-camera2 internal), under
 * the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.interop;

import android.hardware.camera2.CaptureRequest;

import app.camera.core.Options;

/** Capture options keyed by Camera2 request keys. */
public final class RequestOptions extends Options {
    public final int kind;

    public RequestOptions(int kind, Options options) {
        super(options.values);
        this.kind = kind;
    }

    /** The option id of a Camera2 request key. */
    public static String optionFor(CaptureRequest.Key<?> key) {
        // Gives only the id, while CameraX wraps this id and the key in a Config.Option.
        return "camera2.captureRequest.option." + key.getName();
    }
}
