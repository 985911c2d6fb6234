/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal uploader, which no registry serves as a
 * public class; only the merged library code in app.adapter.TaggedAdapter uses it, and no feature
 * runs through it.
 */
package upload;

import com.iflytek.cloud.RequestListener;

/** Uploads data and reports to its listener. */
public class Uploader {
    public RequestListener requestListener;
}
