/*
 * Runs one of five screen actions on a ChatActivity, chosen by the code given at construction, so
 * one Runnable type can be posted for each UI step of the voice chat screen. Code 0 hides the
 * speaking layout and any code other than 0 to 3 shows it again. Codes 1 and 2 swap the listening
 * and interrupt layouts in opposite directions. Code 3 sends the app behind the home screen.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatActivity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class ChatActionRunnable implements Runnable {
    /**
     * Picks the branch taken by run; it is fixed for the life of the object.
     */
    public final int actionType;
    public final ChatActivity chatActivity;

    public ChatActionRunnable(ChatActivity chatActivity, int actionType) {
        this.actionType = actionType;
        this.chatActivity = chatActivity;
    }

    @Override
    public final void run() {
        int actionType = this.actionType;
        switch (actionType) {
            case 0:
                // Type 0 hides the speaking layout, and the default case shows it again.
                chatActivity.sayingLayout.setVisibility(View.GONE);
                return;
            case 1:
                // Listening hides while the interrupt control shows; case 2 restores the opposite
                // pair.
                chatActivity.listeningLayout.setVisibility(View.GONE);
                chatActivity.interruptLayout.setVisibility(View.VISIBLE);
                return;
            case 2:
                chatActivity.listeningLayout.setVisibility(View.VISIBLE);
                chatActivity.interruptLayout.setVisibility(View.GONE);
                return;
            case 3:
                chatActivity.getClass();
                try {
                    // The home screen is started first and the task then moved back; passing true
                    // lets moveTaskToBack act even when this activity is not the task root, and
                    // the zero animations suppress the transition.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.HOME");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    chatActivity.startActivity(intent);
                    chatActivity.moveTaskToBack(true);
                    chatActivity.overridePendingTransition(0, 0);
                    return;
                } catch (Exception e) {
                    Log.e("ChatActivity", "Failed to return to home", e);
                    return;
                }
            default:
                chatActivity.sayingLayout.setVisibility(View.VISIBLE);
                return;
        }
    }
}
