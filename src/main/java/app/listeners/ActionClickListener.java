package app.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ActionClickListener implements View.OnClickListener {
    public final UserCenterFragment fragment;
    public final BottomSheetDialog dialog;
    public final int action;

    public ActionClickListener(UserCenterFragment userCenterFragment, BottomSheetDialog actionDialog, int i) {
        this.action = i;
        this.fragment = userCenterFragment;
        this.dialog = actionDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        AppCompatDialog actionDialog = this.dialog;
        UserCenterFragment userCenterFragment = this.fragment;

        // Action 0 runs its task on a background thread, any other on the UI thread.
        switch (i) {
            case 0:
                new Thread(new UserInfoTask(userCenterFragment, 2)).start();
                actionDialog.dismiss();
                return;
            default:
                userCenterFragment.getActivity().runOnUiThread(new UserInfoTask(userCenterFragment, 0));
                actionDialog.dismiss();
                return;
        }
    }
}
