/*
 * Tracks three flags that decide whether deferrable surfaces are force-closed.
 */
package app.camera.capture;

import java.util.ArrayList;
import java.util.Iterator;

import app.camera.core.DeferrableSurface;

import app.util.CameraUtil;

public final class DeferrableSurfaceGuard {
    public boolean pendingClose;
    public boolean inUse;
    public boolean enabled;

    public boolean isActive() {
        return (inUse || pendingClose) && enabled;
    }

    public void closeSurfaces(ArrayList deferrableSurfaces) {
        // Looser than isActive, since any one flag is enough; for example, pendingClose alone
        // closes surfaces while isActive returns false.
        if (enabled || pendingClose || inUse) {
            // A null list is skipped, but an empty list still logs.
            if (deferrableSurfaces != null) {
                Iterator it = deferrableSurfaces.iterator();
                while (it.hasNext()) {
                    ((DeferrableSurface) it.next()).close();
                }
                CameraUtil.logInfo("ForceCloseDeferrableSurface", "deferrableSurface closed");
            }
        }
    }
}
