/*
 * Runs the camera chat screen. onCreate routes the audio, finds the views, picks the role and
 * builds the player and recorder. onResume asks for the camera and then the microphone, and starts
 * each one once it is granted. Taps go to CameraClickListener by index, and recognised speech
 * comes back through RecognizerCallback. Each question opens its own chat socket, and its
 * ChatSocketListener fills the bubbles. The public fields are state shared with those listener
 * classes; onDestroy releases the player, recorder and socket and gives back the saved audio
 * settings.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.voicetools.CloseNotifier;
import ai.norsatix.assistant.voicetools.CustomRecorder;
import ai.norsatix.assistant.voicetools.DispatchRunnable;
import ai.norsatix.assistant.voicetools.PcmPlayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.account.AccountUtil;
import app.assistant.ui.MenuEntry;
import app.listeners.ActivityEventReceiver;
import app.listeners.CameraClickListener;
import app.listeners.ChatCameraRunnable;
import app.listeners.ChatSocketListener;
import app.listeners.RecognizerCallback;
import app.listeners.WrappedListener;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.widget.TextBubbleView;

import okhttp3.WebSocket;

/**
 * Camera chat with the museum guide: camera preview, voice questions about what the camera sees
 * (a photo is taken when the user starts speaking and sent with the question), "introduce" for
 * a photo with a ready-made question, photo saving, tips panel, and the answer spoken as PCM.
 */
public class ChatCameraActivity extends BasePermissionActivity {

    /** The screen's views. */
    public static final class Binding {
        public final PreviewView previewView;
        public final ImageView micButton;
        public final View statusView;
        public final View tipsPanel;
        public final TextView tipsButton;
        public final View listeningView;
        public final View idleView;
        public final ScrollView messageScroll;
        public final LinearLayout messageContent;

        /**
         * Looks up every view once, so it must run after setContentView; before that, findViewById
         * finds nothing and every field would be null.
         */
        Binding(ChatCameraActivity activity) {
            previewView = activity.findViewById(R.id.preview_view);
            micButton = activity.findViewById(R.id.btn_mic);
            statusView = activity.findViewById(R.id.status_view);
            tipsPanel = activity.findViewById(R.id.tips_panel);
            tipsButton = activity.findViewById(R.id.btn_tips);
            listeningView = activity.findViewById(R.id.listening_view);
            idleView = activity.findViewById(R.id.idle_view);
            messageScroll = activity.findViewById(R.id.message_scroll);
            messageContent = activity.findViewById(R.id.message_content);
        }
    }

    /**
     * Null until onCreate has set the content view; code outside this class reaches the views
     * through it.
     */
    public Binding binding;
    /**
     * roleId is the chosen MenuEntry's assistantId and sessionId is what its buildPath returns;
     * both go into every socket url.
     */
    public String roleId;
    public String sessionId;
    public PcmPlayer player;
    public CustomRecorder recorder;
    public ImageCapture imageCapture;
    public TextBubbleView userBubble;
    public TextBubbleView assistantBubble;
    /**
     * Gates startVoiceRecording: while false, no listening session starts, even when the recorder
     * is idle.
     */
    public boolean recordingEnabled = true;
    /** When "introduce" last went through (3 s debounce). */
    public long lastIntroduceTime = 0L;
    /** The url of the last uploaded photo, sent as the attachment of the next question. */
    public String photoUrl = "";
    public AccountUtil preferences;
    /**
     * Volatile so a socket stored on one thread is seen by the others, such as the timer running
     * on the main thread.
     */
    public volatile WebSocket webSocket = null;
    /**
     * Bound to the main looper, so timerTask and anything else posted here run on the UI thread;
     * onDestroy clears the whole queue.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /** 50000 ms is 50 s. */
    public final long timeoutMillis = 50000L;
    /** Closes a socket that is still open when the timeout runs out. */
    public final Runnable timerTask = () -> {
        // The field is read once and cleared before close, so only that one socket is closed; a
        // later run finds null and does nothing. 1000 is the WebSocket normal-closure code.
        WebSocket socket = webSocket;
        if (socket != null) {
            Log.d("ChatCameraActivity", "Timer expired");
            webSocket = null;
            socket.close(1000, "Timeout");
        }
    };
    /**
     * Registered in onResume and unregistered in onPause, so it only hears headset plugging while
     * the screen is in front.
     */
    public final ActivityEventReceiver headsetReceiver = new ActivityEventReceiver(1, this);
    /** The device's audio mode and speakerphone before this screen, given back in onDestroy. */
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The mode and speaker state are read before anything changes them, so onDestroy can put
        // back exactly what was there.
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        // With a wired headset the audio goes to it; otherwise communication mode runs with the
        // loudspeaker on, so the spoken answer plays out loud.
        if (audioManager.isWiredHeadsetOn()) {
            switchToEarpiece();
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }
        stopService(new Intent(this, FloatWindowService.class));
        setContentView(R.layout.activity_chat_camera);
        binding = new Binding(this);
        // The index picks the action, going by the view each listener is set on: 0 status, 1 save
        // photo, 2 introduce, 3 close, 4 mic, 5 tips.
        binding.statusView.setOnClickListener(new CameraClickListener(this, 0));
        findViewById(R.id.btn_save_photo).setOnClickListener(new CameraClickListener(this, 1));
        findViewById(R.id.btn_introduce).setOnClickListener(new CameraClickListener(this, 2));
        findViewById(R.id.btn_close).setOnClickListener(new CameraClickListener(this, 3));
        binding.micButton.setOnClickListener(new CameraClickListener(this, 4));
        binding.tipsButton.setOnClickListener(new CameraClickListener(this, 5));

        preferences = new AccountUtil(this);
        String selectedRoleStr = getIntent().getStringExtra("selected_role");
        // MUSEUM stays the role when no entry's assistantId equals the extra, for example when the
        // extra was not passed.
        MenuEntry selectedRole = MenuEntry.MUSEUM;
        for (MenuEntry entry : MenuEntry.values()) {
            if (entry.assistantId.equals(selectedRoleStr)) {
                selectedRole = entry;
                break;
            }
        }
        roleId = selectedRole.assistantId;
        sessionId = selectedRole.buildPath(this);
        // The player reports back through CloseNotifier 5; startVoiceRecording builds a new
        // recorder if this one is gone.
        player = new PcmPlayer(new CloseNotifier(5, this));
        recorder = new CustomRecorder(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Camera first, then the microphone: one permission request at a time.
        if (!checkAndRequestPermission(R.string.CameraPermissionTips, 1010, Manifest.permission.CAMERA, "first_ask_Camera", "相机权限说明")) {
            startCamera();
            if (!checkAndRequestPermission(R.string.RecordPermissionTips, 1000, Manifest.permission.RECORD_AUDIO, "first_ask_Record", "麦克风权限说明")) {
                startVoiceRecording();
            }
        }
        // Registered on every resume and unregistered on every pause, so the two calls stay
        // paired.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Leaving the screen stops both the spoken answer and the listening; the next onResume
        // starts listening again.
        stopPlayback();
        stopRecording();
        unregisterReceiver(headsetReceiver);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // Set to null so that null-checking calls such as stopPlayback do nothing after the
            // release.
            player = null;
        }
        if (recorder != null) {
            recorder.destroy();
            recorder = null;
        }
        if (webSocket != null) {
            webSocket.close(1000, "Normal closure");
        }
        // Drops a pending timerTask and any other queued work, so none of it runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(savedAudioMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request, or one with empty results, starts nothing; onResume asks again the
        // next time the screen comes back.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Once the camera is granted, the microphone is asked for in turn, the same order onResume
        // uses.
        if (requestCode == 1010) {
            startCamera();
            if (!checkAndRequestPermission(R.string.RecordPermissionTips, 1000, Manifest.permission.RECORD_AUDIO, "first_ask_Record", "麦克风权限说明")) {
                startVoiceRecording();
            }
        } else if (requestCode == 1000) {
            startVoiceRecording();
        }
    }

    /** Binds the preview and the picture use case to the back camera (DispatchRunnable 4). */
    public final void startCamera() {
        // getInstance only gives a future. DispatchRunnable 4 binds the camera when it completes,
        // and it runs on the main executor so it may touch the preview view.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new DispatchRunnable(this, 4, cameraProviderFuture), ContextCompat.getMainExecutor(this));
    }

    /** Starts listening (RecognizerCallback 1) unless the mic is off or already listening. */
    public final void startVoiceRecording() {
        // Recreated when null, so a call after the recorder has been destroyed still has one to
        // use.
        if (recorder == null) {
            recorder = new CustomRecorder(this);
        }
        // A second startListening during a live session is skipped, and so is any start while the
        // mic is switched off.
        if (!recorder.isListening() && recordingEnabled) {
            Log.i("ChatCameraActivity", "startRecording");
            recorder.startListening(new RecognizerCallback(this, 1));
        }
    }

    /** Cancels an active listening session and shows the idle state. */
    public final void stopRecording() {
        // cancel is called only for a live session, but the idle view is shown either way.
        if (recorder != null && recorder.isListening()) {
            recorder.cancel();
        }
        stopAsrAnimation();
        Log.i("ChatCameraActivity", "stopRecording");
    }

    /** Shows the idle state instead of the listening one. */
    public final void stopAsrAnimation() {
        // runOnUiThread lets any thread call this; on the UI thread it runs at once.
        runOnUiThread(new ChatCameraRunnable(this, 3));
    }

    /** Stops the spoken answer and hides the speaking state. */
    public final void stopPlayback() {
        if (player != null) {
            // The view change goes to the UI thread, while player.stop runs on the caller's
            // thread.
            runOnUiThread(new ChatCameraRunnable(this, 2));
            player.stop();
        }
    }

    /** Routes the call audio to a wired headset: speaker and Bluetooth SCO off. */
    public final void switchToEarpiece() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setBluetoothScoOn(false);
        // The microphone is unmuted only while a wired headset is in; otherwise its mute state is
        // left as it was.
        if (audioManager.isWiredHeadsetOn()) {
            audioManager.setMicrophoneMute(false);
        }
        Log.d("ChatCameraActivity", "已切换到耳机模式");
    }

    /** Asks a recognised question together with the last uploaded photo. */
    public final void sendMessage(String question) {
        // photoUrl stays empty until an upload reply has set it, so a question asked before any
        // photo goes out with an empty image url.
        connectWebSocket(question, photoUrl);
    }

    /**
     * Opens a chat socket for one question; ChatSocketListener 1 sends it with the image url. The
     * socket is stored under the activity's lock, which the listener's check takes too.
     */
    public final synchronized void connectWebSocket(String question, String imageUrl) {
        // Authorization takes priority over apiKey, and with neither the url carries no
        // credential. Example: authorization "abc" appends "&authorization=abc" even when an
        // apiKey is stored.
        String apiKey = preferences.prefs.getString("apiKey", "");
        String authorization = preferences.prefs.getString("authorization", "");
        // The extra parameters are joined with "&", so they extend the query that chatSocketUrl
        // already carries; speed 0.8 and showWelcome=false are fixed for this screen.
        String wsUrl = String.format(ApiEndpoints.chatSocketUrl + "&roleId=%s&speed=0.8&sessionId=%s&showWelcome=false", roleId, sessionId);
        if (authorization != null && !authorization.isEmpty()) {
            wsUrl += "&authorization=" + authorization;
        } else if (apiKey != null && !apiKey.isEmpty()) {
            wsUrl += "&apiKey=" + apiKey;
        }
        // A new socket gets its own timeout; the previous socket's is dropped.
        handler.removeCallbacks(timerTask);
        // The returned instance is not kept; openWebSocket and uploadFile are called statically.
        HttpUtil.getInstance();
        // A null imageUrl is passed on as an empty string, so the listener always gets a non-null
        // url.
        webSocket = HttpUtil.openWebSocket(wsUrl, new ChatSocketListener(this, question, imageUrl == null ? "" : imageUrl, 1));
    }

    /** Uploads a photo; the reply (WrappedListener) keeps its url and, with autoSend, asks about it. */
    public final void uploadImage(File file, boolean autoSend) {
        HttpUtil.getInstance();
        HttpUtil.uploadFile(this, file, new WrappedListener(this, autoSend));
    }

    /** Adds a text bubble ("DisplayAsr" for the user, "DisplayText" for the guide) and scrolls to it. */
    public static TextBubbleView addMessageView(ChatCameraActivity activity, String style) {
        // Adds a view to the layout, so it must run on the UI thread.
        TextBubbleView bubble = new TextBubbleView(activity, style);
        bubble.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.binding.messageContent.addView(bubble);
        // The scroll waits 300 ms so the new bubble has been laid out and fullScroll reaches the
        // real bottom.
        activity.binding.messageScroll.postDelayed(() -> activity.binding.messageScroll.fullScroll(View.FOCUS_DOWN), 300);
        return bubble;
    }

    /** Returns the JPEG bytes of a captured image. */
    public static byte[] imageToJpeg(ChatCameraActivity activity, ImageProxy image) {
        // Only plane 0 is read, because a JPEG capture holds the whole compressed image in one
        // plane. The array is sized from remaining(), and get advances the buffer.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }

    /** Decodes the JPEG and writes it, scaled to at most 1280 px, into a cache file for upload. */
    public static File decodeJpeg(ChatCameraActivity activity, byte[] jpeg) throws IOException {
        // decodeByteArray returns null for bytes it cannot decode, and that case becomes an
        // IOException for the caller.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            throw new IOException("Not a JPEG image");
        }
        // The longer side is capped at 1280 and the other side keeps its ratio. Example: 4000x3000
        // gives scale 0.32 and 1280x960; 800x600 gives min(1, 1.6) = 1 and is left as it is.
        float scale = Math.min(1f, 1280f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // The millisecond timestamp keeps names apart between captures; the cache directory may be
        // cleared by the system.
        File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 85 of 100; try-with-resources closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        }
        return file;
    }
}
