/*
 * Holds fixed camera defaults: a shared 320x240 preview size, a shared size limiter, and a
 * per-instance resolution quirk looked up from the global quirk registry at construction.
 */
package app.camera.capture;

import android.util.Size;

import app.camera.quirk.QuirkRegistry;
import app.camera.quirk.ResolutionQuirk;
import app.camera.resolution.SizeLimiter;

public final class CameraDefaults {
    public final ResolutionQuirk defaultLimitedResolutions;
    public static final Size previewSize = new Size(320, 240);
    public static final SizeLimiter defaultLimiter = new SizeLimiter(false);

    public CameraDefaults() {
        this.defaultLimitedResolutions = (ResolutionQuirk) QuirkRegistry.QUIRKS.get(ResolutionQuirk.class);
    }
}
