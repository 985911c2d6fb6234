/*
 * Runs one of three actions on the ChatActivity behind a recogniser callback, reached through
 * host.wrapper each time run is called. The type is fixed at construction.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatActivity;

/**
 * wrapper must be a ChatActivity. type 0 stops playback, 1 stops the ASR animation, and anything
 * else posts ChatActionRunnable type 2, then stops playback.
 */
public final class RecognizerActionRunnable implements Runnable {
    public final int type;
    public final RecognizerCallback host;

    public RecognizerActionRunnable(RecognizerCallback recognizerCallback, int type) {
        this.type = type;
        this.host = recognizerCallback;
    }

    @Override
    public final void run() {
        int i = this.type;
        switch (i) {
            case 0:
                ((ChatActivity) host.wrapper).stopPlayback();
                return;
            case 1:
                // The cast throws ClassCastException if wrapper is any other kind of activity.
                ChatActivity chatActivity = (ChatActivity) host.wrapper;
                chatActivity.stopAsrAnimation();
                return;
            default:
                // Every type other than 0 and 1 lands here, so unknown values also post the chat
                // action and stop playback.
                ChatActivity chatActivity2 = (ChatActivity) host.wrapper;
                // runOnUiThread runs at once on the UI thread and is queued otherwise, so its
                // order against stopPlayback depends on the calling thread.
                chatActivity2.runOnUiThread(new ChatActionRunnable(chatActivity2, 2));
                chatActivity2.stopPlayback();
                return;
        }
    }
}
