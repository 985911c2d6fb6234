/*
 * A click handler for one action in a bottom sheet: it starts a UserInfoTask for the fragment it
 * holds, choosing the task mode and the thread from its action code, then dismisses the sheet
 * either way.
 */
package app.listeners;

import android.view.View;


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

        // Action 0 runs its task on a background thread, any other on the UI thread.
        switch (i) {
            case 0:
                new Thread(new UserInfoTask(fragment, 2)).start();
                dialog.dismiss();
                return;
            default:
                // getActivity() is null once the fragment is detached, so this branch needs the
                // fragment still attached when the click arrives.
                fragment.getActivity().runOnUiThread(new UserInfoTask(fragment, 0));
                dialog.dismiss();
                return;
        }
    }
}
