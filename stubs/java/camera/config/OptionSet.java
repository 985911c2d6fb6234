/*
 * Stand-in (stubs/java) for CameraX's Config (camera-core internal), under the name DispatchHandler
 * imports; no registry serves CameraX.
 */
package camera.config;

/** A set of camera options. */
public interface OptionSet {
}
