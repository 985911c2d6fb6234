/*
 * Stand-in (stubs/java) for CameraX's ReadableConfig (camera-core internal), under the name
 * DispatchHandler implements; no registry serves CameraX.
 */
package camera.config;

/** Something that reads its options from a config. */
public interface CameraConfigSource {
    /** The options this object reads. */
    OptionSet getConfig();
}
