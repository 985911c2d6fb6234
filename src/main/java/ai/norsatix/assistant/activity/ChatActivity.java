/*
 * Runs a voice chat screen for one assistant role. onCreate remembers the device's audio routing
 * and switches it to earpiece or speakerphone, builds the views, picks the role from the intent
 * and opens a WebSocket for that role and session. onResume asks for the microphone permission and
 * starts recognition, and onPause stops playback and recording. onDestroy releases the player,
 * recorder, socket and handler callbacks and gives back the saved routing. minimizeToFloatWindow
 * passes the role and session to FloatWindowService and records the current routing, so that
 * onDestroy leaves it unchanged.
 */
package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.voicetools.CloseNotifier;
import ai.norsatix.assistant.voicetools.CustomRecorder;
import ai.norsatix.assistant.voicetools.PcmPlayer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.adapter.BubbleUpdater;
import app.assistant.ui.MenuEntry;
import app.listeners.ActivityEventReceiver;
import app.listeners.ChatActionRunnable;
import app.listeners.ChatClickListener;
import app.listeners.CallTimeoutTask;
import app.listeners.ChatSocketListener;
import app.listeners.RecognizerCallback;
import app.listeners.ScreenResultCallback;
import app.net.HttpUtil;
import okhttp3.WebSocket;
import app.support.ApiEndpoints;
import app.account.AccountUtil;
import app.widget.TextBubbleView;

import com.bumptech.glide.Glide;

/**
 * Each helper below is built from this activity plus an int code: codes 0 to 4 for
 * ChatClickListener, and 0, 1 and 3 for ChatActionRunnable.
 */
public class ChatActivity extends BasePermissionActivity {

    public String roleId;
    public String sessionId;
    public LinearLayout contentLayout;
    public AppCompatTextView captionsView;
    public AppCompatTextView titleView;
    public TextBubbleView displayTextView;
    public AppCompatImageView micButton;
    public ImageView ttsAnimationView;
    public ImageView asrAnimationView;
    public ImageView xiaosiView;
    public ScrollView foldScroll;
    public PcmPlayer player;
    public CustomRecorder recorder;
    public TextBubbleView asrTextView;
    public AppCompatImageView hangupButton;
    /**
     * addTextBubble replaces this with a new Handler on each call, so onDestroy clears callbacks
     * only from the instance current at that time.
     */
    public Handler handler = new Handler();
    public MenuEntry selectedRole;
    /**
     * 50000 ms is 50 seconds.
     */
    public final long timeoutMillis = 50000L; // 超时时间
    public LinearLayout interruptLayout;
    public AccountUtil preferences;
    public AppCompatImageView enlargeButton;
    public AppCompatImageView emotionImage;
    public AppCompatTextView emotionText;
    /**
     * While this is false, startRecording does nothing.
     */
    public boolean recordingEnabled = true;
    public LinearLayout listeningLayout;
    public LinearLayout sayingLayout;
    /**
     * Each connectWebSocket call replaces this, and onDestroy closes whichever socket is current.
     */
    public volatile WebSocket webSocket = null;
    /**
     * Sent to the server as showWelcome=true or showWelcome=false in every connect URL.
     */
    public volatile boolean showWelcome = true;
    public ActivityResultLauncher resultLauncher;
    /**
     * Registered for ACTION_HEADSET_PLUG in every onResume and unregistered in onDestroy.
     */
    public final ActivityEventReceiver headsetReceiver = new ActivityEventReceiver(0, this);
    public final CallTimeoutTask timerTask = new CallTimeoutTask(6, this);
    /**
     * The device's audio mode and speakerphone before this screen, given back in onDestroy
     * unless the call moved on to the float window.
     */
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;

    /**
     * Creates the recorder again if it is null, as it is after onDestroy. Listening starts only
     * when the recorder is not already listening and recording is enabled, so repeated calls from
     * onResume and the permission result start it at most once.
     */
    public final void startRecording() {
        if (recorder == null) {
            recorder = new CustomRecorder(this);
        }
        if (!recorder.isListening() && recordingEnabled && recorder != null) {
            Log.i("ChatActivity", "startRecording");
            recorder.startListening(new RecognizerCallback(this, 0));
        }
    }

    /**
     * runOnUiThread lets any thread call this; the view work is in ChatActionRunnable code 1.
     */
    public final void stopAsrAnimation() {
        Log.i("ChatActivity", "stopASRAnimationView ");
        runOnUiThread(new ChatActionRunnable(this, 1));
    }

    /**
     * Cancels only an active recognition, but stops the animation in every case.
     */
    public final void stopRecording() {
        if (recorder != null && recorder.isListening()) {
            recorder.cancel();
        }
        stopAsrAnimation();
        Log.i("ChatActivity", "stopRecording");
    }


    /**
     * The view update is posted to the UI thread, while player.stop runs at once on the calling
     * thread.
     */
    public final void stopPlayback() {
        if (player != null) {
            runOnUiThread(new ChatActionRunnable(this, 0));
            player.stop();
        }
    }

    /**
     * Sets communication mode with the speakerphone and Bluetooth SCO off, and unmutes the
     * microphone only when a wired headset is detected.
     */
    public final void switchToEarpieceMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 设置通信模式
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false); // 关闭扬声器
        audioManager.setBluetoothScoOn(false); // 关闭蓝牙音频

        if (audioManager.isWiredHeadsetOn()) { // 检测有线耳机
            audioManager.setMicrophoneMute(false);
        }
        Log.d("ChatActivity", "已切换到耳机模式");
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before any change, so that onDestroy can restore the device's routing from before
        // this screen.
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        if (audioManager.isWiredHeadsetOn()) {
            switchToEarpieceMode();
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            Log.d("ChatActivity", "已切换到扬声器模式");
        }

        // Stops the service that minimizeToFloatWindow starts, once this screen is open again.
        stopService(new Intent(this, FloatWindowService.class));
        setContentView(R.layout.activity_chat);
        titleView = findViewById(R.id.title);
        captionsView = findViewById(R.id.captions);
        foldScroll = findViewById(R.id.ll_fold);
        contentLayout = findViewById(R.id.fl_content);
        hangupButton = findViewById(R.id.hangup);
        micButton = findViewById(R.id.mic);
        micButton.setBackgroundResource(R.mipmap.s);
        xiaosiView = findViewById(R.id.gif_xiaosi);
        ttsAnimationView = findViewById(R.id.gif_animation_tts);
        asrAnimationView = findViewById(R.id.gif_animation_asr);
        Glide.with(this).load(Integer.valueOf(R.mipmap.blue)).into(ttsAnimationView);
        Glide.with(this).load(Integer.valueOf(R.mipmap.white)).into(asrAnimationView);
        // Must come after contentLayout is found, because addTextBubble adds the bubble to it.
        displayTextView = addTextBubble("DisplayText");
        interruptLayout = findViewById(R.id.line_interrupt);
        listeningLayout = findViewById(R.id.line_listening);
        sayingLayout = findViewById(R.id.line_Saying);
        emotionImage = findViewById(R.id.emotion_image);
        emotionText = findViewById(R.id.emotion_text);
        enlargeButton = findViewById(R.id.btn_enlarge);

        // Must exist before connectWebSocket, which reads location and credentials from its prefs.
        preferences = new AccountUtil(this);

        // Linear search over MenuEntry values. If the extra is missing, it is null, equals matches
        // no entry, and the role falls back to XIAOSI.
        String selectedRoleStr = getIntent().getStringExtra("selected_role");
        selectedRole = null;
        MenuEntry[] roles = MenuEntry.values();
        for (MenuEntry entry : roles) {
            if (entry.assistantId.equals(selectedRoleStr)) {
                selectedRole = entry;
                break;
            }
        }
        if (selectedRole == null) {
            selectedRole = MenuEntry.XIAOSI;
        }
        roleId = selectedRole.assistantId;
        // The session id comes from the role, so the same role gives the same path each time it is
        // opened here.
        sessionId = selectedRole.buildPath(this);

        titleView.setText(selectedRole.label);
        Glide.with(this).load(Integer.valueOf(selectedRole.iconRes)).into(xiaosiView);
        hangupButton.setOnClickListener(new ChatClickListener(this, 0));
        micButton.setOnClickListener(new ChatClickListener(this, 1));
        captionsView.setOnClickListener(new ChatClickListener(this, 2));
        interruptLayout.setOnClickListener(new ChatClickListener(this, 3));
        enlargeButton.setOnClickListener(new ChatClickListener(this, 4));
        // The player and recorder are built before the socket opens, so socket callbacks can find
        // them in place.
        player = new PcmPlayer(new CloseNotifier(4, this));
        recorder = new CustomRecorder(this);
        connectWebSocket(null);
        this.resultLauncher = registerForResult(new ScreenResultCallback(2, this), new ActivityResultContracts.StartActivityForResult());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.i("ChatActivity", "onDestroy");
        if (player != null) {
            player.release();
            player = null;
        }

        if (recorder != null) {
            recorder.destroy();
            recorder = null;
        }

        // 1000 is the WebSocket code for a normal closure.
        if (webSocket != null) {
            webSocket.close(1000, "Normal closure");

        }
        handler.removeCallbacksAndMessages(null);
        Log.i("ChatActivity", "释放资源 releaseAudioResources");
        if (timerTask != null) {
            handler.removeCallbacks(timerTask);
            Log.d("ChatActivity", "Timer stopped");
        }
        unregisterReceiver(headsetReceiver);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // After minimizeToFloatWindow these values equal the routing at that moment, so nothing is
        // reverted.
        audioManager.setMode(savedAudioMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops audio in both directions whenever the screen leaves the foreground. onResume
        // starts recording again.
        stopPlayback();
        stopRecording();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 matches the request in onResume. Only the first result is checked, because a
        // single permission is requested.
        if (requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If this returns false, recording starts at once. Otherwise it waits for
        // onRequestPermissionsResult with code 1000.
        if (!checkAndRequestPermission(R.string.RecordPermissionTips, 1000, Manifest.permission.RECORD_AUDIO, "first_ask_Record", "麦克风权限说明")) {
            startRecording();
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }


    /**
     * Adds a full-width, right-aligned bubble to contentLayout and schedules BubbleUpdater 300 ms
     * later on a fresh handler.
     */
    public final TextBubbleView addTextBubble(String message) {
        TextBubbleView textBubble = new TextBubbleView(this, message);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT; // 对齐方式为右对齐
        textBubble.setLayoutParams(layoutParams);
        contentLayout.addView(textBubble);
        handler = new Handler();
        handler.postDelayed(new BubbleUpdater(this, textBubble, 2, false), 300);
        return textBubble;
    }

    /**
     * synchronized so that two reconnects cannot interleave building the URL and assigning
     * webSocket.
     */
    public final synchronized void connectWebSocket(String language) {
        // Gives "longitude,latitude", for example "116.4,39.9"; with neither value stored it is
        // just ",".
        String location = preferences.prefs.getString("Longitude", "") + ","
                + preferences.prefs.getString("Latitude", "");
        String apiKey = preferences.prefs.getString("apiKey", "");
        String authorization = preferences.prefs.getString("authorization", "");

        // 拼接参数
        String wsUrl = String.format(ApiEndpoints.chatSocketUrl + "&roleId=%s&speed=0.8&sessionId=%s", roleId, sessionId);

        if (!showWelcome) {
            wsUrl += "&showWelcome=false";
        } else {
            wsUrl += "&showWelcome=true";
        }
        // authorization takes priority: with both stored, only authorization is sent. With neither
        // stored, no credential parameter is added.
        if (authorization != null && !authorization.isEmpty()) {
            wsUrl += "&authorization=" + authorization;
        } else if (apiKey != null && !apiKey.isEmpty()) {
            wsUrl += "&apiKey=" + apiKey;
        }

        // language is passed only to the listener; onCreate passes null.
        webSocket = HttpUtil.getInstance().openWebSocket(wsUrl, new ChatSocketListener(ChatActivity.this, language, location, 0));
    }


    /**
     * Audio is stopped first so that this screen no longer holds the recorder or player once the
     * service starts.
     */
    public final void minimizeToFloatWindow() {
        stopRecording();
        stopPlayback();
        // The call goes on in the float window, so onDestroy leaves its audio routing as it is.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Overwrites the values saved in onCreate, so the restore in onDestroy sets exactly what
        // is already active.
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        Intent serviceIntent = new Intent(this, FloatWindowService.class);
        serviceIntent.putExtra("roleId", roleId);
        serviceIntent.putExtra("sessionId", sessionId);
        // The drawable resource id of the role is sent under the key "iconUrl".
        serviceIntent.putExtra("iconUrl", selectedRole.iconRes);
        startForegroundService(serviceIntent);
        // Runs ChatActionRunnable code 3 on the main thread 300 ms after the service start is
        // requested.
        new Handler(Looper.getMainLooper()).postDelayed(new ChatActionRunnable(this, 3), 300);
    }
}
