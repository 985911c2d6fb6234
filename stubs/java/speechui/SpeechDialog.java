/*
 * Stand-in (stubs/java) for the iFlytek MSC SDK's internal recognizer dialog, which no registry
 * serves as a public class; only the merged library code in app.adapter.TaggedAdapter uses it, and
 * no feature runs through it.
 */
package speechui;

/** The dialog that shows a recognition. */
public class SpeechDialog {
    public boolean showing = true;

    public void dismiss() {
        showing = false;
    }
}
