/*
 * Stand-in (stubs/java) for CameraX's open-capture-session step (CameraX internal), under the name
 * the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.session;

import android.hardware.camera2.CameraDevice;

import app.adapter.ImmediateFuture;
import app.camera.output.SessionOutputConfig;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

/** Opens the capture session once its surfaces are ready. */
public final class SessionOpenFunction {
    public final SessionTask callback;
    public final CameraDevice cameraDevice;
    public final SessionOutputConfig config;
    public final List captureConfigs;

    public SessionOpenFunction(SessionTask callback, CameraDevice cameraDevice, SessionOutputConfig config, List captureConfigs) {
        this.callback = callback;
        this.cameraDevice = cameraDevice;
        this.config = config;
        this.captureConfigs = captureConfigs;
    }

    /** Opens the session with the ready surfaces; the stand-in camera opens it at once. */
    public ListenableFuture<?> apply(Object surfaces) {
        // Uses none of the device, output config or capture configs and only records the surfaces
        // on the callback.
        callback.opened = surfaces;
        return ImmediateFuture.of(surfaces);
    }
}
