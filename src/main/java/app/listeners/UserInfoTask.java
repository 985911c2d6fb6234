/*
 * Runs user-centre work on whichever thread it is posted to, with the kind picking the job.
 * Logging out ends by scheduling kind 0 on the UI thread, so the header reset follows the cleared
 * preferences.
 */
package app.listeners;

import ai.norsatix.assistant.R;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import app.account.AccountUtil;
import app.dispatch.DispatchHandler;
import app.net.HttpUtil;
import app.support.ApiEndpoints;

import com.bumptech.glide.Glide;

/**
 * The user centre's tasks, by kind. 1 fetches the user info (worker thread); the reply goes to
 * DispatchHandler 9, which stores it and fills the header. 2 logs out (worker thread, from the
 * settings sheet): it clears the stored login and then posts kind 0. 0 (UI thread) shows the
 * logged-out header when no login is stored.
 */
public final class UserInfoTask implements Runnable {
    public final UserCenterFragment fragment;
    public final int kind;

    public UserInfoTask(UserCenterFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Only the logged-out state is drawn here; when a token is present, the header is
                // left as it is.
                if (AccountUtil.getToken(fragment.requireContext()).isEmpty()) {
                    fragment.userNameView.setText("点击登录");
                    fragment.modifyView.setText("您还没登录呢");
                    fragment.settingButton.setVisibility(View.INVISIBLE);
                    Glide.with(fragment).load(R.mipmap.icon).into(fragment.avatarView);
                }
                return;
            case 1:
                HttpUtil.getInstance();
                // The request runs asynchronously, and its reply goes to DispatchHandler kind 9
                // with the fragment rather than being returned here.
                HttpUtil.getAsync(fragment.requireContext(), ApiEndpoints.userInfoUrl, new DispatchHandler(9, fragment));
                return;
            default:
                Log.d("e1", "logout");
                SharedPreferences.Editor editor = new AccountUtil(fragment.requireContext()).editor;
                // Removes the token and the stored user fields; every other key in the preferences
                // file stays.
                for (String key : new String[]{"authorization", "username", "phone", "userId", "wxuser", "avatar_key"}) {
                    editor.remove(key);
                }
                // commit finishes before kind 0 is posted, so its token check already sees the
                // empty token and redraws the header.
                editor.commit();
                // View updates must run on the UI thread, and this kind runs on a worker.
                fragment.requireActivity().runOnUiThread(new UserInfoTask(fragment, 0));
                return;
        }
    }
}
