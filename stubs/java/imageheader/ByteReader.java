/*
 * Stand-in (stubs/java) for Glide's internal image-header stream reader, which no registry serves
 * as a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no
 * feature runs through it.
 */
package imageheader;

import java.io.IOException;

/** Reads an image header's bytes from a stream. */
public interface ByteReader {
    short getUInt8() throws IOException;

    int readInt16() throws IOException;

    int readFully(int length, byte[] bytes) throws IOException;

    long skip(long count) throws IOException;
}
