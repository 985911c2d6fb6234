/*
 * Stand-in (stubs/java) for the window-inset state of material's BottomSheetBehavior, whose fields
 * are private in the served material jar; only the merged material code in
 * app.listeners.WrappedListener (its insets listener) uses it, and no feature runs through it.
 */
package bottomsheet;

/** Inset flags and values of a bottom sheet, under BottomSheetBehavior's field names. */
public class BottomSheetInsets {
    /** Whether the sheet pads its bottom, left or right by the system window insets. */
    public boolean paddingBottomSystemWindowInsets;
    public boolean paddingLeftSystemWindowInsets;
    public boolean paddingRightSystemWindowInsets;
    /** Whether the sheet sets its left, right or top margin from the system bar insets. */
    public boolean marginLeftSystemWindowInsets;
    public boolean marginRightSystemWindowInsets;
    public boolean marginTopSystemWindowInsets;
    /** Gesture inset at the bottom. */
    public int gestureInsetBottom;
    /** System window inset at the bottom. */
    public int insetBottom;
    /** System bar inset at the top. */
    public int insetTop;
    /** Peek height recomputed by updatePeekHeight(): the gesture inset plus the bottom inset. */
    public int peekHeight;

    /** Recomputes the peek height from the current insets. */
    public void updatePeekHeight() {
        // Replaces peekHeight with the sum of the two insets, while BottomSheetBehavior adds an
        // inset to the set or automatic peek height and then lays out the sheet.
        peekHeight = gestureInsetBottom + insetBottom;
    }
}
