/*
 * Stand-in (stubs/java) for one CameraX device quirk (camera-camera2 internal), under the name
 * DispatchHandler imports; no registry serves CameraX.
 */
package camera.quirks;

/** A camera workaround that applies to some devices. */
public class CameraQuirk {
}
