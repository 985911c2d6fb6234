/*
 * Stand-in (stubs/java) for an accessibility action command (androidx.core's AccessibilityViewCommand role), which no registry serves as a public class; only the merged
 * library code in app.adapter.TaggedAdapter uses it, and no job runs through it.
 */
package accessibility;

import android.view.View;

/** Performs an accessibility action on a view. */
public interface ViewCommand {
    /** Performs the action on view; true when it was handled. */
    boolean handleViewAction(View view);
}
