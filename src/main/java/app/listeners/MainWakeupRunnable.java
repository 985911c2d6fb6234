/*
 * Runs the two steps after a wake word on MainActivity. Action 0 shows the wakeup GIF through
 * Glide and schedules the other step 500 ms later. That step hides the GIF, then opens the login
 * screen if there is no stored token, or the chat screen otherwise. Both steps reach the activity
 * through the listener's activity field.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.LoginActivity;
import ai.norsatix.assistant.activity.MainActivity;
import app.account.AccountUtil;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;

/*
 MainActivity唤醒特效与页面跳转
 */
public final class MainWakeupRunnable implements Runnable {
    public final int action;
    public final MainWakeupListener listener;

    /**
     * Despite its name, the activity parameter is the MainWakeupListener, whose activity field
     * both steps use.
     */
    public MainWakeupRunnable(MainWakeupListener activity, int i) {
        this.action = i;
        this.listener = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // This step runs via runOnUiThread, so new Handler() binds to the main looper, and
                // the follow-up step with action 1 also runs on the UI thread after the 500 ms
                // delay.
                final MainActivity mainActivity = listener.activity;
                // 更新唤醒特效状态
                mainActivity.wakeupGif.setVisibility(View.VISIBLE);
                // 使用 Glide 加载 GIF
                Glide.with(mainActivity)
                        .load(R.mipmap.wakeup)
                        .into(mainActivity.wakeupGif);
                // 0.5s后运行下一个任务
                new Handler().postDelayed(new MainWakeupRunnable(listener, 1), 500);
                return;
            // Any action other than 0 is the second step.
            default:
                MainActivity mainActivity2 = this.listener.activity;
                mainActivity2.wakeupGif.setVisibility(View.GONE);
                // An empty token means no login, so a toast is shown and LoginActivity is opened
                // instead of the chat.
                if (AccountUtil.getToken(mainActivity2).isEmpty()) {
                    Toast.makeText(mainActivity2, "请先登录哦", Toast.LENGTH_SHORT).show();
                    mainActivity2.startActivity(new Intent(mainActivity2, LoginActivity.class));
                } else {
                    // The chat always opens with the fixed selected_role value as an extra.
                    Intent intent = new Intent(mainActivity2, ChatActivity.class);
                    intent.putExtra("selected_role", "67c82064fcd50a4b227834e2");
                    // A ChatActivity already on top is reused rather than stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mainActivity2.startActivity(intent);
                }
                // Passing 0, 0 turns off the transition animation for whichever screen was just
                // started.
                mainActivity2.overridePendingTransition(0, 0);
                return;
        }
    }
}
