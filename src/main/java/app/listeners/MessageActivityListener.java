package app.listeners;

import ai.norsatix.assistant.activity.MessageActivity;

/**
 * Holds only the activity it was created for.
 */
public final class MessageActivityListener implements n2.j_2, j.h_2 {
    public final MessageActivity activity;

    public MessageActivityListener(MessageActivity messageActivity) {
        activity = messageActivity;
    }
}
