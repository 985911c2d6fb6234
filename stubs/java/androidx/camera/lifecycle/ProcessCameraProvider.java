/*
 * Stand-in (stubs/java) for CameraX's ProcessCameraProvider, which no registry here serves. It
 * keeps the use cases bound to the stand-in camera.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Binds use cases to the camera for as long as a lifecycle lasts. */
public final class ProcessCameraProvider {
    private final List<UseCase> bound = new ArrayList<>();

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private ProcessCameraProvider() {
    }

    /** The process's one provider, already resolved: the stand-in camera needs no start-up. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    /** Unbinds every use case. */
    public synchronized void unbindAll() {
        bound.clear();
    }

    /**
     * Binds the use cases to the camera the selector picks; throws IllegalArgumentException for a
     * destroyed lifecycle. The real method returns the Camera, which the project does not use.
     */
    public synchronized void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector,
            UseCase... useCases) {
        // Callable from any thread here; CameraX throws IllegalStateException off the main thread.
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create use case group with destroyed lifecycle.");
        }
        // The selector is ignored here; CameraX throws IllegalArgumentException when it matches no
        // camera.
        bound.addAll(Arrays.asList(useCases));
    }
}
