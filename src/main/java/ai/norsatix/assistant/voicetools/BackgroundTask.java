/*
 * Carries three untyped slots (owner, payload, extra) and a kind number, and on run() casts the
 * slots to the types that kind expects and performs one action. The actions are playing PCM audio,
 * routing prefixed websocket text into the chat, camera-chat or voice-assistant screen, turning
 * JSON stream events into message-list entries, seeding an image-question entry, registering a
 * camera state listener, forwarding a surface-prepared event, taking a picture, posting a future
 * callback to an executor, or downloading and opening a file. Whoever builds the task must fill
 * the slots to match the kind, or the cast in run() throws ClassCastException. Instances keep no
 * state of their own; every change lands on the objects passed in.
 */
package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.ui.RecyclerView.AroundResource;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;
import ai.norsatix.assistant.ui.RecyclerView.ObjectConverter;
import ai.norsatix.assistant.ui.RecyclerView.RecyclerViewAdapter;
import ai.norsatix.assistant.ui.RecyclerView.Resource;

import callback.AgreementConfirmListener;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.media.AudioTrack;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Surface;

import androidx.camera.core.ImageCapture;

import callbacks.ErrorCallback;

import camera.CameraSession;
import camera.ListenerRegistry;

import app.listeners.ChatSocketListener;
import app.listeners.PhotoCaptureCallback;
import app.listeners.SpeechSocketListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.adapter.CombinedFuture;

import app.net.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import session.SessionCallbacks;
import session.SessionStateCallback;

import state.CallbackRunnable;
import state.StateCallback;

import app.support.DocumentUtils;

import okhttp3.WebSocket;

/**
 * Runs one of several deferred actions, selected by {@code taskKind}.
 */
public final class BackgroundTask implements Runnable {
    /**
     * First slot; for most kinds it is the object acted on (listener, activity, camera session,
     * capture use case, executor or target file).
     */
    public final Object owner;
    /**
     * Second slot; its type depends on the kind, for example audio bytes, a socket message, a JSON
     * string, an executor or a Context.
     */
    public final Object payload;
    /**
     * Third slot; usually the socket, listener, callback or URL that goes with the payload.
     */
    public final Object extra;
    public final int taskKind;

    /**
     * Stores the four values as given, with no checks; a null or wrongly typed slot only fails
     * when run() casts or dereferences it.
     */
    public BackgroundTask(
        Object owner,
        Object payload,
        Object extra,
        int taskKind
    ) {
        this.taskKind = taskKind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Kinds 0 and 2 to 10 have cases. Every other value, negative ones included, runs the
        // file download and open in default.
        int kind = this.taskKind;
        // Stays -1 when no known prefix matches, so the inner switch reaches default and the
        // message is dropped.
        int command = -1;
        switch (kind) {
            case 0:
                // Kind 0 hands the byte buffer and the position listener to PcmPlayer.
                PcmPlayer.dispatchPlayPcm((PcmPlayer) this.owner, (byte[]) this.payload, (AudioTrack.OnPlaybackPositionUpdateListener) this.extra);
                return;
            case 2:
                ChatSocketListener chatSocketListener = (ChatSocketListener) this.owner;
                String chatMessage = (String) this.payload;
                WebSocket webSocket = (WebSocket) this.extra;
                // A message is a one-letter type, a separator and the body.
                String chatPrefix = chatMessage.substring(0, 1).trim();
                // substring(2) skips index 1, the separator; "A:hello" gives prefix "A" and body
                // "hello", while a message shorter than two characters throws
                // StringIndexOutOfBoundsException.
                String chatBody = chatMessage.substring(2).trim();
                switch (chatPrefix.hashCode()) {
                    case 65:
                        if (chatPrefix.equals("A")) {
                            command = 0;
                            break;
                        }
                        break;
                    case 69:
                        if (chatPrefix.equals("E")) {
                            command = 2;
                            break;
                        }
                        break;
                    case 73:
                        if (chatPrefix.equals("I")) {
                            command = 3;
                            break;
                        }
                        break;
                    case 81:
                        if (chatPrefix.equals("Q")) {
                            command = 4;
                            break;
                        }
                        break;
                    case 68:
                        if (chatPrefix.equals("D")) {
                            command = 1;
                            break;
                        }
                        break;
                }
                switch (command) {
                    case 0:
                        // Any A body other than "END" is streamed into the current bubble. "END"
                        // clears the activity's socket reference before closing it with the normal
                        // closure code 1000, so the activity no longer holds a socket that is
                        // being shut.
                        if (!"END".equals(chatBody)) {
                            ((ChatActivity) chatSocketListener.host).displayTextView.append(chatBody);
                            return;
                        }
                        ((ChatActivity) chatSocketListener.host).webSocket = null;
                        try {
                            webSocket.close(1000, "End");
                            return;
                        } catch (Exception e) {
                            Log.e("ChatActivity", "close websocket", e);
                            return;
                        }
                    case 1:
                        "GET_LOCATION".equals(chatBody);
                        // A D message changes nothing in the activity.
                        return;
                    case 2:
                        Activity activity = (ChatActivity) chatSocketListener.host;
                        // An empty E body posts nothing; a non-empty one goes to the UI thread as
                        // DispatchRunnable kind 3.
                        if (chatBody.isEmpty() || chatBody.equals("")) {
                            return;
                        }
                        activity.runOnUiThread(new DispatchRunnable(activity, 3, chatBody));
                        return;
                    case 3:
                        ((ChatActivity) chatSocketListener.host).displayTextView.append("\n");
                        ((ChatActivity) chatSocketListener.host).displayTextView.append(chatBody);
                        return;
                    case 4:
                        ChatActivity chatActivity = (ChatActivity) chatSocketListener.host;
                        // A Q message opens a new bubble and makes it the append target, so the
                        // following A text lands there; then playback is stopped.
                        chatActivity.displayTextView = chatActivity.addTextBubble("DisplayText");
                        ((ChatActivity) chatSocketListener.host).stopPlayback();
                        return;
                    default:
                        return;
                }
            // Kind 3 reads the same message format for ChatCameraActivity but numbers the commands
            // differently: A is 0, E 1, I 2, Q 3. D has no entry here, so a D message is dropped.
            case 3:
                ChatSocketListener cameraSocketListener = (ChatSocketListener) this.owner;
                String cameraMessage = (String) this.payload;
                WebSocket cameraWebSocket = (WebSocket) this.extra;
                String cameraPrefix = cameraMessage.substring(0, 1).trim();
                String cameraBody = cameraMessage.substring(2).trim();
                switch (cameraPrefix.hashCode()) {
                    case 65:
                        if (cameraPrefix.equals("A")) {
                            command = 0;
                            break;
                        }
                        break;
                    case 69:
                        if (cameraPrefix.equals("E")) {
                            command = 1;
                            break;
                        }
                        break;
                    case 73:
                        if (cameraPrefix.equals("I")) {
                            command = 2;
                            break;
                        }
                        break;
                    case 81:
                        if (cameraPrefix.equals("Q")) {
                            command = 3;
                            break;
                        }
                        break;
                }
                switch (command) {
                    case 0:
                        if (!"END".equals(cameraBody)) {
                            ((ChatCameraActivity) cameraSocketListener.host).assistantBubble.append(cameraBody);
                            return;
                        }
                        ((ChatCameraActivity) cameraSocketListener.host).webSocket = null;
                        try {
                            cameraWebSocket.close(1000, "End");
                            return;
                        } catch (Exception e) {
                            Log.e("ChatCameraActivity", "close websocket", e);
                            return;
                        }
                    case 1:
                        Activity cameraActivity = (ChatCameraActivity) cameraSocketListener.host;
                        if (cameraBody.isEmpty() || cameraBody.equals("")) {
                            return;
                        }
                        // An empty E body posts nothing; a non-empty one goes to the UI thread as
                        // TaskRunnable kind 12.
                        cameraActivity.runOnUiThread(new TaskRunnable(12, cameraBody));
                        return;
                    case 2:
                        ChatCameraActivity cameraHost = (ChatCameraActivity) cameraSocketListener.host;
                        cameraHost.assistantBubble = ChatCameraActivity.addMessageView(cameraHost, "DisplayText");
                        ((ChatCameraActivity) cameraSocketListener.host).assistantBubble.append(cameraBody);
                        return;
                    case 3:
                        // Q also opens a fresh bubble as the next append target, then stops
                        // playback.
                        ChatCameraActivity cameraQuestionHost = (ChatCameraActivity) cameraSocketListener.host;
                        cameraQuestionHost.assistantBubble = ChatCameraActivity.addMessageView(cameraQuestionHost, "DisplayText");
                        ((ChatCameraActivity) cameraSocketListener.host).stopPlayback();
                        return;
                    default:
                        return;
                }
            case 4:
                // Kind 4 takes a MessageActivity, a JSON event string and a listener whose value
                // field holds the current source list from one event to the next.
                MessageActivity messageActivity = (MessageActivity) this.owner;
                String json = (String) this.payload;
                AgreementConfirmListener agreementConfirmListener = (AgreementConfirmListener) this.extra;
                // The result is unused; the call only throws NullPointerException when the
                // activity is null.
                messageActivity.getClass();
                // Every branch below is chosen by the event's "type" field; a type that matches
                // none of them returns without effect.
                JSONObject event = JSON.parseObject(json);
                DialogContext dialogContext = new DialogContext();
                if ("trace".equals(event.getString("type"))) {
                    return;
                }
                // For a tip event, "detect", "adjust" and "generate" each append a placeholder
                // line. "complete" ends the stream, clears busy and refreshes the views, and any
                // other tip text is ignored.
                if ("tip".equals(event.getString("type"))) {
                    if ("detect".equals(event.getString("text"))) {
                        dialogContext.setAnswer("AI搜索中…");
                        dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                        messageActivity.adapter.appendStreamText(dialogContext);
                        return;
                    }
                    if ("adjust".equals(event.getString("text"))) {
                        dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                        dialogContext.setAnswer("AI整理中…");
                        messageActivity.adapter.appendStreamText(dialogContext);
                        return;
                    } else if ("generate".equals(event.getString("text"))) {
                        dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                        dialogContext.setAnswer("AI生成中…");
                        messageActivity.adapter.appendStreamText(dialogContext);
                        return;
                    } else {
                        if ("complete".equals(event.getString("text"))) {
                            messageActivity.adapter.markStreamComplete();
                            messageActivity.busy = false;
                            messageActivity.refreshViews();
                            return;
                        }
                        return;
                    }
                }
                // Events that are not "source" are either answers or directives. A directive acts
                // only when its text is "GET_LOCATION", which asks the activity for the location.
                if (!"source".equals(event.getString("type"))) {
                    if (!"answer".equals(event.getString("type"))) {
                        if ("directive".equals(event.getString("type"))) {
                            if ("GET_LOCATION".equals(event.getString("text"))) {
                                messageActivity.requestLocation();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    // An answer with a "text" key becomes a text entry, or a text-and-image entry
                    // when sources call for it. Without "text", the "image" field is shown as an
                    // image entry.
                    if (event.containsKey("text")) {
                        String answer = event.getString("text");
                        // value holds the sources: an empty list until a "source" message with
                        // documents replaces it. If any stored
                        // resource is an AroundResource, the answer is shown as text plus image.
                        List<Resource> resources = (List) agreementConfirmListener.value;
                        String outputType = RecyclerViewAdapter.DialogTypeText;
                        // The scan stops at the first AroundResource. For example, a stored list
                        // of [plain, AroundResource] gives DialogTypeTextAndImage, and an empty
                        // list keeps DialogTypeText.
                        for (Resource resource : resources) {
                            if (resource instanceof AroundResource) {
                                outputType = RecyclerViewAdapter.DialogTypeTextAndImage;
                                break;
                            }
                        }
                        dialogContext.setOutputType(outputType);
                        dialogContext.setAnswer(answer);
                        // Speech is played only when TTS is on and the answer is non-empty, using
                        // the activity's current roleId.
                        if (messageActivity.ttsEnabled && !answer.equals("")) {
                            messageActivity.playTts(answer, messageActivity.roleId);
                        }
                    } else {
                        dialogContext.setAnswer(event.getString("image"));
                        dialogContext.setOutputType(RecyclerViewAdapter.DialogTypeImage);
                    }
                    messageActivity.adapter.appendStreamText(dialogContext);
                    // A true "rollback" flag ends the stream and clears busy like a "complete"
                    // tip, but does not call refreshViews.
                    if (event.containsKey("rollback") && event.getBoolean("rollback")) {
                        messageActivity.adapter.markStreamComplete();
                        messageActivity.busy = false;
                        return;
                    }
                    return;
                }
                // A source event whose "documents" key is absent yields null here and throws on
                // stream(). Each element is converted with ObjectConverter(10).
                JSONArray documentArray = event.getJSONArray("documents");
                List<Resource> documents = (List) documentArray.stream().map(new ObjectConverter(10)).collect(Collectors.toList());
                // An empty array neither replaces the stored list nor appends anything, so earlier
                // sources stay in force for later answers.
                if (documentArray.size() > 0) {
                    dialogContext.setResources(documents);
                    agreementConfirmListener.value = documents;
                    messageActivity.adapter.appendStreamText(dialogContext);
                    return;
                }
                return;
            case 5:
                // Kind 5 adds a pending entry that pairs the attachment and the question as image
                // input, with placeholder answer text, then refreshes the views.
                MessageActivity imageMessageActivity = (MessageActivity) this.owner;
                String attachment = (String) this.payload;
                String question = (String) this.extra;
                imageMessageActivity.getClass();
                DialogContext imageDialogContext = new DialogContext();
                imageDialogContext.setAttachment(attachment);
                imageDialogContext.setQuestion(question);
                imageDialogContext.setInputType(RecyclerViewAdapter.DialogTypeImage);
                imageDialogContext.setAnswer("AI生成中…");
                imageDialogContext.setOutputType(RecyclerViewAdapter.DialogTypeText);
                imageMessageActivity.adapter.appendStreamText(imageDialogContext);
                imageMessageActivity.refreshViews();
                return;
            case 6:
                // Kind 6 handles the same message format for VoiceAssistantActivity, reached
                // through the listener's context field: A is 0, E 1, I 2, Q 3, and anything else
                // is dropped.
                SpeechSocketListener speechSocketListener = (SpeechSocketListener) this.owner;
                String voiceMessage = (String) this.payload;
                WebSocket voiceWebSocket = (WebSocket) this.extra;
                String voicePrefix = voiceMessage.substring(0, 1).trim();
                String voiceBody = voiceMessage.substring(2).trim();
                switch (voicePrefix.hashCode()) {
                    case 65:
                        if (voicePrefix.equals("A")) {
                            command = 0;
                            break;
                        }
                        break;
                    case 69:
                        if (voicePrefix.equals("E")) {
                            command = 1;
                            break;
                        }
                        break;
                    case 73:
                        if (voicePrefix.equals("I")) {
                            command = 2;
                            break;
                        }
                        break;
                    case 81:
                        if (voicePrefix.equals("Q")) {
                            command = 3;
                            break;
                        }
                        break;
                }
                switch (command) {
                    case 0:
                        // A bodies stream into the current view until "END", which clears the
                        // socket reference and then closes with code 1000; a close failure is only
                        // logged.
                        if (!"END".equals(voiceBody)) {
                            ((VoiceAssistantActivity) speechSocketListener.context).displayTextView.append(voiceBody);
                            return;
                        }
                        ((VoiceAssistantActivity) speechSocketListener.context).webSocket = null;
                        try {
                            voiceWebSocket.close(1000, "End");
                            return;
                        } catch (Exception e) {
                            Log.e("VoiceAssistantActivity", "close websocket", e);
                            return;
                        }
                    case 1:
                        Activity voiceActivity = (VoiceAssistantActivity) speechSocketListener.context;
                        // An empty E body posts nothing; a non-empty one goes to the UI thread as
                        // DispatchRunnable kind 10.
                        if (voiceBody.isEmpty() || voiceBody.equals("")) {
                            return;
                        }
                        voiceActivity.runOnUiThread(new DispatchRunnable(voiceActivity, 10, voiceBody));
                        return;
                    case 2:
                        ((VoiceAssistantActivity) speechSocketListener.context).displayTextView.append("\n");
                        ((VoiceAssistantActivity) speechSocketListener.context).displayTextView.append(voiceBody);
                        return;
                    case 3:
                        VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) speechSocketListener.context;
                        // Q opens a new bubble as the append target and stops text-to-speech.
                        voiceAssistantActivity.displayTextView = voiceAssistantActivity.addBubble("DisplayText");
                        ((VoiceAssistantActivity) speechSocketListener.context).stopTts();
                        return;
                    default:
                        return;
                }
            case 7:
                // Kind 7 registers a state callback with the camera session's listener registry.
                // The callback goes into the listener set and is mapped to its executor, so
                // re-registering the same callback keeps one set entry and replaces its executor.
                CameraSession cameraSession = (CameraSession) this.owner;
                Executor executor = (Executor) this.payload;
                StateCallback stateCallback = (StateCallback) this.extra;
                ListenerRegistry listenerRegistry = cameraSession.listenerRegistry;
                ((HashSet) listenerRegistry.listeners).add(stateCallback);
                ((ArrayMap) listenerRegistry.executors).put(stateCallback, executor);
                return;
            case 8:
                SessionStateCallback sessionStateCallback = (SessionStateCallback) this.owner;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) this.payload;
                Surface surface = (Surface) this.extra;
                // Kind 8 forwards the capture session and the prepared surface to the callback
                // wrapped by the state callback.
                SessionCallbacks.onSurfacePrepared(sessionStateCallback.callback, cameraCaptureSession, surface);
                return;
            case 9:
                ((ImageCapture) this.owner).takePicture((Executor) this.payload, (PhotoCaptureCallback) this.extra);
                return;
            case 10:
                ((Executor) this.owner).execute(new CallbackRunnable((CombinedFuture) this.payload, 0, (ErrorCallback) this.extra));
                return;
            default:
                // Default: owner is the target file, payload the Context and extra the URL to
                // fetch.
                File file = (File) this.owner;
                Context context = (Context) this.payload;
                String url = (String) this.extra;
                try {
                    // Deleting any old copy first means the length check below measures only this
                    // download; File.length() is 0 for a missing file, so a download that writes
                    // nothing also fails the check.
                    if (file.exists()) {
                        file.delete();
                    }
                    HttpUtil.downloadToFile(context, url, file);
                    // A zero-length result throws, so an empty file is never opened.
                    if (file.length() == 0) {
                        throw new IOException("下载的文件为空");
                    }
                    // Waits 800 ms before opening, blocking whichever thread runs this task.
                    Thread.sleep(800L);
                    DocumentUtils.openFile(context, file);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
