/*
 * Stand-in (stubs/java) for CameraX's SessionConfigurationCompat (CameraX internal), under the name
 * the app.camera.capture code imports; no registry serves CameraX.
 */
package app.camera.output;

/** The outputs a capture session is opened with. */
public class SessionOutputConfig {
}
