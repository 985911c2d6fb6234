/*
 * Scrolls a call screen's fold list to its last child once a newly added bubble has had time to be
 * laid out. Only owner and kind are kept, and run casts the owner by kind to reach that screen's
 * foldScroll.
 */
package app.adapter;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;

import android.view.View;
import android.widget.ScrollView;

import app.widget.TextBubbleView;

/**
 * Posted 300 ms after a caption bubble is added to a call screen: scrolls the screen's fold list
 * (ll_fold) to the bottom so the new bubble shows. Kind 2 is ChatActivity, kind 4
 * VoiceAssistantActivity.
 */
public final class BubbleUpdater implements Runnable {
    public final int kind;
    public final Object owner;

    /** bubble is the one just added; the list scrolls to its end. The callers pass false last. */
    public BubbleUpdater(Object owner, TextBubbleView bubble, int kind, boolean flag) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ScrollView foldScroll;
        // Any kind other than 2 is taken as VoiceAssistantActivity, so owner must match the kind
        // or the cast throws ClassCastException.
        switch (kind) {
            case 2:
                foldScroll = ((ChatActivity) owner).foldScroll;
                break;
            default:
                foldScroll = ((VoiceAssistantActivity) owner).foldScroll;
                break;
        }
        foldScroll.fullScroll(View.FOCUS_DOWN);
    }
}
