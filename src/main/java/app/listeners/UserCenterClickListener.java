/*
 * Handles the two clickable parts of the user centre header. Kind 0 checks the stored token before
 * launching login. Kind 1 builds a bottom sheet in code, and each of its rows gets an
 * ActionClickListener carrying the sheet and the row's index.
 */
package app.listeners;

import ai.norsatix.assistant.activity.LoginActivity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.AccountUtil;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The user centre header's clicks: 0 (the name) opens the login screen through the fragment's
 * result launcher when nobody is logged in; 1 (the settings button) opens the action sheet,
 * "退出登录" (action 0) and "取消" (action 1), served by ActionClickListener.
 */
public final class UserCenterClickListener implements View.OnClickListener {
    public final UserCenterFragment fragment;
    public final int kind;

    public UserCenterClickListener(UserCenterFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        Context context = fragment.requireContext();
        switch (kind) {
            case 0:
                // A stored token means someone is logged in, and the tap then does nothing.
                if (AccountUtil.getToken(context).isEmpty()) {
                    // Launching through resultLauncher sends the login screen's result back to the
                    // fragment's registered callback.
                    fragment.resultLauncher.launch(new Intent(context, LoginActivity.class));
                }
                return;
            default:
                BottomSheetDialog dialog = new BottomSheetDialog(context);
                LinearLayout sheet = new LinearLayout(context);
                sheet.setOrientation(LinearLayout.VERTICAL);
                // This is 16 dp in pixels; at density 2.0 it is 32 px on every side of each row.
                int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
                String[] actions = {"退出登录", "取消"};
                for (int i = 0; i < actions.length; i++) {
                    TextView row = new TextView(context);
                    row.setText(actions[i]);
                    row.setTextSize(16);
                    row.setGravity(Gravity.CENTER);
                    row.setPadding(padding, padding, padding, padding);
                    // The row index doubles as the action number: 0 for "退出登录" and 1 for "取消".
                    row.setOnClickListener(new ActionClickListener(fragment, dialog, i));
                    sheet.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                dialog.setContentView(sheet);
                dialog.show();
                return;
        }
    }
}
