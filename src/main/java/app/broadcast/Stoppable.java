package app.broadcast;

/**
 * Something a broadcast can stop: ActivityEventReceiver's default type calls stop() on its target.
 */
public interface Stoppable {
    /** Stops what this object is running. */
    void stop();
}
