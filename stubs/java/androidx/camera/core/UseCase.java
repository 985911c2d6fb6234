/*
 * Stand-in (stubs/java) for CameraX's UseCase, which no registry here serves.
 */
package androidx.camera.core;

/** Something a camera is bound to do: show a preview, take pictures. */
public abstract class UseCase {
    UseCase() {
    }
}
