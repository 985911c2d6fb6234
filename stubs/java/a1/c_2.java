/*
 * Stand-in (stubs/java) for a string-building helper that the build tool outlined out of CameraX;
 * only the merged CameraX code in app.codec.util.Payload calls it, and no job runs through it.
 */
package a1;

/** String building. */
public final class c_2 {
    private c_2() {
    }

    /** Appends the number and the suffix and returns the text. */
    public static String n(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
