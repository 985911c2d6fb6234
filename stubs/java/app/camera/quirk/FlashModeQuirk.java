/*
 * Stand-in (stubs/java) for CameraX's UseTorchAsFlashQuirk camera quirk (CameraX camera-camera2
 * internal), under the name the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.quirk;

/** A camera workaround that applies to some devices. */
public class FlashModeQuirk {
}
