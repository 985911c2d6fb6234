/*
 * Stand-in (stubs/java) for CameraX's ImageInfo, which no registry serves; the merged CameraX code
 * in DispatchRunnable (kind 19) and app.codec.util.Payload use it, and no feature runs through it.
 */
package imageprocessing;

import java.util.HashMap;
import java.util.Map;

/** The information of an image: its tag bundle. */
public class ImageInfo {
    private final TagBundle tags = new TagBundle();

    public TagBundle getTagBundle() {
        return tags;
    }

    /** The tags of an image (tag to capture-stage id). */
    public static class TagBundle {
        public final Map<String, Object> tagMap = new HashMap<>();
    }
}
