/*
 * Stand-in (stubs/java) for appcompat's AlertDialog as the merged AlertDialog.Builder code in
 * app.codec.util.Payload reaches into it (its controller field and theme lookup are private in the
 * served appcompat jar); no job runs through it.
 */
package r;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;

/** A dialog with its alert controller f. */
public class e_2 extends Dialog {
    public final d_2 f;

    public e_2(Context context, int themeResId) {
        super(context, h(context, themeResId));
        this.f = new d_2(this);
    }

    /** The dialog theme: the given one, or the context theme's alertDialogTheme when it is 0. */
    public static int h(Context context, int themeResId) {
        if (((themeResId >>> 24) & 0xFF) >= 1) {
            return themeResId;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }
}
