/*
 * Stand-in (stubs/java) for CameraX's OptionsBundle (camera-core internal), under the name
 * DispatchHandler imports; no registry serves CameraX.
 */
package camera.config;

import java.util.Collections;
import java.util.Map;

/** An unchangeable set of camera options. */
public final class OptionBundle implements OptionSet {
    /** The set with no option. */
    public static final OptionBundle EMPTY = new OptionBundle(Collections.emptyMap());

    private final Map<String, Object> options;

    /**
     * No option can be read back from this bundle, unlike the library's, which lists, checks and
     * retrieves its options.
     */
    private OptionBundle(Map<String, Object> options) {
        this.options = options;
    }
}
