/*
 * Derives two quirk flags whose sources depend on mode.
 */
package app.camera.capture;

import app.camera.quirk.CaptureQuirk;
import app.camera.quirk.DeviceSessionQuirk;
import app.camera.quirk.QuirkRegistry;
import app.camera.quirk.SessionQuirk;
import app.camera.support.QuirkSet;

public final class CameraQuirks {
    public boolean enabled;
    public final boolean supported;

    public CameraQuirks(QuirkSet quirks, int mode) {
        // Mode 1 leaves enabled false and checks CaptureQuirk in the given set. Any other mode
        // checks SessionQuirk in the set and DeviceSessionQuirk in the global registry.
        if (mode != 1) {
            this.supported = quirks.contains(SessionQuirk.class);
            this.enabled = QuirkRegistry.QUIRKS.get(DeviceSessionQuirk.class) != null;
        } else {
            this.enabled = false;
            this.supported = quirks.get(CaptureQuirk.class) != null;
        }
    }
}
