package app.listeners;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final UserCenterFragment fragment;
    public final w5.e_2 dialog;
    public final int action;

    public ActionClickListener(UserCenterFragment userCenterFragment, w5.e_2 actionDialog, int i) {
        this.action = i;
        this.fragment = userCenterFragment;
        this.dialog = actionDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        r.w_2 actionDialog = this.dialog;
        UserCenterFragment userCenterFragment = this.fragment;

        // Action 0 runs its task on a background thread, any other on the UI thread.
        switch (i) {
            case 0:
                new Thread(new UserInfoTask(userCenterFragment, 2)).start();
                actionDialog.dismiss();
                return;
            default:
                userCenterFragment.g().runOnUiThread(new UserInfoTask(userCenterFragment, 0));
                actionDialog.dismiss();
                return;
        }
    }
}
