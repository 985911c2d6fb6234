/*
 * When the dialog is shown, gives its window an opaque white background (the ARGB int -1) and
 * turns the message and title text opaque black; it runs at show time, once the dialog's content
 * views exist.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

public final class BlackTextOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public BlackTextOnShowListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(-1));
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        // Either view is skipped when the dialog's layout lacks it.
        if (textView != null) {
            textView.setTextColor(-16777216);
        }
        TextView textView2 = (TextView) dialog.findViewById(android.R.id.title);
        if (textView2 != null) {
            textView2.setTextColor(-16777216);
        }
    }
}
