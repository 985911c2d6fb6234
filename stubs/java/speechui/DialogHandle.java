/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal recognizer dialog handle, which no
 * registry serves as a public class; only the merged library code in app.adapter.TaggedAdapter uses
 * it, and no feature runs through it.
 */
package speechui;

/** Holds the dialog that shows a recognition. */
public class DialogHandle {
    public Object dialog;
}
