/*
 * Handles wake-word callbacks from CustomWakeup for MainActivity. A detection is acted on only
 * while the activity is neither finishing nor destroyed. It stops the wakeup engine, then posts
 * MainWakeupRunnable action 0 to the UI thread, which starts the wakeup effect and the page
 * switch.
 */
package app.listeners;

import ai.norsatix.assistant.activity.MainActivity;
import ai.norsatix.assistant.voicetools.CustomWakeup;

import android.util.Log;

/*
 MainActivity唤醒监听
 */
public final class MainWakeupListener implements CustomWakeup.WakeupListener {
    public final MainActivity activity;

    public MainWakeupListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Errors are neither logged nor acted on here.
     */
    @Override
    public final void onError(String error) {
    }

    @Override
    public final void onKeywordDetected(String keyword) {
        // 判断 Activity 是否仍存活
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            Log.i("MainActivity", "startWakeUp 唤醒成功: " + keyword); // 打印唤醒成功信息
            // 停止唤醒
            CustomWakeup wakeup = activity.wakeup;
            // If no wakeup is held, the stop is skipped, but the effect and the navigation still
            // run.
            if (wakeup != null) {
                wakeup.wakeUpStop();
                Log.i("MainActivity", "stopWakeUp");
            }
            // 显示唤醒特效
            activity.runOnUiThread(new MainWakeupRunnable(this, 0));
        }
    }
}
