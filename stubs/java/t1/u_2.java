/*
 * Stand-in (stubs/java) for the view command of androidx core's accessibility actions
 * (AccessibilityViewCommand, whose perform method takes arguments the merged code drops); only the
 * merged material code in app.codec.util.Payload implements it, and no job runs through it.
 */
package t1;

import android.view.View;

/** Performs an accessibility command on a view; true when handled. */
public interface u_2 {
    boolean c(View view);
}
