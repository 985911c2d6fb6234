/*
 * Stand-in (stubs/java) for androidx.core's internal ContentInfoCompat implementation interface,
 * which no registry serves as a public class; only the merged library code in
 * app.adapter.TaggedAdapter uses it, and no feature runs through it.
 */
package compat;

import android.content.ClipData;
import android.view.ContentInfo;

/** Reads the parts of a platform ContentInfo. */
public interface ContentInfoAccess {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo getContentInfo();
}
