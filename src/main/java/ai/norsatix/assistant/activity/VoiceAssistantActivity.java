package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.voicetools.CloseNotifier;
import ai.norsatix.assistant.voicetools.CustomRecorder;
import ai.norsatix.assistant.voicetools.PcmPlayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.activity.result.contract.ActivityResultContracts;

import app.listeners.ActivityEventReceiver;
import app.listeners.CallTimeoutTask;
import app.listeners.RecognizerCallback;
import app.listeners.ScreenResultCallback;
import app.listeners.DialogKeyBlocker;
import app.listeners.ExitDialogListener;
import app.listeners.SpeechSocketListener;
import app.listeners.VoiceAssistantClickListener;
import app.listeners.VoiceAssistantUiTask;

import okhttp3.WebSocket;

import com.bumptech.glide.Glide;

import app.net.HttpUtil;

import app.account.AccountUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import app.adapter.BubbleUpdater;

import app.text.TextFormatter;

import app.widget.TextBubbleView;

import base.BaseActivity;

/**
 * Full-screen voice call screen. It records speech, talks to the server over a WebSocket and plays
 * PCM replies.
 */
public class VoiceAssistantActivity extends BaseActivity {


    public CustomRecorder recorder;

    public LinearLayout contentLayout;

    public TextBubbleView displayTextView;

    public AppCompatTextView captionsView;
    public TextBubbleView bubbleView;

    public AppCompatImageView emotionImage;
    public AppCompatTextView emotionText;
    public LinearLayout interruptLayout;
    public LinearLayout listeningLayout;
    public LinearLayout sayingLayout;
    public AppCompatImageView enlargeButton;

    public Handler handler = new Handler();

    public AppCompatImageView hangupButton;
    public AppCompatImageView micButton;

    public AccountUtil preferences;

    public boolean recordEnabled = true;
    public PcmPlayer pcmPlayer;
    /**
     * These are volatile so a value written on one thread is visible to the others.
     */
    public volatile WebSocket webSocket = null;
    public volatile boolean firstConnect = true;
    public ScrollView foldScroll;
    public ActivityResultLauncher resultLauncher;
    public final ActivityEventReceiver stateReceiver = new ActivityEventReceiver(2, this);
    public ImageView  ttsAnimView;
    public ImageView  asrAnimView;

    public final CallTimeoutTask timeoutTask = new CallTimeoutTask(8, this);
    /**
     * 50000 ms is 50 s.
     */
    public final long timeoutMillis = 50000;
    /**
     * The device's audio mode and speakerphone before this screen, given back in onDestroy
     * unless the call moved on to the float window.
     */
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;

    @SuppressLint("WrongConstant")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();

        // 设置模式为实时通信
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        setContentView(R.layout.activity_chat);

        captionsView = findViewById(R.id.captions);
        foldScroll = findViewById(R.id.ll_fold);
        contentLayout = findViewById(R.id.fl_content);
        hangupButton = findViewById(R.id.hangup);
        micButton = findViewById(R.id.mic);
        micButton.setBackgroundResource(R.mipmap.s);

        ImageView  animationView = findViewById(R.id.gif_xiaosi);
        ttsAnimView = findViewById(R.id.gif_animation_tts);
        asrAnimView = findViewById(R.id.gif_animation_asr);
        Glide.with(this)
                .load(Integer.valueOf(R.mipmap.blue))
                .into(ttsAnimView);
        Glide.with(this)
                .load(Integer.valueOf(R.mipmap.white))
                .into(asrAnimView);
        displayTextView = addBubble("DisplayText");
        interruptLayout = findViewById(R.id.line_interrupt);
        listeningLayout = findViewById(R.id.line_listening);
        sayingLayout = findViewById(R.id.line_Saying);

        emotionImage = findViewById(R.id.emotion_image);
        emotionText = findViewById(R.id.emotion_text);
        enlargeButton = findViewById(R.id.btn_enlarge);

        hangupButton.setOnClickListener(new VoiceAssistantClickListener(this, 0));
        micButton.setOnClickListener(new VoiceAssistantClickListener(this, 1));
        captionsView.setOnClickListener(new VoiceAssistantClickListener(this, 2));
        interruptLayout.setOnClickListener(new VoiceAssistantClickListener(this, 3));
        enlargeButton.setOnClickListener(new VoiceAssistantClickListener(this, 4));


        pcmPlayer = new PcmPlayer(new CloseNotifier(6, this));
        recorder = new CustomRecorder(this);
        preferences = new AccountUtil(this);

        // The first connection passes no current session id, and firstConnect is still true at
        // this point.
        connectWebSocket(null);

        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        resultLauncher = registerForResult(new ScreenResultCallback(5, this), contract);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("ACTION_SERVICE_HANG_UP");
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            // From S on, the receiver is registered as not exported. A failed registration is only
            // logged, and the screen keeps running without it.
            if (sdkVersion >= Build.VERSION_CODES.S) {
                registerReceiver(
                        stateReceiver,
                        filter,
                        Context.RECEIVER_NOT_EXPORTED
                );
            } else {
                registerReceiver(stateReceiver, filter,null,null);
            }
        } catch (Exception e) {
            Log.e("VoiceAssistantActivity", "注册广播接收器失败", e);
        }

    }



    /**
     * The session id in the query always comes from getUniqueId. The parameter only reaches the
     * listener. With no stored location, the value is just ",". Reconnects add showWelcome=false.
     * The socket may open before it is stored: it is stored under the activity's lock, which the
     * listener's check takes too.
     */
    public final synchronized void connectWebSocket(String currentSessionId) {
        String sessionId = DocumentUtils.getUniqueId(this);
        String location = preferences.prefs.getString("Longitude", "") + ","
                + preferences.prefs.getString("Latitude", "");
        String url = ApiEndpoints.chatSocketUrl + "&roleId="+ApiEndpoints.clientId + "&speed=0.8" + "&sessionId=" + sessionId + "&location=" + location;
        if (!firstConnect) {
            url = TextFormatter.join(url,"&showWelcome=false");
        }
        Log.d("VoiceAssistantActivity", "request url= " + url);
        webSocket = HttpUtil.getInstance().openWebSocket(url,new SpeechSocketListener(this, currentSessionId, 0));

    }

    /**
     * Each bubble is full width with wrapped height and right gravity. Every call replaces the
     * handler field and posts a BubbleUpdater 300 ms later.
     */
    public final TextBubbleView addBubble(String content) {
        TextBubbleView messageView = new TextBubbleView(this, content);
        LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headParam.gravity = Gravity.RIGHT;
        messageView.setLayoutParams(headParam);
        contentLayout.addView(messageView);//添加进对话容器
        handler = new Handler();
        handler.postDelayed(new BubbleUpdater(this, messageView, 4, false), 300);
        return messageView;
    }


    /**
     * Stops the floating service and posts UI task 3 after 200 ms. overridePendingTransition must
     * follow finish for the exit to have no animation.
     */
    public final void stopAndFinish() {
        // The call goes on in the float window, so onDestroy leaves its audio routing as it is.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        Intent serviceIntent = new Intent(this, FloatWindowService.class);
        stopService(serviceIntent);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new VoiceAssistantUiTask(this, 3), 200);
        finish();
        overridePendingTransition(0, 0); // 禁用动画
    }

    /**
     * 开始录音
     */
    public final void startRecording() {
        // The recorder is recreated if onDestroy released it. Listening starts only when it is not
        // already listening and recordEnabled is true.
        if (recorder == null)
            recorder = new CustomRecorder(this);
        if (!recorder.isListening() && recordEnabled && recorder != null) {
            Log.i("VoiceAssistantActivity", "startRecording");
            recorder.startListening(new RecognizerCallback(this, 2));
        }
    }

    /**
     * 停止播放
     */
    public final void stopTts() {
        // After onDestroy pcmPlayer is null, so this does nothing.
        if (pcmPlayer != null) {
            Log.i("VoiceAssistantActivity", "stopTTS");
            Log.i("VoiceAssistantActivity", "stopTTSAnimationView ");
            runOnUiThread(new VoiceAssistantUiTask(this,0));
            pcmPlayer.stop();
        }
    }

    public final void stopAsrAnimation(){
        Log.i("VoiceAssistantActivity", "stopASRAnimationView ");
        runOnUiThread(new VoiceAssistantUiTask(this,1));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限结果的回调
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户允许了录音权限
                startRecording();
            }
        }
    }

    /**
     * Recording runs only inside the trial window. Outside it, or when parsing fails, the screen
     * blocks touch and shows a dialog that cannot be cancelled.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ExecutorService executor = DocumentUtils.executor;
        // 定义开始日期和结束日期
        String startDateStr = "2025-04-01";
        String endDateStr = "2025-06-30";

        // 创建日期格式化对象
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            // 将日期字符串解析为Date对象
            Date startDate = dateFormat.parse(startDateStr);
            Date endDate = dateFormat.parse(endDateStr);

            Date currentDate = new Date();

            // 计算结束日期后一天
            Calendar endDateCalendar = Calendar.getInstance();
            endDateCalendar.setTime(endDate);
            // Adding one day makes the end date inclusive. The bound becomes the next midnight and
            // is compared with before().
            endDateCalendar.add(Calendar.DATE, 1);
            Date userDate = endDateCalendar.getTime();

            // 判断当前日期是否在开始日期到结束日期范围内
            if (!currentDate.before(startDate) && currentDate.before(userDate)) {
                // 检查录音权限
                // From Android 13 on the storage permissions are never granted, so only the
                // microphone counts there.
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    // 权限已授予，执行相应操作
                    startRecording();
                } else {
                    // 权限未授予，请求权限
                    requestPermissions(new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 0);
                }
                // Returning here skips the expiry dialog. Every resume inside the window checks
                // permissions again.
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 不在指定日期范围内，弹出提示
        // Nothing records behind the dialog: screen-off and unlock no longer reach stateReceiver.
        try {
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("VoiceAssistantActivity", "Receiver already unregistered");
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("当前试用已结束，请联系工作人员")
                .setCancelable(false)
                .setPositiveButton("确定", new ExitDialogListener(this))
                .create();
        // Back and outside touches cannot dismiss the dialog, which leaves the positive button's
        // listener as the exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogKeyBlocker());
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.w("VoiceAssistantActivity", "onTrimMemory received, level: " + level);

        // 高风险级别：可能被系统杀死
        if (level >= TRIM_MEMORY_COMPLETE) {
            Log.e("VoiceAssistantActivity", "onTrimMemory 系统即将杀死进程！级别：" + level);
        }
    }

    @Override
    public final void onDestroy() {
        // Each resource is read into a local and its field cleared, so later callers see null
        // rather than a released object.
        PcmPlayer p = pcmPlayer;
        if (p != null) {
            p.release();
            pcmPlayer = null;
        }
        CustomRecorder r = recorder;
        if (r != null) {
            r.destroy();
            recorder = null;
        }

        WebSocket ws = webSocket;
        // The field is cleared before close. Code 1000 is a normal closure, and a failing close is
        // only logged.
        webSocket = null;
        if (ws != null) {
            try {
                ws.close(1000, "Activity destroyed");
            } catch (Exception e) {
                Log.w("VoiceAssistantActivity", "WebSocket close error", e);
            }
        }
        try {
            // This throws IllegalArgumentException when registration failed in onCreate.
            unregisterReceiver(stateReceiver);
        } catch (IllegalArgumentException e) {
            Log.w("VoiceAssistantActivity", "Receiver already unregistered");
        }

        Handler h = handler;
        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }
        Log.i("VoiceAssistantActivity","释放资源 releaseAudioResources");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(savedAudioMode);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        if (timeoutTask != null) {
            // This removes the timeout only from the handler most recently assigned.
            handler.removeCallbacks(timeoutTask);
            Log.d("VoiceAssistantActivity","Timer stopped");
        }

        // 检测Activity销毁原因
        Log.d("VoiceAssistantActivity", "Activity destroyed - finishing: " + isFinishing() +
                ", changingConfig: " + isChangingConfigurations());
        // The lines from here on are diagnostics only and do not change teardown. Thread.dumpStack
        // prints the current stack to stderr.
        String reason = "非主动销毁可能原因: ";
        if (isTaskRoot()) {
            reason += "根Activity被回收";
        } else {
            reason += "非根Activity";
        }

        // 添加进程优先级检测
        ActivityManager.RunningAppProcessInfo processInfo =
                new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        reason += ", 当前进程优先级: " + processInfo.importance;

        Log.w("VoiceAssistantActivity", reason);

        // 检测系统内存状态
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
        Log.d("VoiceAssistantActivity", "System memory low: " + memInfo.lowMemory);
        Thread.dumpStack();
        // The parent teardown runs last, after this activity's own resources are released.
        super.onDestroy();
    }
}
