/*
 * Stand-in (stubs/java) for CameraX's ListenableFuture use (CameraX internal), under the name the
 * app.camera.capture code imports; no registry serves CameraX.
 */
package app.concurrent;

import com.google.common.util.concurrent.ListenableFuture;

/** A future of the camera code. */
public interface FutureResult extends ListenableFuture<Object> {
}
