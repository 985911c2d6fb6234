/*
 * Runs one voice-assistant session as a foreground service. onCreate holds a partial wake lock,
 * builds the PcmPlayer and CustomRecorder, switches audio to communication mode on the
 * speakerphone, and registers the notification channel. Every start command first posts the
 * foreground notification, then hands the intent's action to handleAction, so the notification's
 * hang-up and mute buttons come back into this same service. buildNotification reads muted,
 * listening and speaking to choose the status text and the mute button. onDestroy releases the
 * audio, socket and wake-lock resources, then removes the notification.
 */
package ai.norsatix.assistant.service;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.VoiceAssistantActivity;
import ai.norsatix.assistant.voicetools.CloseNotifier;
import ai.norsatix.assistant.voicetools.CustomRecorder;
import ai.norsatix.assistant.voicetools.PcmPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import app.listeners.RecognizerCallback;

import okhttp3.WebSocket;

import binder.LocalBinder;

import androidx.core.app.NotificationCompat;

public class VoiceAssistantService extends Service {

    /**
     * Shared by the channel created in onCreate and the builder in buildNotification; the two must
     * match, or notifications are posted to a channel that does not exist.
     */
    private static final String CHANNEL_ID = "chat_channel";
    private static final String TAG = "VoiceAssistantService";
    /**
     * startForeground, updateNotification and every cancel call use this one id, so each update
     * replaces the foreground notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    /**
     * These action strings are matched in handleAction; ACTION_START_RECORDING is also set on the
     * activity intent behind the notification body.
     */
    public static final String ACTION_STOP_SERVICE = "ACTION_STOP_SERVICE";
    public static final String ACTION_SERVICE_HANG_UP = "ACTION_SERVICE_HANG_UP";
    public static final String ACTION_TOGGLE_MUTE = "ACTION_TOGGLE_MUTE";
    public static final String ACTION_START_RECORDING = "ACTION_START_RECORDING";
    public static final String ACTION_STOP_RECORDING = "ACTION_STOP_RECORDING";

    public static final int REQUEST_CODE = 0;

    /**
     * Volatile, so a socket assigned on another thread is visible when onDestroy closes it.
     */
    public volatile WebSocket webSocket = null;
    public PcmPlayer player;
    public CustomRecorder recorder;
    /**
     * While true, startRecording returns at once, so no path restarts the recorder until mute is
     * toggled off.
     */
    public boolean muted = false;
    public PowerManager.WakeLock wakeLock;
    public boolean listening = false;
    public boolean speaking = false;
    public final LocalBinder binder = new LocalBinder();


    /**
     * Actions not listed here do nothing. The caller must pass a non-null string, because
     * switching on a null String throws; onStartCommand checks for that before calling.
     */
    public final void handleAction(String action) {
        switch (action) {
            case ACTION_SERVICE_HANG_UP:
                stopForeground(true);
                // setPackage limits the hang-up broadcast to receivers inside this app.
                Intent hangUpIntent = new Intent(ACTION_SERVICE_HANG_UP);
                hangUpIntent.setPackage(getPackageName());
                sendBroadcast(hangUpIntent);
                // The notification is cancelled after stopSelf as well, so it is gone even though
                // stopForeground has already run.
                stopSelf();
                getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
                break;

            // Example: muted goes from false to true, so stopRecording cancels an active recorder
            // and clears listening, and the refreshed notification then shows the muted status and
            // the unmute action.
            case ACTION_TOGGLE_MUTE:
                muted = !muted;
                Log.d(TAG, "toggleMute state changed to: " + muted);
                if (muted) {
                    stopRecording();
                } else {
                    startRecording();
                }
                updateNotification();
                break;
            case ACTION_START_RECORDING:
                startRecording();
                break;
            case ACTION_STOP_RECORDING:
                stopRecording();
                break;
            case ACTION_STOP_SERVICE:
                stopForeground(true);
                stopSelf();
                getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
                break;
        }
    }

    public final void startRecording() {
        // Returns when the recorder has been released (it is null after onDestroy), when muted, or
        // when a session is already running, so repeated calls never start a second listening
        // session.
        if (recorder == null || muted || recorder.isListening()) return;
        if (recorder != null) {
            Log.i(TAG, "startRecording");
            recorder.startListening(new RecognizerCallback(this, 4));
        }
    }

    /**
     * Only an active session is cancelled and triggers a notification refresh; the log line is
     * written on every call.
     */
    public final void stopRecording() {
        if (recorder != null && recorder.isListening()) {
            recorder.cancel();
            listening = false;
            updateNotification();
        }
        Log.i(TAG, "stopRecording");
    }


    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP also turns the screen on when the lock is acquired. The
            // timeout is 10 * 60 * 1000 = 600000 ms, so the lock releases itself after ten minutes
            // even if onDestroy never runs.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "VoiceAssistant::WakeLock"
            );
            wakeLock.acquire(10 * 60 * 1000L );
        }
        player = new PcmPlayer(new CloseNotifier(8, this));

        recorder = new CustomRecorder(this);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Communication mode together with the speakerphone routes playback to the loudspeaker
            // for the whole session.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "\u667a\u80fd\u8bed\u97f3",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("\u667a\u80fd\u8bed\u97f3\u670d\u52a1\u901a\u77e5");
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setShowBadge(true);

        // On devices whose manufacturer string matches, the channel gets no sound and no
        // vibration. Any exception here is only logged, and the channel is still created below.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            try {
                channel.setSound(null, null);
                channel.setVibrationPattern(null);
            } catch (Exception e) {
                Log.e(TAG, "\u5c0f\u7c73\u8bbe\u5907\u914d\u7f6e\u5f02\u5e38", e);
            }
        }

        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground notification is posted before the action is handled, even for hang-up and
        // stop, which remove it again straight away.
        startForeground(NOTIFICATION_ID, buildNotification());

        if (intent != null && intent.getAction() != null) {
            try {
                handleAction(intent.getAction());
            } catch (SecurityException e) {
                Log.e(TAG, "\u542f\u52a8\u524d\u53f0\u670d\u52a1\u5931\u8d25", e);
                try {
                    startForeground(NOTIFICATION_ID, buildNotification());
                } catch (Exception ex) {
                    Log.e(TAG, "\u542f\u52a8\u524d\u53f0\u670d\u52a1\u4ecd\u7136\u5931\u8d25\uff0c\u505c\u6b62\u670d\u52a1", e);
                    stopSelf();
                }
            }
        }
        // START_STICKY lets the system recreate the service with a null intent, which the null
        // check above turns into a plain foreground start.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        releaseAudioResources();
        // The recorder's loop ends with onEndOfSpeech, which posts the notification again.
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    private void releaseAudioResources() {
        // All steps share one try block, so an exception in one step skips every step after it and
        // is only logged.
        try {
            if (player != null) {
                player.release();
            }
            if (recorder != null) {
                recorder.destroy();
                // Clearing the field makes startRecording's null guard reject any later start.
                recorder = null;
            }

            if (webSocket != null) {
                // 1000 is the WebSocket status code for a normal closure.
                webSocket.close(1000, "Normal closure");
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            Log.i(TAG, "\u91ca\u653e\u8d44\u6e90 releaseAudioResources");
        } catch (Exception e) {
            Log.e(TAG, "releaseAudioResources", e);
        }
    }

    /**
     * Reposts under the same id, replacing the current notification; setOnlyAlertOnce keeps these
     * refreshes from alerting again.
     */
    public final void updateNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, buildNotification());
        }
    }

    /**
     * Rebuilt from the current muted, speaking and listening values on every call, so callers
     * change a flag first and then build.
     */
    public final Notification buildNotification() {
        Intent hangUpIntent = new Intent(this, VoiceAssistantService.class);
        hangUpIntent.setAction(ACTION_SERVICE_HANG_UP);
        // Hang-up and mute both use REQUEST_CODE. Their different actions keep them as two
        // separate PendingIntents.
        PendingIntent hangUpPendingIntent = PendingIntent.getService(
                this, REQUEST_CODE, hangUpIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent muteIntent = new Intent(this, VoiceAssistantService.class);
        muteIntent.setAction(ACTION_TOGGLE_MUTE);
        PendingIntent mutePendingIntent = PendingIntent.getService(
                this, REQUEST_CODE, muteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Tapping the body opens the activity with ACTION_START_RECORDING in a fresh task,
        // clearing any task it already had.
        Intent openIntent = new Intent(this, VoiceAssistantActivity.class);
        openIntent.setAction(ACTION_START_RECORDING);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent openPendingIntent = PendingIntent.getActivity(
                this, REQUEST_CODE, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Precedence is muted, then speaking, then listening, then the fallback. Example: muted
        // false, speaking true, listening true gives the speaking text.
        String statusText = muted ? "\u5df2\u9759\u97f3"
                : (speaking ? "\u6b63\u5728\u8bf4\u8bdd..." : (listening ? "\u6b63\u5728\u8046\u542c..." : "\u6b63\u5728\u601d\u8003..."));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        builder.setSmallIcon(R.mipmap.icon);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory("service");
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setContentIntent(openPendingIntent);

        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);

        builder.setContentTitle("\u5c0f\u601d");
        builder.setContentText(statusText);

        builder.addAction(R.mipmap.hangup, "\u6302\u65ad", hangUpPendingIntent);

        // The icon and label swap with muted, so the button always offers the opposite of the
        // current state.
        builder.addAction(new NotificationCompat.Action(
                muted ? R.mipmap.s : R.mipmap.n,
                muted ? "\u53d6\u6d88\u9759\u97f3" : "\u9759\u97f3",
                mutePendingIntent));

        // Silent notification: no sound, default stream, sonification attributes
        Notification notification = builder.build();
        notification.sound = null;
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        notification.audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();
        notification.flags |= Notification.FLAG_HIGH_PRIORITY;
        return notification;
    }

}
