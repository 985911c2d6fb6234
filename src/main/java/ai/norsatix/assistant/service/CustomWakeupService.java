/*
 * Keeps a foreground service listening on the microphone for keywords with a sherpa-onnx
 * KeywordSpotter. Each start command posts a low-importance notification and resets callback to
 * the default handler. Unless already recording, it then builds the spotter and stream, opens a 16
 * kHz mono 16-bit AudioRecord and starts a thread running TaskRunnable(28, this). The recording
 * flag, recorder, stream and spotter are shared with that thread; stopRecording clears the flag,
 * joins the thread and releases recorder and stream, while onDestroy also frees the spotter.
 */
package ai.norsatix.assistant.service;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.TaskRunnable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import ai.norsatix.assistant.activity.MainActivity;

import androidx.core.app.NotificationCompat;

import app.dispatch.DispatchHandler;

import com.k2fsa.sherpa.onnx.FeatureConfigKt;
import com.k2fsa.sherpa.onnx.KeywordSpotter;
import com.k2fsa.sherpa.onnx.KeywordSpotterConfig;
import com.k2fsa.sherpa.onnx.KeywordSpotterKt;
import com.k2fsa.sherpa.onnx.OnlineStream;

public class CustomWakeupService extends Service {
    public KeywordSpotter keywordSpotter;
    public static final int DEFAULT_MODEL_TYPE = 0;

    /**
     * Volatile so a write from stopRecording is seen by other threads without locking; it is true
     * only from a successful start until the next stopRecording.
     */
    public volatile boolean recording = false;
    public AudioRecord audioRecord;
    public Thread recordingThread;
    // callback 当前唤醒行为
    public DispatchHandler callback;
    // 默认唤醒行为
    public final DispatchHandler defaultCallback = new DispatchHandler(18,this);
    public OnlineStream stream;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // 启动前台服务通知
        NotificationChannel channel = new NotificationChannel("Wakeup_channel", "唤醒服务", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("唤醒");
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Wakeup_channel");
        builder.setContentTitle("智慧助手运行中");
        builder.setContentText("点击返回应用");
        builder.setSmallIcon(R.mipmap.icon);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // With these flags a tap brings back an existing MainActivity at the top of its task
        // instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pendingIntentFlag;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlag);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);

        Notification notification = builder.build();
        startForeground(1, notification);

        // Reset on every start command, including the early return below.
        callback = defaultCallback;
        // A start command while listening keeps the spotter, stream and recording thread it has.
        if (recording) {
            Log.w("CustomWakeupService", "Already recording");
            // Already recording
            return START_STICKY;
        }
        Log.i("CustomWakeupService", "Initializing model type " + DEFAULT_MODEL_TYPE);
        // The feature sample rate of 16000 matches the recorder opened below; the spotter and
        // stream are built anew on each start that is not already recording.
        KeywordSpotterConfig config = new KeywordSpotterConfig(
                FeatureConfigKt.getFeatureConfig(16000, 80),
                KeywordSpotterKt.getKwsModelConfig(DEFAULT_MODEL_TYPE),
                4,
                KeywordSpotterKt.getKeywordsFile(DEFAULT_MODEL_TYPE),
                1.0f,
                0.5f,
                1
        );
        keywordSpotter = new KeywordSpotter(getAssets(), config);
        stream = keywordSpotter.createStream("");

        if (stream == null) {
            stream = keywordSpotter.createStream("");
        }

        int sampleRateInHz = 16000;
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Divides the byte count by the sample rate; e.g. 1280 bytes gives 1280 * 1000 / 16000 =
        // 80.0 in the log.
        float bufferSizeInMs = bufferSizeInBytes * 1000.0f / sampleRateInHz;
        Log.i("CustomWakeupService", "Buffer size in milliseconds: " + bufferSizeInMs);

        try {
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRateInHz,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSizeInBytes * 2
            );
        }catch (IllegalArgumentException e){
            Log.e("CustomWakeupService", "Failed to initialize AudioRecord", e);
        }
        // On failure, recording stays false, so a later start command tries the microphone again;
        // what was built for it is released, as that start builds it anew.
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e("CustomWakeupService", "Failed to initialize microphone");
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            stream.release();
            stream = null;
            keywordSpotter.release();
            keywordSpotter = null;
            return START_STICKY;
        }

        // recording is set before the thread starts, so any later stopRecording finds it true and
        // goes on to join and release.
        audioRecord.startRecording();
        recording = true;
        recordingThread = new Thread(new TaskRunnable(28,this));
        recordingThread.start();

        return START_STICKY;
    }


    @Override
    public final void onDestroy() {
        // stopRecording leaves the spotter alone and returns early when not recording, so the
        // spotter is released here in either case.
        stopRecording();
        // 释放 keywordSpotter
        if (keywordSpotter != null) {
            keywordSpotter.release();
            keywordSpotter = null;
        }
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    /**
     * Safe to call twice; it returns early when not recording. The flag is cleared first, then the
     * thread is awaited (it ends after its current read), then the recorder and stream are released.
     */
    public final void stopRecording() {
        if (!recording) {
            Log.w("CustomWakeupService", "Not currently recording");
            return;
        }
        recording = false;
        try {
            if (recordingThread != null) {
                // join has no timeout, so the calling thread, the main thread when called from
                // onDestroy, blocks until the recording thread ends.
                recordingThread.join();
            }
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            if (stream != null) {
                stream.release();
                stream = null;
            }
        } catch (InterruptedException e) {
            Log.e("CustomWakeupService", "Interrupted while stopping recording", e);
            // 恢复中断状态
            Thread.currentThread().interrupt();
        }
        Log.i("CustomWakeupService", "Stopped listening");
    }
}
