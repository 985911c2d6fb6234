/*
 * Handles taps on MessageActivity's controls, with one listener instance per control, selected by
 * an integer code. Code 0 closes the screen, and code 1 stops audio and opens ChatActivity for the
 * current role's assistant. Code 2 toggles text-to-speech, and any other code opens the settings
 * web page in CustomWebActivity.
 */
package app.listeners;

import app.account.AccountUtil;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.activity.MessageActivity;

import android.content.Intent;
import android.view.View;

import app.support.ApiEndpoints;

public final class MessageClickListener implements View.OnClickListener {
    public final int actionType;
    public final MessageActivity activity;

    public MessageClickListener(MessageActivity messageActivity, int actionType) {
        this.actionType = actionType;
        activity = messageActivity;
    }

    @Override
    public final void onClick(View view) {
        int actionType = this.actionType;
        MessageActivity messageActivity = activity;
        switch (actionType) {
            case 0:
                messageActivity.finish();
                return;
            case 1:
                // Playback is stopped before switching screens, so this screen's audio does not
                // continue under the voice chat.
                messageActivity.stopPlayback();
                Intent intent = new Intent(messageActivity, ChatActivity.class);
                // The role's assistant id travels in the selected_role extra.
                intent.putExtra("selected_role", messageActivity.role.assistantId);
                messageActivity.startActivity(intent);
                return;
            case 2:
                // Toggles text-to-speech and persists the choice
                if (messageActivity.ttsEnabled) {
                    // Switching off cuts any speech already playing; the icon and the saved
                    // isTtsOpen value always follow ttsEnabled.
                    messageActivity.stopPlayback();
                    messageActivity.ttsEnabled = false;
                    messageActivity.ttsButton.setImageResource(R.mipmap.tts);
                    AccountUtil.save(messageActivity, "isTtsOpen", Boolean.FALSE);
                    return;
                }
                // Switching on changes only the flag, icon and saved value; nothing is played
                // here.
                messageActivity.ttsEnabled = true;
                messageActivity.ttsButton.setImageResource(R.mipmap.tts_s);
                AccountUtil.save(messageActivity, "isTtsOpen", Boolean.TRUE);
                return;
            default:
                messageActivity.getClass();
                // The settings page is opened with a title and a fixed address passed as extras.
                Intent intent2 = new Intent(messageActivity, CustomWebActivity.class);
                intent2.putExtra("title", "设置");
                String baseUrl = ApiEndpoints.findLogUrl;
                String str = "https://app.example/#/setting";
                intent2.putExtra("url", str);
                messageActivity.startActivity(intent2);
        }
    }
}
