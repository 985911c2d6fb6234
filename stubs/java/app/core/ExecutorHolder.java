/*
 * Stand-in (stubs/java) for CameraX's camera-control executor holder (Camera2CameraControl's
 * executor and session updates), which no registry serves; only the merged CameraX code in
 * app.listeners.MultiTaskRunnable uses it, and no feature runs through it.
 */
package app.core;

import java.util.concurrent.Executor;

/** Holds the executor camera-control updates run on and counts the updates applied. */
public class ExecutorHolder {
    public Executor executor;
    public int updates;
}
