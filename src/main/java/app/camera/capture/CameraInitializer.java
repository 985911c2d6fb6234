/*
 * Coordinates opening a capture session with a workaround for stuck sessions. The constructor
 * decides whether initFuture runs a SessionTask. Both the closer task and the init task receive
 * this instance, which gives them access to the lock, the completer and the initialized flag.
 * combineSurfaces merges every session's readiness future into one, then chains the open step
 * through SessionOpenFunction with the given callback.
 */
package app.camera.capture;

import android.hardware.camera2.CameraDevice;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import app.adapter.CombinedFuture;
import app.adapter.FutureChain;
import app.adapter.FutureUtils;
import app.adapter.ImmediateFuture;

import app.camera.output.SessionOutputConfig;
import app.camera.quirk.StuckSessionQuirk;
import app.camera.session.CaptureSession;
import app.camera.session.SessionOpenFunction;
import app.camera.session.SessionTask;
import app.camera.support.QuirkSet;

import app.concurrent.FutureResult;

import app.util.CameraUtil;

import java.util.concurrent.Executor;
import java.util.ArrayList;
import java.util.List;

public final class CameraInitializer {
    public Completer startStreamingCompleter;
    public boolean initialized;
    public final FutureResult initFuture;
    public final Object lock = new Object();
    /**
     * Built eagerly with a reference to this, so it works on the same shared state as the rest of
     * the initializer.
     */
    public final SessionTask closer = new SessionTask(3, this);
    public final boolean enabled;

    /**
     * initFuture does work only when the StuckSessionQuirk quirk is present; otherwise it is the ready
     * ImmediateFuture.EMPTY.
     */
    public CameraInitializer(QuirkSet quirks) {
        boolean hasQuirk = quirks.contains(StuckSessionQuirk.class);
        // enabled records whether the stuck-session workaround applies, and so matches whether
        // initFuture does any work.
        this.enabled = hasQuirk;
        if (hasQuirk) {
            this.initFuture = CameraUtil.toFuture(new SessionTask(14, this));
        } else {
            this.initFuture = ImmediateFuture.EMPTY;
        }
    }

    /**
     * Waits for every session's readyFuture, then opens the session via SessionOpenFunction; both
     * stages run on the calling thread.
     */
    public static FutureChain combineSurfaces(
            CameraDevice cameraDevice,
            SessionOutputConfig sessionConfigData,
            List captureConfigs,
            ArrayList<CaptureSession> deferrableSurfaceFutures,
            SessionTask callback
    ) {
        Executor directExecutor = Runnable::run;
        ArrayList surfaces = new ArrayList<>();
        for (CaptureSession future : deferrableSurfaceFutures) {
            // Collects each session's readiness future. The list is copied again before it is
            // handed to CombinedFuture.
            surfaces.add(future.readyFuture());
        }
        return FutureUtils.transformAsync(
                FutureChain.from(new CombinedFuture(new ArrayList<>(surfaces), false, directExecutor)),
                new SessionOpenFunction(callback, cameraDevice, sessionConfigData, captureConfigs),
                directExecutor
        );
    }
}
