/*
 * Captures 16 kHz mono 16-bit microphone audio on a background task, classifies each 1024-byte
 * frame with a Silero voice activity detector, and streams detected utterances to an XunfeiAsrV2
 * session. Along the way it reports volume and speech events to an IAudioRecord listener.
 * startListening builds the AudioRecord with echo cancellation and noise suppression where the
 * device offers them, then queues a TaskRunnable; runAudioLoop and recordAudio run readLoop until
 * isRecording is cleared. A ring of the last 30 frames lets each utterance be sent with a short
 * lead-in from before speech was confirmed. stopListening, cancel and destroy clear the flag, and
 * destroy waits on the loopEnded latch before releasing the recorder.
 */
package ai.norsatix.assistant.voicetools;

import ai.norsatix.assistant.voicetools.asr.XunfeiAsrV2;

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
import java.util.concurrent.CountDownLatch;

import app.support.DocumentUtils;

public class CustomRecorder {
    private static final String TAG = "CustomRecorder";
    /**
     * 16 kHz matches the VAD's SAMPLE_RATE_16K setting; at 2 bytes per mono sample, one second is
     * 32000 bytes.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Smallest internal buffer the device accepts for this format, computed once when the class
     * loads; it is separate from SEND_SIZE, the size of each read.
     */
    private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    /**
     * Volatile because startListening and stopListening set it on the caller's thread while the
     * read loop polls it on its own thread.
     */
    private volatile boolean isRecording = false;

    private AudioRecord audioRecord;
    private AcousticEchoCanceler aec;
    private NoiseSuppressor noiseSuppressor;
    /**
     * Listener for the current listening; it is also handed to each new XunfeiAsrV2 session.
     */
    private IAudioRecord iAudioRecord;
    /** Counted down when the read loop has ended; destroy awaits it before releasing. */
    private volatile CountDownLatch loopEnded = new CountDownLatch(0);

    /**
     * The context is used to build the VAD and to find the external temp directory.
     */
    public CustomRecorder(Context context) {
        mContext = context;
        isRecording = false;
    }

    private int bos = 10000;
    private int eos = 2200;


    /**
     * Writes raw 16-bit PCM with no header under the app's external temp directory, named by the
     * current time in milliseconds; a write failure is printed and swallowed.
     */
    private void saveAudio(byte[] audioData) {
        long timestamp = System.currentTimeMillis();
        File outputFile = new File(mContext.getExternalFilesDir("temp").getAbsolutePath(), timestamp + ".pcm");
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(audioData);
            fos.flush();
            Log.d(TAG, "PCM 文件已保存: " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private Context mContext;

    /**
     * The latch is counted down whether readLoop returns or throws, so destroy's await does not
     * wait on a loop that has already ended.
     */
    private void recordAudio() {
        try {
            readLoop(mContext); 
        } catch (Exception e) {
            Log.e(TAG, "readLoop", e);
        }
        loopEnded.countDown();
    }

    /**
     * Mean absolute amplitude of little-endian 16-bit samples, from 0 to 32768; readSize must be
     * even and at least 2. Example: 512 samples that all read ±1000 sum to 512000, and 512000 /
     * 512 = 1000. The int sum peaks at 512 × 32768 = 16777216 for a 1024-byte frame, well inside
     * range.
     */
    private int calculateVolume(byte[] buffer, int offset, int readSize) {
        int sum = 0;
        for (int i = offset; i < offset + readSize; i += 2) {
            // The low byte is masked so it stays unsigned, while the high byte keeps its sign
            // through the shift, so bytes 0x18, 0xFC give 0xFC18 = -1000.
            short sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
            sum += Math.abs(sample);
        }
        return sum / (readSize / 2);
    }


    /**
     * Converts sampleSize bytes of little-endian PCM into floats; an odd trailing byte is dropped
     * by the division.
     */
    public static float[] toFloat(byte[] pcmBytes, int sampleSize) {
        float[] pcmFloats = new float[sampleSize / 2];
        for (int i = 0; i < pcmFloats.length; i++) {
            // 16位PCM转换为±1.0范围
            short sample = (short) ((pcmBytes[i * 2] & 0xFF) | (pcmBytes[i * 2 + 1] << 8));
            // Dividing by 32768 maps -32768 to exactly -1.0 and 32767 to just under 1.0; 16384
            // gives 0.5.
            pcmFloats[i] = sample / 32768.0f;
        }
        return pcmFloats;
    }

    /**
     * Scales by Short.MAX_VALUE and truncates toward zero, writing each value low byte first.
     * Examples: 0.5 becomes 16383 and -1.0 becomes -32767, while 1.5 gives 49150 before the clamp
     * brings it to 32767.
     */
    public static byte[] floatToByteArray(float[] floatArray) {
        int length = floatArray.length;
        byte[] byteArray = new byte[length * 2]; // 每个 float 转换成 2 字节

        for (int i = 0; i < length; i++) {
            // 将 float 转换为 16 位有符号整数（short）
            int intValue = (int) (floatArray[i] * Short.MAX_VALUE);
            // 确保值在 short 范围内
            intValue = Math.max(Short.MIN_VALUE, Math.min(intValue, Short.MAX_VALUE));

            // 将 short 拆分为两个字节
            byteArray[i * 2] = (byte) (intValue & 0xFF); // 低字节
            byteArray[i * 2 + 1] = (byte) ((intValue >> 8) & 0xFF); // 高字节
        }

        return byteArray;
    }


    /**
     * One read and one VAD frame: 1024 bytes is 512 samples, which is 32 ms at 16 kHz and matches
     * FRAME_SIZE_512.
     */
    public static final int SEND_SIZE = 1024;

    /**
     * One frame of the lead-in ring, together with the VAD verdict it got.
     */
    public static class VadResult {
        byte[] audio;
        boolean isSpeech;

        public VadResult(byte[] data, boolean isSpeech) {
            // The data is copied because the loop reuses a single readBuffer for every read;
            // keeping the reference would let each later read overwrite the stored frames.
            this.audio = new byte[data.length];
            System.arraycopy(data, 0, this.audio, 0, data.length);
            this.isSpeech = isSpeech;
        }
    }

    /**
     * Ring capacity and VAD silence window in frames: 30 × 32 ms = 960 ms.
     */
    final int silentCount = 30; // 30,960ms
    /**
     * Minimum speech run in frames passed to the VAD: 8 × 32 ms = 256 ms.
     */
    final int speechCount = 8;
    /**
     * Holds at most silentCount frames, oldest first; readLoop fills it and readFromCircularBuffer
     * reads it on the same thread.
     */
    LinkedList<VadResult> vadResultLinkedList = new LinkedList<>();

    /**
     * Runs until isRecording is cleared or an exception ends the loop. isBos tracks whether an
     * utterance is open, and asr is the ASR session for it.
     */
    private void readLoop(Context context) {
        audioRecord.startRecording();
        // The ring starts empty, so no audio of an earlier listening is sent as pre-roll.
        vadResultLinkedList.clear();

        // Configure Silero VAD
        VadSilero vadSilero = Vad.builder()
                .setContext(mContext)
                .setSampleRate(SampleRate.SAMPLE_RATE_16K)
                .setFrameSize(FrameSize.FRAME_SIZE_512)
                .setMode(Mode.AGGRESSIVE)
                .setSilenceDurationMs(silentCount * (512 / (SAMPLE_RATE / 1000))) // 30帧对应的总时长
                .setSpeechDurationMs(speechCount * (512 / (SAMPLE_RATE / 1000)))
                .build();
        // The frame duration used above is 512 / (16000 / 1000) = 32 ms, so silence needs 960 ms
        // and speech needs 256 ms; a frame must then reach a probability of 0.75 to count as
        // speech.
        vadSilero.setThreshold(0.75f);

        // Reused for every read. The volume callback and the ASR session receive it directly, so a
        // listener that keeps the bytes past the call must copy them.
        byte[] readBuffer = new byte[SEND_SIZE];
        // Collects the bytes of the open utterance and is reset when that utterance ends.
        ByteArrayOutputStream speechStream = new ByteArrayOutputStream();

        boolean isBos = false;
        XunfeiAsrV2 asr = null;

        byte[] audioBuffer;
        boolean isSpeech;
        boolean inSpeech;

        XunfeiAsrV2 lastAsr = null;
        while (isRecording) {
            try {
                // Blocking read of up to one frame; negative results are the AudioRecord error
                // codes handled below.
                int readSize = this.audioRecord.read(readBuffer, 0, SEND_SIZE);
                if (readSize > 0) {
                    int volume = calculateVolume(readBuffer, 0, SEND_SIZE);

                    this.iAudioRecord.onVolumeChanged(volume, readBuffer);

                    // The whole 1024-byte buffer becomes 512 floats, one VAD frame.
                    isSpeech = vadSilero.predict(AudioUtils.INSTANCE.toFloatArray(readBuffer));
                    vadResultLinkedList.add(new VadResult(readBuffer, isSpeech));
                    // Trimming after each add keeps the ring at no more than 30 frames, the last
                    // 960 ms.
                    if (vadResultLinkedList.size() > silentCount) {
                        vadResultLinkedList.removeFirst();
                    }

                    // True while isContinuousSpeech reports ongoing speech. The
                    // first false after speech ends the utterance.
                    inSpeech = vadSilero.isContinuousSpeech(isSpeech);
                    if (inSpeech){
                        this.iAudioRecord.onDetectedSpeaking();
                        // The session that ended at the last end of speech is kept in lastAsr.
                        // stopNotify is called on it only when the next utterance begins.
                        if (!isBos) {
                            if (asr == null) {
                                if (lastAsr != null) {
                                    lastAsr.stopNotify();
                                    lastAsr = null;
                                }
                                asr = new XunfeiAsrV2(this.iAudioRecord);
                            }
                            Log.i(TAG, "ASR socket: " + asr);
                            this.iAudioRecord.onBeginOfSpeech();
                            isBos = true;
                            // The utterance opens with the buffered lead-in, which already ends
                            // with the current frame because it was added to the ring above, so
                            // that frame is not sent twice.
                            audioBuffer = readFromCircularBuffer();
                            speechStream.write(audioBuffer);
                            asr.sendAudioData(audioBuffer, false);
                        } else {
                            // Later speech frames are streamed one at a time as they arrive.
                            speechStream.write(readBuffer);
                            asr.sendAudioData(readBuffer, false);
                        }
                    } else {
                        // The first non-speech frame is sent with the final flag set. The stream
                        // is then reset and the session moves to lastAsr.
                        if (isBos) {
                            speechStream.write(readBuffer);
                            // The true flag marks this chunk as the last of the utterance for the
                            // session.
                            asr.sendAudioData(readBuffer, true);
                            Log.i(TAG, "EOS");
                            this.iAudioRecord.onEndOfSpeech();
                            speechStream.reset();
                            lastAsr = asr;
                            asr = null;
                            isBos = false;
                        }
                    }

                } else {
                    // Handle different possible errors if available
                    if (readSize == AudioRecord.ERROR_INVALID_OPERATION) {
                        // A failed read is only logged, and the loop goes on polling; only an
                        // exception or a cleared flag ends it.
                        Log.e(TAG, "Invalid operation error");
                    } else if (readSize == AudioRecord.ERROR_BAD_VALUE) {
                        Log.e(TAG, "Bad value error");
                    } else if (readSize == AudioRecord.ERROR_DEAD_OBJECT) {
                        Log.e(TAG, "AudioRecord object is no longer valid");
                    } else {
                        Log.e(TAG, "Unknown audio recording error: readSize=" + readSize);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "录音线程崩溃: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                // Any exception ends listening instead of skipping a frame, including one thrown
                // by the listener or by the ASR session.
                break;
            }

        }
        // Closes a session that is still open because listening stopped mid-utterance.
        if (asr != null) {
            asr.close();
        }
        vadSilero.close();
        // Cleared here as well, so that isListening reports false after the loop has ended on its
        // own through an exception.
        isRecording = false;
        // Sent on every exit, even when no utterance is open, so a listener may receive
        // onEndOfSpeech twice in a row.
        this.iAudioRecord.onEndOfSpeech();

    }

    /**
     * Same as stopListening: the loop ends, and the recorder is kept for destroy or for the next
     * startListening.
     */
    public void cancel() {
        stopListening();
    }

    /**
     * Each resource is released only if present and is then nulled, so a second call skips it; the
     * await runs only while a recorder exists.
     */
    public void destroy() {
        if (audioRecord != null) {
            stopListening();
            // The loop ends after its current read; it is awaited before the recorder is freed.
            try {
                loopEnded.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the recorder is then released without waiting for
                // the loop.
                Thread.currentThread().interrupt();
            }
            audioRecord.release();
            audioRecord = null;
        }
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (noiseSuppressor != null) {
            try {
                noiseSuppressor.release();
            } catch (Exception e) {
                Log.e(TAG, "Error releasing NS", e);
            }
            noiseSuppressor = null;
        }

    }

    /**
     * True from startListening until stopListening, destroy or the end of the read loop clears it.
     */
    public boolean isListening() {
        return isRecording;
    }

    /**
     * Returns the ring from six frames (192 ms) before its first speech frame up to its newest
     * frame. Example: with 30 frames and the first speech at index 20, the offset is 14, giving 16
     * frames or 16384 bytes. Speech at index 6 or earlier gives offset 0 and the whole ring. With
     * no speech frame the offset is the size, so only the last 6 frames are returned.
     */
    public byte[] readFromCircularBuffer() {
        ListIterator<VadResult> listIterator = vadResultLinkedList.listIterator();
        int offset = 0;
        int bufferSize = 0;
        int size = 0;
        while (listIterator.hasNext()) {
            if (listIterator.next().isSpeech) {
                break;
            }
            offset += 1;
        }
        if (offset > 6) {
            offset -= 6;
        } else {
            offset = 0;
        }
        size = vadResultLinkedList.size();
        // Each stored frame is exactly SEND_SIZE bytes, because VadResult copies the full
        // readBuffer.
        bufferSize = SEND_SIZE * (size - offset);
        byte[] result = new byte[bufferSize];
        listIterator = vadResultLinkedList.listIterator(offset);
        int position = 0;
        while (listIterator.hasNext()) {
            VadResult v = listIterator.next();
            System.arraycopy(v.audio, 0, result, position, SEND_SIZE);
            position += SEND_SIZE;
        }
        return result;
    }

    public void startListening(IAudioRecord iAudioRecord) {
        // What an earlier listening left (recorder, echo canceller, noise suppressor) is freed
        // before new ones are made.
        destroy();
        // Set before the task is queued, so the loop's first check of isRecording lets it run.
        this.isRecording = true;
        this.iAudioRecord = iAudioRecord;
        try {
            // Audio effects attach to this recorder through its audio session id.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, BUFFER_SIZE);
            if (AcousticEchoCanceler.isAvailable()) {
                aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
                if (aec != null) {
                    Log.e("CustomRecorder", "echoCanceler is supported");
                    // 启用回声消除
                    if (!aec.getEnabled()) {
                        aec.setEnabled(true);
                    }
                } else {
                    Log.e("CustomRecorder", "echoCanceler not supported");
                }
            }
            if (NoiseSuppressor.isAvailable()) {
                noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(true);
                    System.out.println("噪声抑制已启用");
                } else {
                    System.out.println("创建噪声抑制器失败");
                }
            } else {
                System.out.println("设备不支持噪声抑制");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            iAudioRecord.onError("AudioRecord initialization failed : " + e.getMessage());
        }

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            iAudioRecord.onError("AudioRecord initialization failed");
            // Nothing to record from: the recorder is released and no loop is started.
            audioRecord.release();
            audioRecord = null;
            isRecording = false;
            return;
        }
        // A fresh latch is made before the task is queued, so this loop's countDown and destroy's
        // await use the same latch.
        loopEnded = new CountDownLatch(1);
        DocumentUtils.execute(new TaskRunnable(1, this));
    }

    /**
     * Needs a recorder, which exists between a successful startListening and destroy; the read
     * loop notices the cleared flag after its current read.
     */
    public void stopListening() {
        isRecording = false;
        audioRecord.stop();
    }

    /**
     * Static entry point that runs the blocking read loop on the calling thread.
     */
    public static void runAudioLoop(CustomRecorder recorder) {
        recorder.recordAudio();
    }

}
