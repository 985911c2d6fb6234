/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal HTTP response listener, which no
 * registry serves as a public class; only the merged library code in app.adapter.TaggedAdapter uses
 * it, and no feature runs through it.
 */
package network;

/** Hears an HTTP request's response bytes. */
public interface ResponseListener {
    void handleUploadResponse(HttpRequest request, byte[] response);
}
