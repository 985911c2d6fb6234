/*
 * Plays raw 16 kHz mono 16-bit PCM through one AudioTrack. It offers two paths. In the streaming
 * path, playPcmAudio(ByteString) queues chunks, and a background loop started by initAudioTrack
 * takes each one, writes it in quarter-buffer slices and reports Playing or Paused to the
 * consumer. In the clip path, dispatchPlayPcm applies a 100 ms fade-in to a copy and writes it on
 * a separate task. That task then calls the listener once the play head reaches the clip's end.
 * The track, the queue and the run flag are shared: the loop and release() coordinate through the
 * object's lock. stop() drops queued chunks, and release() ends the loop and frees the track.
 */
package ai.norsatix.assistant.voicetools;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import okio.ByteString;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import app.support.DocumentUtils;

/**
 * PCM音频播放管理类
 */
public class PcmPlayer {
    private static final String TAG = "PcmPlayer";
    /**
     * Unknown is only the loop's starting value on each pass and is never sent to the consumer.
     */
    public enum PlayState{Playing,Paused,Unknown}
    private AudioTrack audioTrack;
    private int sampleRate = 16000;
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * This value is recomputed in initAudioTrack before the track is built.
     */
    private int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
    /**
     * The queue is unbounded, so adding never blocks the producer; the loop is its only consumer.
     */
    private BlockingQueue<ByteString> chunks= new LinkedBlockingQueue<>();
    /**
     * The loop checks this between chunks, under the player's lock, which release() holds while it
     * lets go of the track. release() also queues an empty chunk to wake a loop blocked in take().
     */
    private volatile boolean run = true;
    /**
     * The consumer is called on the playback thread while it holds the player's lock.
     */
    Consumer<PlayState> playStateConsumer ;

    public PcmPlayer(Consumer<PlayState> playStateConsumer) {
        this.playStateConsumer = playStateConsumer;
        initAudioTrack();
    }

    private void initAudioTrack() {


        // The result is the larger of the platform minimum and 16000 * 400 / 1000 = 6400 bytes.
        // For 16-bit mono, 6400 bytes is 3200 samples, or 200 ms.
        bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), sampleRate * 400 / 1000);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)  // 语音通话用途
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)  // 内容类型为音乐
                .build();

        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(sampleRate)  // 设置为16kHz采样率
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)  // 16位PCM
                .setChannelMask(channelConfig)  // 单声道
                .build();
        // The track is built in stream mode but not started here; the loop calls play() for each
        // chunk.
        audioTrack = new AudioTrack.Builder()  // AudioTrack 是一个播放PCM音频的类
                .setAudioAttributes(audioAttributes)
                .setAudioFormat(audioFormat)
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(AudioTrack.MODE_STREAM)  // 流式传输

                .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)  // 低延迟模式
                .build();


        // 在后台线程中循环播放队列中的音频
        DocumentUtils.execute(this::runPlaybackLoop);
    }

    private void runPlaybackLoop() {
        while(run) {
            PlayState playState = PlayState.Unknown;
            try {
                synchronized (this) {
                    if (!run) {
                        break;
                    }
                    // An empty queue means the last chunk has been written. The track is stopped,
                    // which in stream mode lets buffered audio finish, and Paused is reported once
                    // before the loop waits.
                    if(chunks.isEmpty()){
                        audioTrack.stop();
                        playState = PlayState.Paused;
                        playStateConsumer.accept(playState);
                    }
                }
                // The loop waits outside the lock, so release() can take the lock while it is
                // blocked.
                ByteString data = chunks.take();
                synchronized (this) {
                    if (!run) {
                        break;
                    }
                    audioTrack.play();
                    // playState starts each pass as Unknown or Paused, so Playing is reported for
                    // every chunk taken.
                    if(playState != PlayState.Playing) {
                        playStateConsumer.accept(PlayState.Playing);
                    }
                    // With a 6400-byte buffer, each write is 1600 bytes, which is 800 samples or
                    // 50 ms.
                    int chunkSize = bufferSize / 4;
                    byte[] buffer = data.toByteArray();
                    int offset = 0;
                    while (offset < buffer.length) {
                        int bytesToWrite = Math.min(chunkSize, buffer.length - offset);
                        int written = audioTrack.write(buffer, offset, bytesToWrite);

                        // 只在播放状态下继续写入
                        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            // If stop() halts the track between slices, the rest of this chunk is
                            // dropped and Paused is reported.
                            playState = PlayState.Paused;
                            playStateConsumer.accept(playState);
                            break;
                        }

                        // Zero or a negative error code ends this chunk, and the remaining bytes
                        // are dropped.
                        if (written <= 0) {
                            Log.w(TAG, "Write error: " + written);
                            break;
                        }
                        offset += written;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting on take() ends the loop for good.
                break;
            }
        }
    }


    /**
     * This runs on its own task outside the lock. It writes the whole clip in slices, waits for
     * playback to reach the end, then calls onMarkerReached as the completion signal.
     */
    private void writePcm(byte[] audioData, AudioTrack.OnPlaybackPositionUpdateListener listener) {
        try {
            audioTrack.play();
            int chunkSize = bufferSize / 4; // 每次写入1/4缓冲区大小
            int offset = 0;

            while (offset < audioData.length) {
                int bytesToWrite = Math.min(chunkSize, audioData.length - offset);
                int written = audioTrack.write(audioData, offset, bytesToWrite);

                if (written <= 0) {
                    Log.w(TAG, "Write error: " + written);
                    break;
                }
                offset += written;

                // 适当等待，防止缓冲区溢出
                if (bufferSize - audioTrack.getBufferSizeInFrames() < chunkSize) {
                    // It waits briefly before the next slice when the gap between bufferSize and
                    // the track's frame count is smaller than one slice.
                    Thread.sleep(5);
                }
            }

            // 等待播放完成
            while (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // The play head counts frames, and a mono 16-bit frame is 2 bytes, so length / 2
                // is the clip's frame count; for example, 3200 bytes is 1600 frames, or 100 ms.
                if (audioTrack.getPlaybackHeadPosition() >= audioData.length / 2) {
                    break;
                }
                Thread.sleep(10);
            }
            // If any exception was thrown above, the catch skips this call and the listener is
            // never notified.
            if(listener != null){
                listener.onMarkerReached(audioTrack);
            }
        } catch (Exception e) {
            Log.e(TAG, "Playback error", e);
        }
    }

    /**
     * The first durationMs of samples are scaled in place by a raised-cosine gain. At 16 kHz, 100
     * ms gives 1600 samples: sample 0 is muted, sample 800 is halved, and the gain nears 1 at the
     * end. A clip shorter than that is faded over its whole length.
     */
    private byte[] applyFadeInEffect(byte[] audioData, int durationMs) {
        // 计算淡入区域的采样点数
        int fadeInSamples = (sampleRate * durationMs) / 1000;
        int totalSamples = audioData.length / 2;

        // 确保不超过全部采样数
        int numFadeSamples = Math.min(fadeInSamples, totalSamples);

        for (int i = 0; i < numFadeSamples; i++) {
            // 计算当前音量因子 (0到1之间)
            float volumeFactor = 0.5f * (1 - (float)Math.cos((float) i / numFadeSamples * Math.PI));

            // 提取原始采样点
            int sampleIndex = i * 2; // PCM 16位，每个采样点2字节
            // The sample is read as a little-endian 16-bit value: the low byte is masked unsigned
            // and the high byte keeps its sign.
            short sample = (short)((audioData[sampleIndex] & 0xFF) | (audioData[sampleIndex + 1] << 8));

            // 应用音量变化
            sample = (short)(sample * volumeFactor);

            // 写回数组
            audioData[sampleIndex] = (byte)(sample & 0xFF);
            audioData[sampleIndex + 1] = (byte)(sample >> 8);
        }
        return audioData;
    }

    /**
     * This is false once release() has nulled the track.
     */
    public boolean isPlaying(){
        return audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void playPcmAudio(ByteString audioData) {
        // This returns at once; the loop picks the chunk up when it reaches it.
        chunks.add(audioData);
    }

    private void playPcmAudio(byte[] audioData, AudioTrack.OnPlaybackPositionUpdateListener listener) {
        // 确保在后台线程播放
        if(audioTrack == null) {
            initAudioTrack();
        }
        // The fade runs on a clone, so the caller's array is left unchanged.
        byte[] fadedData = applyFadeInEffect(audioData.clone(),100);
        DocumentUtils.execute(() -> writePcm(fadedData, listener));
    }

    /**
     * Static entry for BackgroundTask kind 0: plays one faded clip, then tells the listener.
     */
    public static void dispatchPlayPcm(PcmPlayer player, byte[] audioData, AudioTrack.OnPlaybackPositionUpdateListener listener) {
        player.playPcmAudio(audioData, listener);
    }


    /**
     * The track is stopped and the flag cleared before the lock is taken, so a blocked or running
     * loop exits before the track is freed.
     */
    public void release() {
        if (audioTrack != null) {
            audioTrack.stop();
            run = false;
            // Wakes a loop that waits for a chunk; it then sees run is false.
            chunks.add(ByteString.EMPTY);
            // The loop writes a chunk under this lock, so the track is released between chunks.
            synchronized (this) {
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    public void stop() {
        // This acts only while the track is playing. Clearing the queue makes the loop find it
        // empty next, so it reports Paused and waits.
        if (audioTrack != null && isPlaying()) {
            audioTrack.stop();
            chunks.clear();
        }
    }
}
