/*
 * Runs one UI step for MessageActivity, chosen by its mode. Mode 0 shows the wake-up animation and
 * schedules mode 5, whose default branch hides the animation and opens ChatActivity. Modes 1 and 2
 * scroll the message list to its first or last row. Modes 3 and 4 swap the image on the last row's
 * TTS button, and mode 6 ends a streamed answer.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.MessageActivity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class MessageUiTask implements Runnable {
    public final MessageActivity activity;

    public final int mode;

    public MessageUiTask(MessageActivity messageActivity, int flag) {
        this.mode = flag;
        this.activity = messageActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        switch (i) {
            case 0:
                // Shows the wake-up animation, then opens the chat after a short delay.
                activity.wakeupGif.setVisibility(View.VISIBLE);
                Glide.with(activity).load(Integer.valueOf(R.mipmap.wakeup)).into(activity.wakeupGif);
                // new Handler() binds to the calling thread's Looper, so mode 0 has to run on a
                // thread that has one, such as the UI thread; 500 ms later the same activity gets
                // the mode 5 task.
                new Handler().postDelayed(new MessageUiTask(activity, 5), 500L);
                break;
            case 1:
                // An empty list is skipped, since there is no row to scroll to.
                if (activity.adapter.getItemCount() > 0) {
                    activity.recyclerView.stopScroll();
                    activity.recyclerView.smoothScrollToPosition(0);
                }
                break;
            case 2:
                if (activity.adapter.getItemCount() > 0) {
                    activity.recyclerView.stopScroll();
                    activity.recyclerView.scrollToPosition(activity.adapter.getItemCount() - 1);
                }
                break;
            case 3:
                try {
                    if (!activity.isDestroyed()) {
                        // findViewByPosition returns null when the last row is not laid out; the
                        // resulting exception is caught and printed, and the icon stays unchanged.
                        ImageView imageView = (ImageView) activity.recyclerView.getLayoutManager().findViewByPosition(activity.adapter.getItemCount() - 1).findViewById(R.id.btn_tts);
                        Glide.with(activity).load(Integer.valueOf(R.mipmap.tts_a)).into(imageView);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (!activity.isDestroyed()) {
                        ImageView imageView2 = (ImageView) activity.recyclerView.getLayoutManager().findViewByPosition(activity.adapter.getItemCount() - 1).findViewById(R.id.btn_tts);
                        Glide.with(activity).load(Integer.valueOf(R.mipmap.ttsplaying)).into(imageView2);
                        break;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 6:
                // An ask or upload failed: the answer row ends and the next question may be sent.
                activity.adapter.markStreamComplete();
                activity.busy = false;
                break;
            default:
                activity.wakeupGif.setVisibility(View.GONE);
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("selected_role", "67c82064fcd50a4b227834e2");
                // SINGLE_TOP reuses a ChatActivity already on top instead of stacking a second
                // one; the zero transitions remove the switch animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
        }
    }
}
