/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal state, which no registry serves as a
 * public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package config;

/** The SDK's global mode. */
public final class SdkState {
    public static int mode;
}
