/*
 * Resets the activity's requestingPermission flag on every dismissal of the dialog it is attached
 * to, including dismissals that bypass SettingsDialogClickListener, whose action 0 leaves the flag
 * set.
 */
package app.listeners;

import ai.norsatix.assistant.activity.BasePermissionActivity;

import android.content.DialogInterface;

public final class DismissResetListener implements DialogInterface.OnDismissListener {
    public final BasePermissionActivity activity;

    public DismissResetListener(BasePermissionActivity basePermissionActivity) {
        this.activity = basePermissionActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.requestingPermission = false;
    }
}
