package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatCameraActivity;

import android.view.View;

/*
 相机页面界面显示切换任务
 */
public final class ChatCameraRunnable implements Runnable {
    public final ChatCameraActivity activity;
    /**
     * Action 0 shows statusView and 2 hides it. Action 3 shows idle and hides listening, and any
     * other value does the reverse. Action 1 toggles tips. Must run on the UI thread.
     */
    public final int action;

    public ChatCameraRunnable(ChatCameraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.binding.statusView.setVisibility(View.VISIBLE);
                return;
            case 1:
                ChatCameraActivity cameraActivity = this.activity;
                // The button style follows the panel: bt_bg with white text while open, bt_bg_w
                // with chat_tips text while closed.
                if (cameraActivity.binding.tipsPanel.getVisibility() == View.VISIBLE) {
                    cameraActivity.binding.tipsPanel.setVisibility(View.GONE);
                    cameraActivity.binding.tipsButton.setBackgroundResource(R.drawable.bt_bg_w);
                    cameraActivity.binding.tipsButton.setTextColor(cameraActivity.getResources().getColor(R.color.chat_tips));
                } else {
                    cameraActivity.binding.tipsPanel.setVisibility(View.VISIBLE);
                    cameraActivity.binding.tipsButton.setBackgroundResource(R.drawable.bt_bg);
                    cameraActivity.binding.tipsButton.setTextColor(cameraActivity.getResources().getColor(R.color.white));
                }
                return;
            case 2:
                activity.binding.statusView.setVisibility(View.GONE);
                return;
            case 3:
                ChatCameraActivity chatCameraActivity = this.activity;
                // listeningView and idleView are kept mutually exclusive: one is always visible
                // and the other gone.
                chatCameraActivity.binding.listeningView.setVisibility(View.GONE);
                chatCameraActivity.binding.idleView.setVisibility(View.VISIBLE);
                return;
            default:
                ChatCameraActivity chatCameraActivity2 = this.activity;
                chatCameraActivity2.binding.listeningView.setVisibility(View.VISIBLE);
                chatCameraActivity2.binding.idleView.setVisibility(View.GONE);
                return;
        }
    }
}
