/*
 * Captures 16 kHz mono 16-bit microphone audio on a worker thread and streams detected speech to a
 * websocket recognition client. startListening prepares a reused AudioRecord with echo
 * cancellation and noise suppression where the device offers them, then starts RecorderThread. The
 * thread reads 1024-byte chunks, reports their mean volume and runs Silero voice detection on
 * each. A history of the last 30 chunks lets the first speech chunk go out with lead-in audio, and
 * each utterance gets its own client, closed with a final flagged chunk when speech stops. stop
 * interrupts and joins the worker; destroy also frees the recorder and effects.
 */
package ai.norsatix.assistant.voicetools;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import com.konovalov.vad.silero.Vad;
import com.konovalov.vad.silero.VadSilero;
import com.konovalov.vad.silero.config.FrameSize;
import com.konovalov.vad.silero.config.Mode;
import com.konovalov.vad.silero.config.SampleRate;
import com.konovalov.vad.silero.utils.AudioUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * 流式音频录入者
 */
public class SpeechStreamRecorder {

    /**
     * Milliseconds of audio grouped into one saved package.
     */
    private static final int DEFAULT_PACKAGE_DURATION = 100;

    private static final String TAG = "SpeechStreamRecorder";

    private final static int BYTES_PER_SAMPLE = 2; // 16BIT
    private static final float BUFFER_SIZE_IN_SECONDS = 0.08f;
    /**
     * One channel, as the 16 kHz detector reads: 16000 Hz × 2 bytes × 1 channel gives 32000
     * bytes per second, the factor used for the package size.
     */
    private final static int CHANNEL_NUM = 1;
    private final static int SAMPLE_RATE = 16000;
    /**
     * The running RecorderThread, or null before start and after stop.
     */
    private Thread mWorker = null;

    private AudioRecord mRecorder;
    private int mBufferSize = 0;

    // 音频单次发送的时长
    private int mPackageDuration = DEFAULT_PACKAGE_DURATION;

    /**
     * Callback set by startListening and called from the worker thread.
     */
    private IAudioRecord iAudioRecord;

    private AcousticEchoCanceler aec; // 回声消除器
    private NoiseSuppressor noiseSuppressor; // 降噪

    private Context mContext;

    // Whether recognition is running.
    private volatile boolean isRecording = false;

    /**
     * Holds the latest raw VAD results, each with a copy of one 1024-byte read. Capped at
     * silentCount entries, so 30 × 32 ms = 960 ms is kept as pre-speech audio.
     */
    LinkedList<VadResult> vadResultLinkedList = new LinkedList<>();

    final int silentCount = 30;
    /**
     * Eight 32 ms frames make 256 ms, the speech duration given to the detector.
     */
    final int speechCount = 8;
    /**
     * Client of the last finished utterance, kept until the next utterance starts and stopNotify
     * is called on it.
     */
    BigASRWebsocketClient preSocket = null;
    BigASRWebsocketClient socket = null;


    public SpeechStreamRecorder(Context context) {
        this.mContext = context;
        this.isRecording = false;
    }

    /**
     * 初始化
     *
     * @return 成功标识
     */
    private boolean initStreamRecorder() {
        // The recorder is created once and reused; stop never releases it.
        if (mRecorder != null) {
            return true;
        }

        // One read is 1024 bytes, which is 512 samples: exactly one detector frame of 32 ms at 16
        // kHz.
        mBufferSize = 1024;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        bufferSize = Math.max(bufferSize, mBufferSize);
        // The capacity is ten times the larger of the platform minimum and one read, so reads can
        // lag briefly without losing audio.
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10);
        // On failure the half-built recorder is released and cleared, so the next startListening
        // tries again from scratch.
        if (mRecorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Log.e(TAG, "Failed to initialize stream recorder.");
            mRecorder.release();
            mRecorder = null;
            return false;
        }

        // 检测当前设备是否支持AcousticEchoCanceler回声消除
        if (AcousticEchoCanceler.isAvailable()) {
            // 创建回声消除器实例
            aec = AcousticEchoCanceler.create(mRecorder.getAudioSessionId());
            // create can return null even when isAvailable is true, so the result is checked.
            if (aec != null) {
                Log.e(TAG, "echoCanceler is supported");
                if (!aec.getEnabled()) {
                    aec.setEnabled(true);
                }
            } else {
                Log.e(TAG, "echoCanceler not supported");
            }
        }

        // 检查设备是否支持噪声抑制
        if (NoiseSuppressor.isAvailable()) {
            // 创建噪声抑制器实例
            noiseSuppressor = NoiseSuppressor.create(mRecorder.getAudioSessionId());
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
                // 在需要时可以通过 setEnabled(false) 禁用噪声抑制
                Log.d(TAG, "噪声抑制已启用");
            } else {
                Log.d(TAG, "创建噪声抑制器失败");
            }
        } else {
            Log.d(TAG, "设备不支持噪声抑制");
        }

        return true;
    }

    /**
     * Decodes little-endian 16-bit samples and returns the mean absolute amplitude. For 1024 bytes
     * there are 512 samples, and the sum peaks at 512 × 32768 = 16,777,216, which fits in an int.
     */
    private int calculateVolume(byte[] buffer, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i += 2) {
            short sample = (short) ((buffer[i] & 0xff) | ((buffer[i + 1] & 0xff) << 8));
            sum += Math.abs(sample);
        }
        return sum / (length / 2); // 返回平均音量
    }

    /**
     * Owns the detector and the utterance state for one recording run; a new instance is made on
     * each startListening.
     */
    public final class RecorderThread extends Thread {
        private RecorderThread() {}

        @Override
        public void run() {
            if (mRecorder == null) {
                return;
            }
            mRecorder.startRecording();
            // Detector frames of 512 samples match each 1024-byte read; 960 ms of silence is 30
            // frames and 256 ms of speech is 8.
            VadSilero vad = Vad.builder()
                    .setContext(mContext)
                    .setSampleRate(SampleRate.SAMPLE_RATE_16K) // 设置采样率
                    .setFrameSize(FrameSize.FRAME_SIZE_512)    // 设置帧大小
                    .setMode(Mode.AGGRESSIVE)                  // 设置模式
                    .setSilenceDurationMs(960)                 // 静音持续时长（毫秒）
                    .setSpeechDurationMs(256)                  // 语音持续时长（毫秒）
                    .build();
            // 设置语音检测的阈值
            vad.setThreshold(0.75f);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // At 32000 bytes per second, 100 ms gives 3200 bytes. That is reached after four
            // 1024-byte reads (4096 bytes).
            long totalSize = mPackageDuration * (long) (SAMPLE_RATE * BYTES_PER_SAMPLE * CHANNEL_NUM) / 1000L;

            int nread = 0;
            // Marks an utterance currently streaming to socket.
            boolean speaking = false;
            // 如果录音器没有停止，一直读音频数据
            while (!isInterrupted() && nread >= 0) {
                int size = mBufferSize;

                // A fresh array per package; every read in that package reuses it, so anything
                // kept past the next read must be copied.
                final byte[] buffer = new byte[size];
                long packageSize = 0;
                byteArrayOutputStream.reset();

                // 每次发消息的循环
                while (!isInterrupted() && nread >= 0 && packageSize < totalSize) {
                    nread = mRecorder.read(buffer, 0, mBufferSize);
                    if (nread > 0) {
                        Log.i(TAG, "Current package size: " + packageSize + ", total package size: " + totalSize);
                        packageSize += nread;
                        byteArrayOutputStream.write(buffer, 0, nread);

                        int volume = calculateVolume(buffer, 0, size);
                        iAudioRecord.onVolumeChanged(volume, buffer);

                        boolean isSpeech = vad.predict(AudioUtils.INSTANCE.toFloatArray(buffer));


                        // Raw per-frame results are stored before smoothing, so the lead-in cut in
                        // readFromCircularBuffer uses unsmoothed flags.
                        vadResultLinkedList.add(new VadResult(buffer, isSpeech));
                        if (vadResultLinkedList.size() > silentCount) {
                            vadResultLinkedList.removeFirst();
                        }

                        // Turns the raw flag into a smoothed decision; only this smoothed value
                        // starts and ends utterances.
                        isSpeech = vad.isContinuousSpeech(isSpeech);
                        Log.d(TAG, "isSpeech: " + isSpeech+" nread="+nread);

                        if (isSpeech) {
                            iAudioRecord.onDetectedSpeaking();
                            if (!speaking) {
                                iAudioRecord.onBeginOfSpeech();
                                // socket is null between utterances, so each new utterance opens a
                                // new client.
                                if (socket == null) {
                                    if(preSocket != null){
                                        preSocket.stopNotify();
                                        preSocket = null;
                                    }
                                    socket = new BigASRWebsocketClient(iAudioRecord);

                                }
                                // The history already holds the current chunk, added just above,
                                // so it is not sent again on its own.
                                byte[] cacheAudio = readFromCircularBuffer();// 先发送缓存中的音频（保留少量前导静音）
                                socket.sendAudioData(cacheAudio, false);
                                speaking = true;
                            } else {
                                socket.sendAudioData(buffer, false);
                            }
                        } else {
                            if (speaking) {
                                // isListening reports false once the first utterance ends, even
                                // though the thread keeps reading.
                                SpeechStreamRecorder.this.isRecording = false;
                                // The true flag marks the last chunk of the utterance; the client
                                // then moves to preSocket.
                                socket.sendAudioData(buffer, true);
                                iAudioRecord.onEndOfSpeech();
                                preSocket = socket;
                                socket = null;
                                speaking = false;
                            }
                        }

                    } else {
                        // A negative read ends both loops, after which the recorder is stopped.
                        if (nread < 0) {
                            Log.e(TAG, "Recorder error.");
                        }
                    }
                }

                // The package is skipped only when the thread was interrupted; an error exit still
                // saves it.
                if (!isInterrupted()) {
                    byte[] audioBuffer = byteArrayOutputStream.toByteArray();
                    saveAudio(audioBuffer);
                }

            }

            // Runs on every exit path of the loop; the detector is closed here because each run
            // builds its own.
            mRecorder.stop();
            vad.close();
        }
    }

    /**
     * Names the file after the current millisecond time in the app's external files directory;
     * write errors are only printed.
     */
    private void saveAudio(byte[] audioBuffer) {
        long timeStampMillis = System.currentTimeMillis();
        File outputFile = new File(mContext.getExternalFilesDir(null), timeStampMillis + ".pcm");

        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(audioBuffer);
            fos.flush();
            Log.d(TAG, "PCM 文件已保存: " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止音频识别
     */
    public void stop() {
        // Calling stop before start, or twice, only logs a warning.
        if (mWorker == null) {
            Log.w(TAG, "Not start yet!");
            return;
        }
        // The worker checks isInterrupted between reads, so it leaves its loops after the current
        // read returns.
        mWorker.interrupt();
        try {
            // Joining guarantees mRecorder.stop() in the worker has run before stop returns.
            mWorker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // 恢复中断标志
            Thread.currentThread().interrupt();
        }
        isRecording = false;
        mWorker = null;
        Log.i(TAG, "Stream Recorder Stopped.");
    }

    /**
     * 取消音频识别
     */
    public void cancel() {
        stop();
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Joins the worker first, so nothing is still reading when the recorder is released.
        stop();
        // Stopping keeps the recorder and its effects for a restart; they are freed here.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
    }

    /**
     * 是否监听中的标识
     *
     * @return 标识
     */
    public boolean isListening() {
        return isRecording;
    }

    /**
     * 获取麦克风数据
     */
    public byte[] readFromCircularBuffer() {
        // Counts leading non-speech entries and keeps only the last six of them (about 192 ms) as
        // lead-in. For example, 30 entries with 20 leading silent ones skip 14 and return 16 ×
        // 1024 = 16384 bytes.
        int silentNum = 0;
        // The loop condition consumes entries through next and stops at the first speech entry, so
        // only the leading silent run is counted.
        for (ListIterator<VadResult> it = vadResultLinkedList.listIterator();
             it.hasNext() && !it.next().isSpeech; ) {
            silentNum++;
        }
        if(silentNum>6){
            silentNum = silentNum - 6;
        }else{
            silentNum = 0;
        }
        // Each stored chunk is 1024 bytes, the fixed read size.
        byte[] audio = new byte[(vadResultLinkedList.size()-silentNum)*1024];
        int position =0;
        for (ListIterator<VadResult> it = vadResultLinkedList.listIterator(silentNum);
             it.hasNext();) {
            VadResult result = it.next();
            System.arraycopy(result.audio, 0, audio, position, 1024);
            position += 1024;
        }
        return audio;
    }

    /**
     * 开始监听
     *
     * @param iAudioRecord 监听回调接口
     * @return 成功标识
     */
    public boolean startListening(IAudioRecord iAudioRecord) {
        // Runs first so a recorder exists before any thread is started.
        if (!initStreamRecorder()) {
            return false;
        }
        // A live worker keeps its original callback; iAudioRecord is not applied to it.
        if (mWorker != null) {
            // An alive worker makes this a no-op that reports success.
            if (mWorker.isAlive()) {
                Log.w(TAG, "Already start!");
                return true;
            }
            // A finished worker is dropped so a new one can be started.
            mWorker = null;
        }

        isRecording = true;
        this.iAudioRecord = iAudioRecord;
        mWorker = new RecorderThread();
        mWorker.start();
        return true;
    }

    /**
     * One history entry; the constructor copies the bytes because the caller's array is
     * overwritten by later reads.
     */
    public static class VadResult {
        byte[] audio;
        boolean isSpeech;

        public VadResult(byte[] audio, boolean isSpeech) {
            this.audio = new byte[audio.length];
            System.arraycopy(audio, 0, this.audio, 0, audio.length);
            this.isSpeech = isSpeech;
        }
    }
}
