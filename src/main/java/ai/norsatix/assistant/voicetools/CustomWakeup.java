/*
 * Listens on the microphone for keywords with a sherpa-onnx keyword spotter and reports each
 * detection to a WakeupListener. The constructor loads the model and a decoding stream.
 * wakeUpStart opens a 16 kHz mono recorder and starts a thread for a TaskRunnable, while
 * runSampleLoop and processSamples read 100 ms blocks, feed them to the stream and decode while
 * the spotter is ready. wakeUpStop clears isRecording, waits for that thread, and releases the
 * recorder and stream, which the next wakeUpStart recreates. wakeUpDestroy also releases the
 * spotter and leaves kws null, so a later start needs a new instance.
 */
package ai.norsatix.assistant.voicetools;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.k2fsa.sherpa.onnx.FeatureConfigKt;
import com.k2fsa.sherpa.onnx.KeywordSpotter;
import com.k2fsa.sherpa.onnx.KeywordSpotterConfig;
import com.k2fsa.sherpa.onnx.KeywordSpotterKt;
import com.k2fsa.sherpa.onnx.OnlineStream;

public class CustomWakeup {
    private static final String TAG = "CustomWakeup";
    private static final int SAMPLE_RATE_IN_HZ = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

    private Context context;
    /**
     * Volatile because start and stop write it on the caller's thread while the sampling thread
     * polls it.
     */
    private volatile boolean isRecording;
    private AudioRecord audioRecord;
    private KeywordSpotter kws;
    private OnlineStream stream;
    private Thread recordingThread;
    /**
     * Called on the sampling thread for detections, and on the caller's thread for a microphone
     * failure in wakeUpStart.
     */
    private WakeupListener listener;


    /**
     * The model is loaded here, on the calling thread, when the object is created.
     */
    public CustomWakeup(Context context) {
        this.context = context;
        initModel();
    }

    public void wakeUpDestroy() {
        wakeUpStop();
        if (kws != null) {
            kws.release();
            kws = null;
        }
    }

    public void wakeUpStart(WakeupListener listener) {
        // The listener is replaced even when already recording, so a second start only redirects
        // callbacks to the new listener.
        this.listener = listener;
        if (isRecording) {
            Log.w(TAG, "wakeUpStart Already recording");
            return;
        }
        // wakeUpStop releases the stream, so a restart needs a new one.
        if (stream == null) {
            stream = kws.createStream("");
        }
        if(!initMicrophone()){
            Log.e(TAG, "Failed to initialize microphone");
            this.listener.onError("Failed to initialize microphone");
            return;
        }
        // Recording starts and the flag is set before the thread starts, so its loop does not exit
        // on its first check.
        audioRecord.startRecording();
        isRecording = true;
        recordingThread = new Thread(new TaskRunnable(2,this));
        recordingThread.start();
    }

    /** Whether the microphone is being listened to for the keyword. */
    public boolean isListening() {
        return isRecording;
    }

    public void wakeUpStop()  {
        if (!isRecording) {
            Log.w(TAG, "Not currently recording");
            return;
        }
        isRecording = false; // 标志设为停止
        try {
            // The loop ends after its current read and is awaited before the recorder and stream
            // it uses are released; a listener that stops it from the loop's own thread is not.
            if (recordingThread != null && recordingThread != Thread.currentThread()) {
                recordingThread.join();
            }
            // The recorder is stopped and released only after the join, so a joined loop is no
            // longer reading from it.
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
            Log.e(TAG, "Interrupted while stopping recording", e);
            Thread.currentThread().interrupt();
        }
        Log.i(TAG, "Stopped listening");

    }

    private boolean initMicrophone() {
        // Minimum device buffer in bytes; the recorder is given twice that.
        int numBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT);
        Log.i(TAG, "Buffer size in milliseconds: " + numBytes * 1000.0f / SAMPLE_RATE_IN_HZ);

        try {
            audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT, numBytes * 2);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Failed to initialize AudioRecord", e);
            return false;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // The microphone is busy or not allowed: the recorder is released at once.
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        return true;
    }

    private void initModel() {
        int type = 0;
        Log.i(TAG, "Initializing model type " + type);
        // Model files and the keyword list for type 0 come from KeywordSpotterKt, and they are
        // read through the context's AssetManager.
        KeywordSpotterConfig config = new KeywordSpotterConfig(FeatureConfigKt.getFeatureConfig(SAMPLE_RATE_IN_HZ, 80), KeywordSpotterKt.getKwsModelConfig(type), 4, KeywordSpotterKt.getKeywordsFile(type), 1.0F, 0.5F, 1);
        kws = new KeywordSpotter(context.getAssets(), config);
        stream = kws.createStream(""); // 初始化

    }

    public static void runSampleLoop(CustomWakeup wakeup) {
        wakeup.processSamples();
    }


    private void processSamples() {
        Log.i(TAG, "Processing audio samples");
        // 0.1 * 16000 = 1600 samples, or 100 ms per read.
        int numSamples = (int) (0.1 * SAMPLE_RATE_IN_HZ);
        short[] buffer = new short[numSamples];
        while (isRecording) {
            if (stream == null) {
                Log.w(TAG, "Stream is null, stopping processing");
                return;
            }
            // Blocking read of up to 1600 samples; a zero or negative result is skipped, and the
            // loop reads again.
            int read = audioRecord.read(buffer, 0, buffer.length);
            if (read > 0) {
                float[] samples = new float[read];
                for (int i = 0; i < read; i++) {
                    // Scales 16-bit samples into the range [-1, 1) that acceptWaveform takes.
                    samples[i] = buffer[i] / 32768.0f;
                }

                stream.acceptWaveform(samples, SAMPLE_RATE_IN_HZ);
                // Decodes every chunk the spotter has ready; the flag and stream checks stop it
                // once the listener has stopped listening from inside the callback.
                while (isRecording && stream != null && kws.isReady(stream)) {
                    kws.decode(stream);
                    String keyword = kws.getResult(stream).getKeyword();

                    if (keyword != null && !keyword.isEmpty()) {
                        // The reset comes before the listener is called, so the detection is
                        // cleared even if the listener then stops listening and the stream is
                        // released.
                        kws.reset(stream); // Reset the stream after detection
                        listener.onKeywordDetected(keyword);
                    }
                }
            }
        }
    }



    public interface WakeupListener {
        void onKeywordDetected(String keyword);
        void onError(String error);
    }
}
