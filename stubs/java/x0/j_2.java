/*
 * Stand-in (stubs/java) for androidx concurrent-futures' CallbackToFutureAdapter.Resolver as the
 * merged CameraX code in app.codec.util.Payload names it; no job runs through it.
 */
package x0;

/** Attaches a completer; returns a label for debugging. */
public interface j_2 {
    String r(i_2 completer);
}
