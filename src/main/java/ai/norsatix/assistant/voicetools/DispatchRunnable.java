/*
 * Wraps one deferred action in a Runnable: the numeric task type picks a branch of run(), which
 * casts the stored target and argument to the types that branch expects and acts on them. Callers
 * build an instance with a target, a type and an argument, then pass it to a thread, executor or
 * UI queue. The branches cover streaming speech audio, playback-state and emotion updates in three
 * activities, CameraX binding, account registration and profile storage, and callbacks in the
 * camera, image-processing and image-saving pipeline. The target and argument must match the casts
 * of the chosen branch, or run() throws ClassCastException. Branch 22 chains to branch 23 by
 * posting a new instance onto the saver's executor.
 */
package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.ChatActivity;
import ai.norsatix.assistant.activity.ChatCameraActivity;
import ai.norsatix.assistant.activity.MainActivity;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.voicetools.asr.XunfeiAsrV2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Logger;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.res.ResourcesCompat;

import app.listeners.ChatActionRunnable;
import app.listeners.ChatCameraRunnable;
import app.listeners.UserCenterFragment;
import app.listeners.VoiceAssistantUiTask;

import app.support.ApiEndpoints;
import app.support.DocumentUtils;
import app.support.DispatchCallback;

import app.dispatch.DispatchHandler;

import app.net.HttpUtil;

import app.account.AccountUtil;

import camera.CameraSession;
import camera.DeferrableSurface;
import camera.ListenerRegistry;
import camera.SurfaceRequest;

import camera2.Camera2CameraImpl;
import camera2.CaptureResultListener;
import camera2.SettableImageProxyBundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.common.util.concurrent.ListenableFuture;

import imageprocessing.CaptureProcessorPipeline;
import imageprocessing.ImageInfo;
import imageprocessing.ImageProcessorQueue;
import imageprocessing.ImageProxy;
import imageprocessing.ImageSaver;
import imageprocessing.SettableImageProxy;
import imageprocessing.SurfaceOutput;
import imageprocessing.SurfaceOutputConsumer;
import imageprocessing.SurfaceProcessor;
import imageprocessing.SurfaceRequestListener;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;

/**
 * Immutable after construction, so one instance can be queued once and run on any thread without
 * shared mutable state of its own.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(); any value without its own case, such as 0, 12 or 18, runs the
     * default surface-termination branch.
     */
    public final int mTaskType;
    /**
     * The object the branch acts on, such as an activity, camera session or image saver; its
     * runtime type must match the branch's cast.
     */
    public final Object mTaskTarget;
    /**
     * Payload for the branch: a play state, emotion label, future, JSON object, file, URI or
     * callback, depending on the task type. Some branches accept null here, for example branch 26.
     */
    public final Object mTaskArgument;

    /**
     * Argument order is target, type, argument, which differs from the field order.
     */
    public DispatchRunnable(Object target, int taskType, Object argument) {
        this.mTaskType = taskType;
        this.mTaskTarget = target;
        this.mTaskArgument = argument;
    }

    @Override
    public final void run() {
        // Each case returns on its own, so no branch falls through into the next.
        switch (this.mTaskType) {
            case 1:
                // Hands the socket to the static sender together with the recognizer instance, so
                // the send work runs on whatever thread runs this task.
                XunfeiAsrV2.sendAudioQueue((XunfeiAsrV2) this.mTaskTarget, (WebSocket) this.mTaskArgument);
                return;
            case 2:
                ChatActivity chatActivity = (ChatActivity) this.mTaskTarget;
                PcmPlayer.PlayState chatPlayState = (PcmPlayer.PlayState) this.mTaskArgument;
                // ChatActionRunnable code 4 is posted while playback is Playing; every other
                // state, including null, posts code 0. runOnUiThread keeps the view work on the
                // main thread.
                if (chatPlayState == PcmPlayer.PlayState.Playing) {
                    Log.i("ChatActivity", "startTTSAnimationView ");
                    chatActivity.runOnUiThread(new ChatActionRunnable(chatActivity, 4));
                    return;
                }
                chatActivity.runOnUiThread(new ChatActionRunnable(chatActivity, 0));
                return;
            case 3:
                ChatActivity chatActivity2 = (ChatActivity) this.mTaskTarget;
                // The emotion must be non-null, since equals is called on it before any check.
                String emotion = (String) this.mTaskArgument;
                // The neutral label is displayed with the calm wording, so "中立" and "平静" give the
                // same text. Any other value is appended to the prefix as is; for example "开心"
                // becomes "感知到您的情感：开心".
                String emotionLabel = "感知到您的情感：平静";
                if (!emotion.equals("中立")) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("感知到您的情感：");
                    sb.append(emotion);
                    emotionLabel = sb.toString();
                }
                chatActivity2.emotionText.setText(emotionLabel);
                // Labels that share an image are grouped; an unknown label still updates the text
                // but leaves the previous image in place.
                switch (emotion) {
                    case "中立":
                    case "平静":
                        chatActivity2.emotionImage.setImageResource(R.mipmap.calm);
                        return;
                    case "伤心":
                    case "悲伤":
                        chatActivity2.emotionImage.setImageResource(R.mipmap.sad);
                        return;
                    case "厌恶":
                    case "轻蔑":
                        chatActivity2.emotionImage.setImageResource(R.mipmap.hated);
                        return;
                    case "开心":
                    case "快乐":
                    case "高兴":
                        chatActivity2.emotionImage.setImageResource(R.mipmap.happy);
                        return;
                    case "恐惧":
                        chatActivity2.emotionImage.setImageResource(R.mipmap.afraid);
                        return;
                    case "愤怒":
                    case "生气":
                        chatActivity2.emotionImage.setImageResource(R.mipmap.angry);
                        return;
                    case "惊讶":
                        chatActivity2.emotionImage.setImageResource(R.mipmap.surprised);
                        return;
                    default:
                        return;
                }
            case 4:
                ChatCameraActivity chatCameraActivity = (ChatCameraActivity) this.mTaskTarget;
                // Unchecked cast: the argument must be the future that yields the process camera
                // provider.
                ListenableFuture<ProcessCameraProvider> cameraProviderFuture = (ListenableFuture<ProcessCameraProvider>) this.mTaskArgument;
                try {
                    // get() blocks until the provider is ready and throws if the future failed;
                    // that failure is logged by the outer catch as an initialization error.
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(chatCameraActivity.binding.previewView.getSurfaceProvider());
                    // The capture use case is stored on the activity before binding, so it is set
                    // even when the binding below fails.
                    chatCameraActivity.imageCapture = new ImageCapture.Builder().build();
                    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                    try {
                        // Unbinding first releases use cases bound earlier, so a repeated run does
                        // not try to bind the same use cases twice to the lifecycle.
                        cameraProvider.unbindAll();
                        // Binds preview and capture to the activity's lifecycle, so the camera
                        // opens and closes with it.
                        cameraProvider.bindToLifecycle(chatCameraActivity, cameraSelector, preview, chatCameraActivity.imageCapture);
                        return;
                    } catch (Exception e2) {
                        Log.e("ChatCameraActivity", "Use case binding failed", e2);
                        return;
                    }
                } catch (Exception e4) {
                    Log.e("ChatCameraActivity", "Camera initialization failed", e4);
                    return;
                }
            case 5:
                ChatCameraActivity chatCameraActivity2 = (ChatCameraActivity) this.mTaskTarget;
                PcmPlayer.PlayState cameraPlayState = (PcmPlayer.PlayState) this.mTaskArgument;
                // Mirrors branch 2 with different codes: 0 while Playing and 2 for every other
                // state.
                if (cameraPlayState == PcmPlayer.PlayState.Playing) {
                    chatCameraActivity2.runOnUiThread(new ChatCameraRunnable(chatCameraActivity2, 0));
                    return;
                } else {
                    chatCameraActivity2.runOnUiThread(new ChatCameraRunnable(chatCameraActivity2, 2));
                    return;
                }
            case 6:
                MainActivity mainActivity = (MainActivity) this.mTaskTarget;
                JSONObject registration = (JSONObject) this.mTaskArgument;
                // Touches the singleton so the shared client read below has been created.
                HttpUtil.getInstance();
                try {
                    MediaType mediaType = MediaType.get("application/json");
                    // The registration JSON is sent as the request body as is, with no fields
                    // added.
                    RequestBody requestBody = RequestBody.create(registration.toString(), mediaType);
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(ApiEndpoints.registryUrl);
                    requestBuilder.method("POST", requestBody);
                    Request request = requestBuilder.build();
                    try {
                        OkHttpClient client = HttpUtil.client;
                        // execute() is synchronous and blocks the calling thread, so this branch
                        // has to run off the main thread, where Android rejects network calls.
                        Response response = client.newCall(request).execute();
                        try {
                            ResponseBody body = response.body();
                            if (response.isSuccessful()) {
                                // Expects a JSON body with data.apiKey; a missing data object
                                // makes getJSONObject return null and the chained call throws,
                                // which closes the response and lands in the outer catch.
                                String apiKey = JSON.parseObject(body.string()).getJSONObject("data").getString("apiKey");
                                AccountUtil.save(mainActivity, "apiKey", apiKey);
                                Log.i("OkHttpUtil", "registry response: apiKey saved");
                            } else {
                                // On a non-success status the error body is read only for logging,
                                // and no key is saved.
                                Log.e("OkHttpUtil", "registry Error response: " + body.string());
                            }
                        } catch (Throwable th) {
                            // Reproduces try-with-resources: the response is closed on any
                            // throwable, and a failure while closing is attached as suppressed
                            // rather than replacing the first error.
                            try {
                                response.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        // Reached only on the normal path, so the response is closed exactly once.
                        response.close();
                    } catch (IOException e5) {
                        // I/O failures from the call are printed and swallowed; other exceptions
                        // go to the outer handler, so the task never throws.
                        e5.printStackTrace();
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                }
                return;
            case 7:
                DispatchCallback userInfoCallback = (DispatchCallback) this.mTaskTarget;
                JSONObject loginUser = (JSONObject) this.mTaskArgument;
                // The activity comes from the callback wrapper, not from the target itself.
                MainActivity mainActivity2 = (MainActivity) userInfoCallback.activity;
                // Each key is saved only when present in the JSON, so a partial profile leaves
                // earlier stored values for missing keys untouched.
                if (loginUser.get("name") != null) {
                    AccountUtil.save(mainActivity2, "username", loginUser.getString("name"));
                }
                if (loginUser.get("phone") != null) {
                    AccountUtil.save(mainActivity2, "phone", loginUser.getString("phone"));
                }
                if (loginUser.get("id") != null) {
                    // The JSON key "id" is stored under the account key "userId".
                    AccountUtil.save(mainActivity2, "userId", loginUser.getString("id"));
                }
                if (loginUser.get("wxuser") != null) {
                    AccountUtil.save(mainActivity2, "wxuser", loginUser.getString("wxuser"));
                }
                if (loginUser.get("avatar_key") != null) {
                    AccountUtil.save(mainActivity2, "avatar_key", loginUser.getString("avatar_key"));
                    return;
                }
                return;
            case 8:
                DispatchHandler dispatchHandler = (DispatchHandler) this.mTaskTarget;
                JSONObject centerUser = (JSONObject) this.mTaskArgument;
                // The fragment is reached through the handler's target field and must be attached,
                // since its context is used for storage and Glide.
                UserCenterFragment userCenterFragment = (UserCenterFragment) dispatchHandler.target;
                if (centerUser.get("name") != null) {
                    String name = centerUser.getString("name");
                    AccountUtil.save(userCenterFragment.getContext(), "username", name);
                    // An empty name is stored as empty but shown as a fixed placeholder text.
                    userCenterFragment.userNameView.setText(name.isEmpty() ? "已登录" : name);
                    // Clears the second text view and shows the settings button once a name field
                    // has arrived, even if it is empty.
                    userCenterFragment.modifyView.setText("");
                    userCenterFragment.settingButton.setVisibility(View.VISIBLE);
                }
                if (centerUser.get("phone") != null) {
                    AccountUtil.save(userCenterFragment.getContext(), "phone", centerUser.getString("phone"));
                }
                if (centerUser.get("id") != null) {
                    AccountUtil.save(userCenterFragment.getContext(), "userId", centerUser.getString("id"));
                }
                if (centerUser.get("wxuser") != null) {
                    AccountUtil.save(userCenterFragment.getContext(), "wxuser", centerUser.getString("wxuser"));
                }
                if (centerUser.get("avatar_key") != null) {
                    String avatarKey = centerUser.getString("avatar_key");
                    AccountUtil.save(userCenterFragment.getContext(), "avatar_key", avatarKey);
                    // An empty key falls back to the bundled icon resource; Glide accepts either a
                    // resource id or a string model.
                    Object avatar = avatarKey.isEmpty() ? Integer.valueOf(R.mipmap.icon) : avatarKey;
                    // Glide ties the load to the fragment's context, and into() replaces whatever
                    // the avatar view showed before.
                    Glide.with(userCenterFragment.getContext()).load(avatar).into(userCenterFragment.avatarView);
                    return;
                }
                return;
            case 9:
                VoiceAssistantActivity voiceAssistantActivity = (VoiceAssistantActivity) this.mTaskTarget;
                PcmPlayer.PlayState voicePlayState = (PcmPlayer.PlayState) this.mTaskArgument;
                if (voicePlayState == PcmPlayer.PlayState.Playing) {
                    Log.i("VoiceAssistantActivity", "startTTSAnimationView ");
                    voiceAssistantActivity.runOnUiThread(new VoiceAssistantUiTask(voiceAssistantActivity, 4));
                    return;
                } else {
                    Log.i("VoiceAssistantActivity", "stopTTSAnimationView ");
                    voiceAssistantActivity.runOnUiThread(new VoiceAssistantUiTask(voiceAssistantActivity, 0));
                    return;
                }
            case 10:
                VoiceAssistantActivity voiceAssistantActivity2 = (VoiceAssistantActivity) this.mTaskTarget;
                String voiceEmotion = (String) this.mTaskArgument;
                String voiceEmotionLabel = "感知到您的情感：平静";
                if (!voiceEmotion.equals("中立")) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("感知到您的情感：");
                    sb2.append(voiceEmotion);
                    voiceEmotionLabel = sb2.toString();
                }
                voiceAssistantActivity2.emotionText.setText(voiceEmotionLabel);
                switch (voiceEmotion) {
                    case "中立":
                    case "平静":
                        voiceAssistantActivity2.emotionImage.setImageResource(R.mipmap.calm);
                        return;
                    case "厌恶":
                        voiceAssistantActivity2.emotionImage.setImageResource(R.mipmap.hated);
                        return;
                    case "快乐":
                        voiceAssistantActivity2.emotionImage.setImageResource(R.mipmap.happy);
                        return;
                    case "悲伤":
                        voiceAssistantActivity2.emotionImage.setImageResource(R.mipmap.sad);
                        return;
                    case "恐惧":
                        voiceAssistantActivity2.emotionImage.setImageResource(R.mipmap.afraid);
                        return;
                    case "愤怒":
                        voiceAssistantActivity2.emotionImage.setImageResource(R.mipmap.angry);
                        return;
                    case "惊讶":
                        voiceAssistantActivity2.emotionImage.setImageResource(R.mipmap.surprised);
                        return;
                    default:
                        return;
                }
            case 11:
                CameraSession cameraControl = (CameraSession) this.mTaskTarget;
                camera.CameraCaptureCallback callback = (camera.CameraCaptureCallback) this.mTaskArgument;
                // Removes the callback from both the listener set and the executor map, so the two
                // collections in the registry stay keyed alike.
                ListenerRegistry callbackRegistry = cameraControl.listenerRegistry;
                ((HashSet) callbackRegistry.listeners).remove(callback);
                ((ArrayMap) callbackRegistry.executors).remove(callback);
                return;
            // Forwards a completed capture result to the callback's b method.
            case 13:
                ((camera.CameraCaptureCallback) this.mTaskTarget).b((camera.CameraCaptureResult) this.mTaskArgument);
                return;
            // Forwards a capture failure to the callback's c method.
            case 14:
                ((camera.CameraCaptureCallback) this.mTaskTarget).c((camera.CameraCaptureFailure) this.mTaskArgument);
                return;
            case 15:
                camera2.CameraControlSessionCallback captureRequestQueue = (camera2.CameraControlSessionCallback) this.mTaskTarget;
                TotalCaptureResult totalCaptureResult = (TotalCaptureResult) this.mTaskArgument;
                // Matches are collected first and removed after the loop, because removing from
                // the set while iterating it would throw ConcurrentModificationException.
                HashSet<CaptureResultListener> hashSet = new HashSet<>();
                HashSet<CaptureResultListener> pending = (HashSet<CaptureResultListener>) captureRequestQueue.b;
                for (CaptureResultListener captureCallback : pending) {
                    // Every pending listener is offered the same result; each one whose a(...)
                    // returns true is dropped, and the others stay for later results.
                    if (captureCallback.a(totalCaptureResult)) {
                        hashSet.add(captureCallback);
                    }
                }
                if (!hashSet.isEmpty()) {
                    pending.removeAll(hashSet);
                    return;
                }
                return;
            // Releases the Surface before the SurfaceTexture it was built on.
            case 16:
                ((Surface) this.mTaskTarget).release();
                ((SurfaceTexture) this.mTaskArgument).release();
                return;
            case 17:
                Camera2CameraImpl camera = (Camera2CameraImpl) this.mTaskTarget;
                String useCaseId = (String) this.mTaskArgument;
                // Logs the state change before the map is touched.
                camera.e("Use case " + useCaseId + " INACTIVE", null);
                LinkedHashMap linkedHashMap = (LinkedHashMap) camera.a.c;
                if (linkedHashMap.containsKey(useCaseId)) {
                    camera.UseCaseAttachInfo useCaseState = (camera.UseCaseAttachInfo) linkedHashMap.get(useCaseId);
                    // Clears the d flag of the entry; the entry is removed only when its c flag is
                    // false as well, so an entry with c still set stays in the map.
                    useCaseState.d = false;
                    if (!useCaseState.c) {
                        linkedHashMap.remove(useCaseId);
                    }
                }
                // w() runs whether or not the use case was found in the map.
                camera.w();
                return;
            case 19:
                CaptureProcessorPipeline captureProcessorPipeline = (CaptureProcessorPipeline) this.mTaskTarget;
                ImageProxy imageProxy = (ImageProxy) this.mTaskArgument;
                boolean closed;
                // The closed flag is read under lock h, but the processing below runs outside the
                // lock, so a close that happens meanwhile does not stop this image.
                synchronized (captureProcessorPipeline.h) {
                    closed = captureProcessorPipeline.i;
                }
                if (!closed) {
                    int width = imageProxy.getWidth();
                    int height = imageProxy.getHeight();
                    Size size = new Size(width, height);
                    // Takes the first key of the pending info's tag map as the stage key; an empty
                    // map makes next() throw NoSuchElementException.
                    String stageKey = (String) captureProcessorPipeline.g.getTagBundle().tagMap.keySet().iterator().next();
                    Integer stageId = (Integer) captureProcessorPipeline.g.getTagBundle().tagMap.get(stageKey);
                    // Fails fast with NullPointerException when the key has no stage id.
                    Objects.requireNonNull(stageId);
                    ImageInfo sourceInfo = captureProcessorPipeline.g;
                    // Wraps the image with its own size and the pending ImageInfo.
                    SettableImageProxy processorInput = new SettableImageProxy(imageProxy, size, sourceInfo);
                    // The pending info is cleared after it is attached, so it goes to exactly one
                    // image.
                    captureProcessorPipeline.g = null;
                    // A single stage id is sent, so the bundle carries one image.
                    List<Integer> stageIds = Collections.singletonList(stageId);
                    SettableImageProxyBundle processingRequest = new SettableImageProxyBundle(stageKey, stageIds);
                    processingRequest.b(processorInput);
                    try {
                        // Processing errors are logged and swallowed so the cleanup below still
                        // runs.
                        captureProcessorPipeline.b.b(processingRequest);
                    } catch (Exception e6) {
                        Logger.w("CaptureProcessorPipeline", "Post processing image failed! " + e6.getMessage());
                    }
                }
                // j is reset under the same lock h on every path, including when the pipeline was
                // closed, before e() is called.
                synchronized (captureProcessorPipeline.h) {
                    captureProcessorPipeline.j = false;
                }
                captureProcessorPipeline.e();
                return;
            case 20:
                ImageCapture boundUseCase = (ImageCapture) this.mTaskTarget;
                ImageCapture.OnImageCapturedCallback imageCallback = (ImageCapture.OnImageCapturedCallback) this.mTaskArgument;
                StringBuilder sb3 = new StringBuilder();
                sb3.append("Not bound to a valid Camera [");
                sb3.append(boundUseCase);
                sb3.append("]");
                // Reports the failure through the callback with error code 4 and the use case
                // named in the message, instead of throwing.
                imageCallback.onError(new ImageCaptureException(4, sb3.toString(), null));
                return;
            case 21:
                ImageProcessorQueue processorQueue = (ImageProcessorQueue) this.mTaskTarget;
                SettableImageProxy processorInput2 = (SettableImageProxy) this.mTaskArgument;
                // Forwards the input image to h of the queue's e field, on the thread running this
                // task.
                processorQueue.e.h(processorInput2);
                return;
            case 22:
                // Copies the temporary file into MediaStore and reports the outcome.
                ImageSaver imageSaver = (ImageSaver) this.mTaskTarget;
                // The file holds the captured image written earlier; it is deleted in the finally
                // block on every path, success or failure.
                File file = (File) this.mTaskArgument;
                ImageCapture.OutputFileOptions outputOptions = imageSaver.d;
                int saveError = 0;
                String msg = null;
                Exception exception = null;
                Uri uriInsert = null;
                try {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentValues contentValues = outputOptions.getContentValues();
                    ContentResolver contentResolver = outputOptions.getContentResolver();
                    if (uri != null && contentResolver != null) {
                        // A copy of the caller's values is used, so adding the pending flag does
                        // not change the output options.
                        ContentValues pendingValues = new ContentValues(contentValues);
                        // On API 29 and later the row is inserted with is_pending set to 1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            pendingValues.put("is_pending", 1);
                        }
                        uriInsert = contentResolver.insert(uri, pendingValues);
                        // A null insert result and a failed copy both set error 1 with their own
                        // message; for example, a null URI reports "Failed to insert URI." and
                        // skips the copy.
                        if (uriInsert == null) {
                            saveError = 1;
                            msg = "Failed to insert URI.";
                        } else {
                            if (!imageSaver.a(file, uriInsert)) {
                                saveError = 1;
                                msg = "Failed to save to URI.";
                            }
                            // d is called with the inserted URI even when the copy failed.
                            imageSaver.d(uriInsert);
                        }
                    }
                } catch (IOException | IllegalArgumentException e7) {
                    saveError = 1;
                    msg = "Failed to write destination file.";
                    exception = e7;
                } finally {
                    file.delete();
                }
                // Any error goes to c and the success task is not posted.
                if (saveError != 0) {
                    imageSaver.c(saveError, msg, exception);
                    return;
                }
                try {
                    // Success is reported by posting branch 23 with the inserted URI onto the
                    // saver's executor e, not by calling it directly.
                    imageSaver.e.execute(new DispatchRunnable(imageSaver, 23, uriInsert));
                } catch (RejectedExecutionException unused2) {
                    Logger.w("ImageSaver", "Application executor rejected executing OnImageSavedCallback.onImageSaved callback. Skipping.");
                }
                return;
            case 23:
                ImageSaver imageSaver2 = (ImageSaver) this.mTaskTarget;
                Uri uri2 = (Uri) this.mTaskArgument;
                // The callback is found through the saver's f field, and its activity must be the
                // camera chat activity.
                DispatchCallback imageSavedCallback = (DispatchCallback) imageSaver2.f.b;
                StringBuilder sb4 = new StringBuilder();
                sb4.append("图片已保存至: ");
                sb4.append(uri2);
                // The message is a fixed prefix followed by the URI's string form, shown as a
                // toast and logged.
                String msg2 = sb4.toString();
                ChatCameraActivity chatCameraActivity3 = (ChatCameraActivity) imageSavedCallback.activity;
                DocumentUtils.showToast(chatCameraActivity3.getBaseContext(), msg2);
                Log.d("ChatCameraActivity", msg2);
                return;
            case 24:
                SurfaceRequestListener surfaceListener = (SurfaceRequestListener) this.mTaskTarget;
                SurfaceRequest surfaceHolder2 = (SurfaceRequest) this.mTaskArgument;
                // Hands the listener to the request's e method.
                surfaceHolder2.e(surfaceListener);
                return;
            // Forwards the surface output to the consumer's d method.
            case 25:
                ((SurfaceOutputConsumer) this.mTaskTarget).d((SurfaceOutput) this.mTaskArgument);
                return;
            case 26:
                SurfaceProcessor surfaceProcessor = (SurfaceProcessor) this.mTaskTarget;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) this.mTaskArgument;
                // d() runs before the completer is set, so the future completes only after it
                // returns; a null completer skips completion.
                surfaceProcessor.d();
                if (completer != null) {
                    completer.set(null);
                }
                return;
            case 27:
                // The processor comes from the callback's activity field and is passed to the
                // request's e method.
                DispatchCallback dispatchCallback = (DispatchCallback) this.mTaskTarget;
                ((SurfaceRequest) this.mTaskArgument).e((SurfaceProcessor) dispatchCallback.activity);
                return;
            // Delivers the font to the callback on the thread running this task.
            case 28:
                ((ResourcesCompat.FontCallback) this.mTaskTarget).onFontRetrieved((Typeface) this.mTaskArgument);
                return;
            default:
                // Reached for type 0, 12, 18 and any other unlisted value.
                DeferrableSurface deferrableSurface = (DeferrableSurface) this.mTaskTarget;
                String stackTrace = (String) this.mTaskArgument;
                try {
                    // get() blocks until the future e completes; a failed or cancelled future
                    // throws and goes to the catch below.
                    deferrableSurface.e.get();
                    // On normal termination the static counter j is decremented and logged
                    // together with the current value of i.
                    deferrableSurface.e("Surface terminated", DeferrableSurface.j.decrementAndGet(), DeferrableSurface.i.get());
                    return;
                } catch (Exception e8) {
                    // The trace string passed as the argument is included so the log shows where
                    // the surface was created.
                    Logger.w("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + stackTrace);
                    // The closed flag and use count are read under lock a, so the message shows
                    // one consistent state.
                    synchronized (deferrableSurface.a) {
                        String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                deferrableSurface, deferrableSurface.c, deferrableSurface.b);
                        // Throws out of run(), so the exception reaches the thread or executor
                        // running this task, with the original failure as its cause.
                        throw new IllegalArgumentException(message, e8);
                    }
                }
        }
    }
}
