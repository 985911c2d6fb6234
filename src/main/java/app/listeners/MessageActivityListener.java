package app.listeners;

import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.recoder.OnSendMessageListener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Holds only the activity it was created for.
 */
public final class MessageActivityListener implements SwipeRefreshLayout.OnRefreshListener, OnSendMessageListener {
    public final MessageActivity activity;

    public MessageActivityListener(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    /**
     * Pull to refresh loads the next older history page, unless a history request is still
     * running; the rows arrive later, so the spinner stops at once.
     */
    @Override
    public void onRefresh() {
        MessageActivity messageActivity = activity;
        if (!messageActivity.requesting) {
            messageActivity.chatMode++;
            messageActivity.loadHistory(messageActivity.chatMode, messageActivity.sessionId);
        }
        messageActivity.swipeRefresh.setRefreshing(false);
    }
}
