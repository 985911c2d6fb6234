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
        MessageActivity messageActivity = this.activity;
        switch (i) {
            case 0:
                // Shows the wake-up animation, then opens the chat after a short delay.
                messageActivity.wakeupGif.setVisibility(View.VISIBLE);
                Glide.with(messageActivity).load(Integer.valueOf(R.mipmap.wakeup)).into(messageActivity.wakeupGif);
                new Handler().postDelayed(new MessageUiTask(messageActivity, 5), 500L);
                break;
            case 1:
                if (messageActivity.adapter.getItemCount() > 0) {
                    messageActivity.recyclerView.stopScroll();
                    messageActivity.recyclerView.smoothScrollToPosition(0);
                }
                break;
            case 2:
                if (messageActivity.adapter.getItemCount() > 0) {
                    messageActivity.recyclerView.stopScroll();
                    messageActivity.recyclerView.scrollToPosition(messageActivity.adapter.getItemCount() - 1);
                }
                break;
            case 3:
                try {
                    if (!messageActivity.isDestroyed()) {
                        ImageView imageView = (ImageView) messageActivity.recyclerView.getLayoutManager().findViewByPosition(messageActivity.adapter.getItemCount() - 1).findViewById(R.id.btn_tts);
                        Glide.with(messageActivity).load(Integer.valueOf(R.mipmap.tts_a)).into(imageView);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (!messageActivity.isDestroyed()) {
                        ImageView imageView2 = (ImageView) messageActivity.recyclerView.getLayoutManager().findViewByPosition(messageActivity.adapter.getItemCount() - 1).findViewById(R.id.btn_tts);
                        Glide.with(messageActivity).load(Integer.valueOf(R.mipmap.ttsplaying)).into(imageView2);
                        break;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            case 6:
                // An ask or upload failed: the answer row ends and the next question may be sent.
                messageActivity.adapter.markStreamComplete();
                messageActivity.busy = false;
                break;
            default:
                messageActivity.wakeupGif.setVisibility(View.GONE);
                Intent intent = new Intent(messageActivity, ChatActivity.class);
                intent.putExtra("selected_role", "67c82064fcd50a4b227834e2");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                messageActivity.startActivity(intent);
                messageActivity.overridePendingTransition(0, 0);
                break;
        }
    }
}
