/*
 * Stand-in (stubs/java) for Glide's internal end-of-stream exception, which no registry serves as a
 * public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package imageheader;

import java.io.IOException;

/** The stream ended before the header was read. */
public final class EndOfFileException extends IOException {
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
