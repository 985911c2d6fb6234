/*
 * Stand-in (stubs/java) for appcompat's AlertDialog as the merged AlertDialog.Builder code in
 * app.codec.util.Payload reaches into it (its controller field and theme lookup are private in the
 * served appcompat jar); no feature runs through it.
 */
package alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;

/** A dialog with its alert controller. */
public class AlertDialog extends Dialog {
    public final AlertController alert;

    public AlertDialog(Context context, int themeResId) {
        super(context, resolveDialogTheme(context, themeResId));
        // The controller gets only the dialog here; appcompat's AlertDialog, an AppCompatDialog,
        // also passes context and window.
        this.alert = new AlertController(this);
    }

    /** The dialog theme: the given one, or the context theme's alertDialogTheme when it is 0. */
    public static int resolveDialogTheme(Context context, int themeResId) {
        if (((themeResId >>> 24) & 0xFF) >= 1) {
            return themeResId;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }
}
