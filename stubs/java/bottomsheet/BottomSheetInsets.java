/*
 * Stand-in (stubs/java) for the window-inset state of material's BottomSheetBehavior, whose fields
 * are private in the served material jar; only the merged material code in
 * app.listeners.WrappedListener (its insets listener) uses it, and no feature runs through it.
 */
package bottomsheet;

/** Inset flags and values of a bottom sheet, under the names the merged code uses. */
public class BottomSheetInsets {
    /** Whether the sheet pads its bottom, left or right by the system window insets. */
    public boolean o;
    public boolean p;
    public boolean q;
    /** Whether the sheet sets its left, right or top margin from the system bar insets. */
    public boolean s;
    public boolean t;
    public boolean u;
    /** Gesture inset at the bottom. */
    public int m;
    /** System window inset at the bottom. */
    public int v;
    /** System bar inset at the top. */
    public int w;
    /** Peek height recomputed by O(): the gesture inset plus the bottom inset. */
    public int peekHeight;

    /** Recomputes the peek height from the current insets. */
    public void O() {
        peekHeight = m + v;
    }
}
