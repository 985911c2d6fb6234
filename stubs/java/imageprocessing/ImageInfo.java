/*
 * Stand-in (stubs/java) for CameraX's ImageInfo, which no registry serves; the merged CameraX code
 * in DispatchRunnable (kind 19) and app.codec.util.Payload use it, and no feature runs through it.
 */
package imageprocessing;

import java.util.HashMap;
import java.util.Map;

/** The information of an image: a() is its tag bundle. */
public class ImageInfo {
    private final TagBundle tags = new TagBundle();

    public TagBundle a() {
        return tags;
    }

    /** The tags of an image (a: tag to capture-stage id). */
    public static class TagBundle {
        public final Map<String, Object> a = new HashMap<>();
    }
}
