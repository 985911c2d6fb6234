/*
 * Stand-in (stubs/java) for CameraX's DeferrableSurface, which no registry serves; the merged
 * CameraX code in DispatchRunnable (its default case) uses it, and no feature runs through it.
 */
package camera;

import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicInteger;

/** A surface whose use is counted; e is the future that completes when it terminates. */
public class DeferrableSurface {
    /** How many surfaces are in use and how many exist. */
    public static final AtomicInteger j = new AtomicInteger(0);
    public static final AtomicInteger i = new AtomicInteger(0);
    public final Object a = new Object();
    public boolean c;
    public int b;
    public ListenableFuture<Void> e;

    /** Logs a change of the surface counts. */
    public void e(String what, int useCount, int totalCount) {
        Log.d("DeferrableSurface", what + "[total_surfaces=" + totalCount + ", used_surfaces=" + useCount
                + "](" + this + "}");
    }
}
