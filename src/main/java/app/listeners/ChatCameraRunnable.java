/*
 * Switches views in ChatCameraActivity's binding on the UI thread, with the action code choosing
 * which views to switch. Instances are passed to runOnUiThread by the camera click listener and
 * the recognizer tasks.
 */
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
     * 0 shows statusView and 2 hides it. 1 toggles the tips panel and restyles its button. 3 shows
     * the idle view. Any other value, such as the 4 used by callers, shows the listening view.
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
                // The toggle goes by the panel's current visibility. INVISIBLE counts as not
                // shown, so it takes the branch that shows the panel.
                if (activity.binding.tipsPanel.getVisibility() == View.VISIBLE) {
                    activity.binding.tipsPanel.setVisibility(View.GONE);
                    activity.binding.tipsButton.setBackgroundResource(R.drawable.bt_bg_w);
                    activity.binding.tipsButton.setTextColor(activity.getResources().getColor(R.color.chat_tips));
                } else {
                    activity.binding.tipsPanel.setVisibility(View.VISIBLE);
                    activity.binding.tipsButton.setBackgroundResource(R.drawable.bt_bg);
                    activity.binding.tipsButton.setTextColor(activity.getResources().getColor(R.color.white));
                }
                return;
            case 2:
                activity.binding.statusView.setVisibility(View.GONE);
                return;
            case 3:
                activity.binding.listeningView.setVisibility(View.GONE);
                activity.binding.idleView.setVisibility(View.VISIBLE);
                return;
            // This branch undoes case 3: listeningView is shown and idleView hidden.
            default:
                activity.binding.listeningView.setVisibility(View.VISIBLE);
                activity.binding.idleView.setVisibility(View.GONE);
                return;
        }
    }
}
