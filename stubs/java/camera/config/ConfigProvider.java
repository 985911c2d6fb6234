/*
 * Stand-in (stubs/java) for CameraX's ConfigProvider (camera-core internal), under the name
 * DispatchHandler implements; no registry serves CameraX.
 */
package camera.config;

/** Hands out a config. */
public interface ConfigProvider {
    /** The config provided. */
    OptionSet getConfig();
}
