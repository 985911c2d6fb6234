/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal HTTP request, which no registry serves
 * as a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no
 * feature runs through it.
 */
package network;

/** One HTTP request of the SDK. */
public class HttpRequest {
}
