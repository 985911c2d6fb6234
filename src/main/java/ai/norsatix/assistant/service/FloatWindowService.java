/*
 * Foreground service that shows the floating window and drives voice input from it. Each start
 * command takes roleId, sessionId and icon from the intent or from defaults, posts a
 * low-importance notification, shows the window with this service as its listener, and 500 ms
 * later runs TaskRunnable(29, this) on the main looper. startRecording lazily makes one
 * CustomRecorder and starts it with a RecognizerCallback. onDestroy tears down player, recorder,
 * socket and window, and onCreate must run first to build the handler.
 */
package ai.norsatix.assistant.service;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.voicetools.CustomRecorder;
import ai.norsatix.assistant.voicetools.PcmPlayer;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.listeners.RecognizerCallback;

import androidx.core.app.NotificationCompat;

import floatwindow.FloatWindowHolder;
import floatwindow.FloatWindowListener;
import floatwindow.FloatWindowController;

import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import okhttp3.WebSocket;

/**
 * 悬浮窗服务
 */
public class FloatWindowService extends Service implements FloatWindowListener {
    public CustomRecorder recorder;
    public PcmPlayer player;
    public String roleId;
    public String sessionId;
    public int iconRes;
    public final boolean recordingEnabled = true;
    /**
     * Bound to the main looper, so delayed tasks posted here run on the UI thread.
     */
    public Handler handler;
    /**
     * Volatile so a socket set on another thread is seen by releaseAudioResources.
     */
    public volatile WebSocket webSocket = null;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // 初始化变量
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, gets the same defaults as one without extras.
        if (intent != null && intent.hasExtra("iconUrl")) {
            this.roleId = intent.getStringExtra("roleId");
            this.sessionId = intent.getStringExtra("sessionId");
            this.iconRes = intent.getIntExtra("iconUrl", R.mipmap.icon);
        } else {
            iconRes = R.mipmap.icon;
            roleId = ApiEndpoints.clientId;
            sessionId = DocumentUtils.getUniqueId(this);
        }
        // 启动前台服务通知
        NotificationChannel channel = new NotificationChannel("float_window_channel", "悬浮窗服务", NotificationManager.IMPORTANCE_LOW);
        // 设置通知描述
        channel.setDescription("悬浮窗");
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "float_window_channel");
        builder.setContentTitle("智慧助手");
        builder.setContentText("正在启动...");
        builder.setSmallIcon(R.mipmap.icon);
        Intent notificationIntent = new Intent(this, MessageActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pendingIntentFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlag);
        // 关联 PendingIntent
        builder.setContentIntent(pendingIntent);
        // 设置优先级
        builder.setPriority(NotificationCompat.PRIORITY_LOW);

        Notification notification = builder.build();
        // Same notification id 1 as the wake-up service, on a different channel.
        startForeground(1, notification);
        // 初始化悬浮窗
        try {
            // A failure here is logged and the service stays in the foreground without a window;
            // the delayed task below is still posted.
            FloatWindowController.show(this);
            this.floatWindow = FloatWindowController.floatWindow;
            if (this.floatWindow != null) {
                // 设置动作回调
                floatWindow.setOnFloatWindowListener(this);
                floatWindow.setIcon(this.iconRes);
            }
        } catch (Exception e) {
            Log.e("FloatWindowService", "initBasicFloatWindow error",e);
        }
        // Posted on every start command, so repeated starts queue one run each.
        handler.postDelayed(new TaskRunnable(29,this), 500);
        return START_STICKY; // 服务被杀死后自动重启
    }
    
    public final void releaseAudioResources() {
        // One try covers every step, so an exception in an early release skips the later ones,
        // such as removing the window.
        try {
            if (player != null) {
                player.release();
            }
            if (recorder != null) {
                recorder.destroy();
                recorder = null;
            }
            if (webSocket != null) {
                // Code 1000 is the WebSocket normal-closure status.
                webSocket.close(1000, "Normal closure");
            }
            if(FloatWindowController.floatWindow!= null){
                // Clearing the static holder makes a later release skip this removal.
                FloatWindowController.windowManager.removeView(FloatWindowController.floatWindow);
                FloatWindowController.floatWindow = null;
            }
            Log.i("FloatWindowService", "释放资源 releaseAudioResources");
        } catch (Exception e) {
            Log.e("FloatWindowService", "releaseAudioResources", e);
        }
    }
    @Override
    public final void onDestroy() { // 服务销毁时释放资源
        releaseAudioResources();
        super.onDestroy();
    }


    /**
     * Set from FloatWindowController.floatWindow in onStartCommand, and left as it was if showing
     * the window fails.
     */
    public FloatWindowHolder floatWindow;

    public final void startRecording() {
        if (recorder == null) {
            recorder = new CustomRecorder(this);
        }
        // A recorder already listening is left alone, so repeated calls do not start a second
        // session.
        if (!recorder.isListening() && recordingEnabled && recorder != null) {
            Log.i("FloatWindowService", "startRecording");
            recorder.startListening(new RecognizerCallback(this, 3));
        }
    }
}
