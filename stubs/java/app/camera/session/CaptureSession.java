/*
 * Stand-in (stubs/java) for CameraX's DeferrableSurface readiness (CameraX internal), under the
 * name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.session;

import app.adapter.ImmediateFuture;

import com.google.common.util.concurrent.ListenableFuture;

/** A surface of a capture session that becomes ready later. */
public class CaptureSession {
    /** Done once the surface is ready; the stand-in camera's surfaces are ready at once. */
    public ListenableFuture<?> readyFuture() {
        return ImmediateFuture.of(this);
    }
}
