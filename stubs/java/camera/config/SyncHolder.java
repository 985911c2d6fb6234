/*
 * Stand-in (stubs/java) for a CameraX holder of a lock object (camera-camera2 internal), under the
 * name DispatchHandler imports; no registry serves CameraX.
 */
package camera.config;

/** Holds the lock that guards its owner's state. */
public final class SyncHolder {
    public final Object lock;

    public SyncHolder(Object lock) {
        this.lock = lock;
    }
}
