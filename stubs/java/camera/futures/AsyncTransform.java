/*
 * Stand-in (stubs/java) for CameraX's AsyncFunction (camera-core futures utility), under the name
 * DispatchHandler implements; no registry serves CameraX.
 */
package camera.futures;

import com.google.common.util.concurrent.ListenableFuture;

/** Turns an input into a future of the output. */
public interface AsyncTransform {
    /**
     * This is raw and declares no exception, unlike the library's apply, which is generic and may
     * throw Exception.
     */
    ListenableFuture apply(Object input);
}
