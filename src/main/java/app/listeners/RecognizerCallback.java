/*
 * Receives speech recognizer events and routes each one by mode: 0 ChatActivity, 1
 * ChatCameraActivity, 2 VoiceAssistantActivity, 3 FloatWindowService, and anything else
 * VoiceAssistantService. The wrapper must be that type, or the casts throw. For the activities,
 * speech start, detect and end are posted to the UI thread as small runnables, and results are
 * shown through AsrDisplayTask before a final one is sent on. For the services, a final non-blank
 * result opens a new chat WebSocket with a SpeechSocketListener and stores it in the service's
 * webSocket field under the service's lock. Both services stop playback when speech begins.
 */
package app.listeners;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.service.VoiceAssistantService;
import ai.norsatix.assistant.voicetools.IAudioRecord;

import android.content.ContextWrapper;
import android.util.Log;

import app.account.AccountUtil;
import floatwindow.FloatWindowHolder;
import app.floatwindow.TtsAnimationTask;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.support.DocumentUtils;

public final class RecognizerCallback implements IAudioRecord {

    public final int mode;

    /**
     * AsrDisplayTask also reads this field to reach the host activity.
     */
    public final ContextWrapper wrapper;

    public RecognizerCallback(ContextWrapper wrapper, int mode) {
        this.mode = mode;
        this.wrapper = wrapper;
    }

    @Override
    public void onBeginOfSpeech() {
        switch (mode) {
            case 0:
                Log.i("ChatActivity", "startRecording onBeginOfSpeech ");
                ((ChatActivity) wrapper).runOnUiThread(new RecognizerActionRunnable(this, 0));
                break;
            case 1:
                ((ChatCameraActivity) wrapper).runOnUiThread(new ChatCameraTaskRunnable(this, 0));
                break;
            case 2:
                Log.i("VoiceAssistantActivity", "startRecording onBeginOfSpeech ");
                ((VoiceAssistantActivity) wrapper).runOnUiThread(new VoiceAssistantRunnable(this, 2));
                break;
            case 3: {
                Log.i("FloatWindowService", "startRecording onBeginOfSpeech ");
                FloatWindowService service = (FloatWindowService) this.wrapper;
                // Speaking over the float window interrupts playback. It posts a TtsAnimationTask
                // to the window, if one exists, then stops the player. Without a player nothing
                // happens.
                if (service.player != null) {
                    Log.i("FloatWindowService", "stopTTS");
                    Log.i("FloatWindowService", "stopTTSAnimationView ");
                    FloatWindowHolder floatWindowHolder = service.floatWindow;
                    if (floatWindowHolder != null) {
                        Log.i("f", "stopTTSAnimationView ");
                        floatWindowHolder.post(new TtsAnimationTask(floatWindowHolder, 1));
                    }
                    service.player.stop();
                }
                break;
            }
            default: {
                Log.i("VoiceAssistantService", "startRecording onBeginOfSpeech ");
                VoiceAssistantService service = (VoiceAssistantService) this.wrapper;
                if (service.player != null) {
                    Log.i("VoiceAssistantService", "stopTTS");
                    // Both flags are set before updateNotification runs. listening is set
                    // even when nothing was playing.
                    service.speaking = false;
                    service.player.stop();
                }
                service.listening = true;
                service.updateNotification();
                break;
            }
        }
    }

    @Override
    public void onDetectedSpeaking() {
        switch (mode) {
            case 0:
                ((ChatActivity) wrapper).runOnUiThread(new RecognizerActionRunnable(this, 2));
                break;
            case 1:
                ((ChatCameraActivity) wrapper).runOnUiThread(new ChatCameraTaskRunnable(this, 1));
                break;
            case 2:
                ((VoiceAssistantActivity) wrapper).runOnUiThread(new VoiceAssistantRunnable(this, 1));
                break;
            // Neither service reacts to detected speaking.
            default:
                break;
        }
    }

    @Override
    public void onEndOfSpeech() {
        switch (mode) {
            case 0:
                ((ChatActivity) wrapper).runOnUiThread(new RecognizerActionRunnable(this, 1));
                break;
            case 1:
                ((ChatCameraActivity) wrapper).runOnUiThread(new ChatCameraTaskRunnable(this, 2));
                break;
            case 2:
                ((VoiceAssistantActivity) wrapper).runOnUiThread(new VoiceAssistantRunnable(this, 0));
                break;
            case 3:
                Log.i("FloatWindowService", "startRecording onEndOfSpeech ");
                break;
            default: {
                Log.i("VoiceAssistantService", "startRecording onEndOfSpeech ");
                VoiceAssistantService service = (VoiceAssistantService) wrapper;
                // Clears listening before the notification is refreshed. The float window service
                // only logs here.
                service.listening = false;
                service.updateNotification();
                break;
            }
        }
    }

    @Override
    public void onError(String err) {
        switch (mode) {
            // The three activity modes ignore errors, and the services only log them.
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                Log.e("FloatWindowService", "startRecording onError " + err);
                break;
            default:
                Log.e("VoiceAssistantService", "startRecording onError " + err);
                break;
        }
    }

    @Override
    public void onRecordBuffer(byte[] buffer) {
    }

    @Override
    public void onVolumeChanged(int volume, byte[] buffer) {
        switch (mode) {
            // Only the float window mode uses volume, and only while its window exists.
            case 3:
                FloatWindowHolder floatWindowHolder = ((FloatWindowService) wrapper).floatWindow;
                if (floatWindowHolder != null) {
                    floatWindowHolder.setMCVolume(volume);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(String result, boolean isFinal) {
        switch (mode) {
            case 0:
                ChatActivity chatActivity = (ChatActivity) wrapper;
                // Null or empty results are dropped. A final result is sent only if it has
                // non-whitespace text, and the untrimmed text is sent. A final "  " is still
                // displayed but opens no socket.
                if (result != null && result.length() != 0) {
                    chatActivity.runOnUiThread(new AsrDisplayTask(this, result, isFinal, 0));
                    if (isFinal && result.trim().length() > 0) {
                        chatActivity.connectWebSocket(result);
                    }
                }
                break;
            case 1:
                ChatCameraActivity cameraActivity = (ChatCameraActivity) wrapper;
                if (result != null && result.length() != 0) {
                    cameraActivity.runOnUiThread(new AsrDisplayTask(this, result, isFinal, 1));
                    // Unlike modes 0 and 2, any non-empty final result is sent, including
                    // whitespace-only text.
                    if (isFinal) {
                        cameraActivity.sendMessage(result);
                    }
                }
                break;
            case 2:
                VoiceAssistantActivity activity = (VoiceAssistantActivity) wrapper;
                if (result != null && result.length() != 0) {
                    activity.runOnUiThread(new AsrDisplayTask(this, result, isFinal, 2));
                    if (isFinal && result.trim().length() > 0) {
                        activity.connectWebSocket(result);
                    }
                }
                break;
            case 3:
                // The service modes ignore partial results and display nothing.
                if (isFinal) {
                    FloatWindowService service = (FloatWindowService) wrapper;
                    if (result != null && result.trim().length() > 0) {
                        // A login token takes priority over the stored apiKey. With neither set,
                        // the URL carries no credential.
                        String apiKey = service.getApplicationContext().getSharedPreferences(ApiEndpoints.prefsName, 0)
                                .getString("apiKey", "");
                        String token = AccountUtil.getToken(service.getApplicationContext());
                        // Parameters are appended with "&", so chatSocketUrl must already hold a
                        // query. For roleId 5 and sessionId abc, the URL ends
                        // "&roleId=5&speed=0.8&sessionId=abc&showWelcome=false".
                        String strUrl = ApiEndpoints.chatSocketUrl + "&roleId=" + service.roleId
                                + "&speed=0.8&sessionId=" + service.sessionId + "&showWelcome=false";
                        if (token != null && !token.isEmpty()) {
                            strUrl += "&authorization=" + token;
                        } else if (apiKey != null && !apiKey.isEmpty()) {
                            strUrl += "&apiKey=" + apiKey;
                        }
                        HttpUtil.getInstance();
                        // The listener gets mode 1 for the float window service, and mode 2 for
                        // VoiceAssistantService below.
                        SpeechSocketListener listener = new SpeechSocketListener(service, result, 1);
                        // Replaces the service's webSocket reference with the new connection for
                        // this utterance, under the service's lock, which the listener's check
                        // takes too: the socket may open before it is stored.
                        synchronized (service) {
                            service.webSocket = HttpUtil.openWebSocket(strUrl, listener);
                        }
                    }
                }
                break;
            default:
                if (isFinal) {
                    VoiceAssistantService service = (VoiceAssistantService) wrapper;
                    if (result != null && result.trim().length() > 0) {
                        // This mode uses the fixed clientId as roleId and a session id from
                        // getUniqueId, and adds neither token nor apiKey.
                        String sessionId = DocumentUtils.getUniqueId(service);
                        String strUrl = ApiEndpoints.chatSocketUrl + "&roleId=" + ApiEndpoints.clientId
                                + "&speed=0.8&sessionId=" + sessionId + "&showWelcome=false";
                        Log.d("VoiceAssistantService", "request url= " + strUrl);
                        HttpUtil.getInstance();
                        SpeechSocketListener listener = new SpeechSocketListener(service, result, 2);
                        // Stored under the service's lock for the same reason as in mode 3: the
                        // socket may open before the assignment.
                        synchronized (service) {
                            service.webSocket = HttpUtil.openWebSocket(strUrl, listener);
                        }
                    }
                }
                break;
        }
    }
}
