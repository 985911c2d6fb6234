/*
 * Handles a permission dialog button with behaviour fixed at construction, ignoring which button
 * index was clicked. Action 0 closes the activity's permission dialog if showing and opens this
 * app's details page in system settings under request code 1030, leaving requestingPermission
 * untouched; any other action clears requestingPermission and closes the dialog if showing.
 */
package app.listeners;

import ai.norsatix.assistant.activity.BasePermissionActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BasePermissionActivity activity;

    public SettingsDialogClickListener(BasePermissionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Uri fromParts;
        int action = this.action;
        switch (action) {
            case 0:
                Dialog dialog = activity.permissionDialog;
                // The null and showing checks let a click pass without a dismiss call when there
                // is no dialog or it is already closed.
                if (dialog != null && dialog.isShowing()) {
                    activity.permissionDialog.dismiss();
                }
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package: URI carrying this app's package name targets its own settings page.
                fromParts = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(fromParts);
                activity.startActivityForResult(intent, 1030);
                return;
            default:
                activity.requestingPermission = false;
                Dialog dialog2 = activity.permissionDialog;
                if (dialog2 == null || !dialog2.isShowing()) {
                    return;
                }
                activity.permissionDialog.dismiss();
                return;
        }
    }
}
