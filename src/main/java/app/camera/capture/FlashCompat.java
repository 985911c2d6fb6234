/*
 * Decides from device quirks whether flash workarounds apply, and uses that result to check
 * capture request lists for torch mode or AE flash modes. It can also rebuild a capture config
 * with flash forced off. flashSupported is fixed at construction and gates both checks.
 */
package app.camera.capture;

import android.hardware.camera2.CaptureRequest;

import app.camera.core.CaptureConfig;
import app.camera.core.CaptureConfigBuilder;
import app.camera.core.DeferrableSurface;
import app.camera.core.MutableOptions;
import app.camera.core.Options;
import app.camera.device.DeviceQuirkRegistry;
import app.camera.device.FlashQuirk;
import app.camera.interop.RequestOptions;
import app.camera.quirk.AeQuirk;
import app.camera.quirk.FlashModeQuirk;
import app.camera.quirk.QuirkRegistry;
import app.camera.quirk.TorchQuirk;
import app.camera.support.QuirkSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public final class FlashCompat {
    public final boolean flashSupported;

    public FlashCompat(int dimmer) {
        // Case 1 reads TorchQuirk, and case 3 reads FlashQuirk from DeviceQuirkRegistry. Every
        // other value, including 0 and 2, falls to the default AeQuirk lookup, even though the
        // default sits before case 3.
        switch (dimmer) {
            case 1:
                this.flashSupported = QuirkRegistry.QUIRKS.get(TorchQuirk.class) != null;
                break;
            default:
                AeQuirk aeQuirk = (AeQuirk) QuirkRegistry.QUIRKS.get(AeQuirk.class);
                this.flashSupported = aeQuirk != null;
                break;
            case 3:
                this.flashSupported = DeviceQuirkRegistry.QUIRKS.get(FlashQuirk.class) != null;
                break;
        }
    }

    public FlashCompat(QuirkSet quirks) {
        this.flashSupported = quirks.contains(FlashModeQuirk.class);
    }

    /**
     * Copies the template type, surfaces and options from the original into a new builder. It then
     * adds one more option set with FLASH_MODE 0, which is CaptureRequest.FLASH_MODE_OFF.
     */
    public static CaptureConfig applyFlashOff(CaptureConfig original) {
        CaptureConfigBuilder builder = new CaptureConfigBuilder();
        builder.templateType = original.templateType;
        for (Object item : Collections.unmodifiableList(original.surfaces)) {
            DeferrableSurface deferrableSurface = (DeferrableSurface) item;
            HashSet set = (HashSet) builder.surfaces;
            set.add(deferrableSurface);
        }
        builder.addOptions(original.options);
        MutableOptions config_builder = MutableOptions.create();
        CaptureRequest.Key key = CaptureRequest.FLASH_MODE;
        Integer flashOff = 0;
        config_builder.insert(RequestOptions.optionFor(key), flashOff);
        RequestOptions camera2Config = new RequestOptions(23, Options.from(config_builder));
        builder.addOptions(camera2Config);
        return builder.build();
    }

    /**
     * Returns true when checks are on and any request has FLASH_MODE 2 (FLASH_MODE_TORCH).
     * Requests without a flash mode are skipped, and an empty list gives false.
     */
    public boolean hasTorchMode(ArrayList<CaptureRequest> requestList, boolean s) {
        Integer flashMode;
        if (!this.flashSupported || !s) {
            return false;
        }
        Iterator<CaptureRequest> it = requestList.iterator();
        while (it.hasNext()) {
            CaptureRequest request = it.next();
            flashMode = (Integer) request.get(CaptureRequest.FLASH_MODE);
            if (flashMode != null && flashMode == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when checks are on and any request's CONTROL_AE_MODE is 2 (ON_AUTO_FLASH) or 3
     * (ON_ALWAYS_FLASH), so always-flash also counts.
     */
    public boolean usesAutoFlash(ArrayList<CaptureRequest> requestList, boolean s) {
        if (!this.flashSupported || !s) {
            return false;
        }
        Iterator<CaptureRequest> it = requestList.iterator();
        while (it.hasNext()) {
            CaptureRequest request = it.next();
            int aeMode = ((Integer) request.get(CaptureRequest.CONTROL_AE_MODE)).intValue();
            if (aeMode == 2 || aeMode == 3) {
                return true;
            }
        }
        return false;
    }
}
