/*
 * Turns text into speech and plays it on one 16 kHz mono 16-bit AudioTrack in two modes. Short
 * texts and batches go into a text queue; a single executor worker synthesizes each whole with
 * DoubaoTTS.ttsV2 and passes the PCM through an audio queue to a playback thread. Texts over 100
 * characters use ttsV3 streaming callbacks, which cut the audio into 4096-byte chunks for a
 * separate streaming thread. Both threads hold a one-permit semaphore while using the track, so
 * the modes play in turn. queueLock, streamingLock and playLock guard the queue state, the
 * streaming state and the track. Listener start and end callbacks run on the main thread.
 */
package ai.norsatix.assistant.voicetools;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DoubaoTTSPlayer {
    private static final String TAG = "DoubaoTTSPlayer";
    
    // 音频参数配置
    private static final int TARGET_AUDIO_CHUNK_SIZE = 4096; // 音频块目标大小
    /**
     * The track buffer is the larger of the platform minimum times this and 500 ms of audio. At
     * 16000 samples/s and 2 bytes each, 500 ms is 16000 × 2 × 500 / 1000 = 16000 bytes.
     */
    private static final int BUFFER_MULTIPLIER = 8; // 缓冲区乘数
    private static final int MIN_BUFFER_DURATION_MS = 500; // 最小缓冲时间

    private final Context context;
    private final TTSListener listener;
    private Handler mainHandler;
    private AudioTrack track;
    private Thread playbackThread;
    private DoubaoTTS doubaoTTS;
    private ExecutorService ttsExecutor;
    private String roleId;
    
    // 控制标志
    private AtomicBoolean shouldStop = new AtomicBoolean(false);
    /**
     * isStopping is set only by the shared cleanup, and reset when playback starts again. While it
     * is set, the queue playback thread's finally leaves stopping the track, clearing the queues
     * and onTTSEnd to the cleanup. shouldStop, above, ends the playback and synthesis loops.
     */
    private AtomicBoolean isStopping = new AtomicBoolean(false);
    
    // 文本队列
    private final Queue<String> textQueue = new LinkedList<>();
    
    // 音频数据队列
    private final Queue<byte[]> audioQueue = new LinkedList<>();
    
    // 同步对象
    private final Object queueLock = new Object();
    /**
     * Serializes starting, stopping and flushing the track, the isPlaying start check, and the
     * whole of cleanupAllResources.
     */
    private final Object playLock = new Object();
    
    // 播放状态
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    
    // TTS处理状态 - 防止并发处理
    private AtomicInteger processingTextCount = new AtomicInteger(0);
    /**
     * Guarded by queueLock. It is true from the moment processTextQueue claims the worker until
     * the worker finds the text queue empty, so at most one worker loop is submitted at a time.
     * processingTextCount, above, counts texts taken off the queue whose synthesis has not yet
     * finished.
     */
    private boolean isProcessingText = false;
    /**
     * Guarded by queueLock. Raised each time the queues and the count are reset, so a worker whose
     * synthesis was under way then neither queues that text's audio nor lowers the count again.
     */
    private int textGeneration = 0;
    /**
     * Held by the queue playback thread or the streaming thread for as long as it uses the track,
     * so the two modes play one after the other instead of writing the track at once.
     */
    private final Semaphore trackOwner = new Semaphore(1, true);
    
    // 流式播放相关
    private AtomicBoolean isStreaming = new AtomicBoolean(false);
    /**
     * Set when the stream ends by completion, error or cleanup. The streaming thread finishes once
     * this is set and its queue is empty.
     */
    private AtomicBoolean streamingCompleted = new AtomicBoolean(false);
    /**
     * Set by cleanup. It ends the streaming loop and makes later callbacks drop their data.
     */
    private AtomicBoolean streamingShouldStop = new AtomicBoolean(false);
    /**
     * Guards streamingAudioQueue and audioBuffer. The streaming thread waits on it, and the
     * callbacks notify it when a chunk is queued or the stream ends.
     */
    private final Object streamingLock = new Object();
    private Thread streamingPlaybackThread;
    private Queue<byte[]> streamingAudioQueue = new LinkedList<>();
    /**
     * Each streaming session takes the current time in milliseconds as its id. Callbacks and the
     * streaming thread compare their captured id with this field. Cleanup sets it to 0, and no
     * started session matches 0.
     */
    private volatile long currentStreamingSessionId = 0; // 使用volatile保证可见性
    
    // 音频缓冲区，用于重新切分音频数据
    private ByteArrayBuffer audioBuffer = new ByteArrayBuffer();
    
    // 完成等待状态
    private final Object completionLock = new Object();
    /**
     * Set while a finishing streaming thread sleeps its 200 ms. During that time
     * cleanupAllResources waits on completionLock for up to 500 ms before tearing down.
     */
    private volatile boolean isWaitingForCompletion = false;
    



    /**
     * The track is built at once. The single-thread executor runs syntheses one at a time, in the
     * order the worker takes them.
     */
    public DoubaoTTSPlayer(Context context, TTSListener listener) {
        this.context = context;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        initAudioTrack();
        this.doubaoTTS = new DoubaoTTS();
        this.ttsExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Releases any previous track before building a new one. Exceptions are only logged, so a
     * caller cannot rely on track being usable afterwards.
     */
    private void initAudioTrack() {
        try {
            // 释放旧的AudioTrack
            if (track != null) {
                track.release();
            }
            
            // 音频配置 - 单声道，16kHz采样率
            int sampleRate = 16000;
            int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            
            // 计算最小缓冲区大小
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            
            // 计算缓冲区 - 平衡延迟和稳定性
            int bufferSize = Math.max(minBufferSize * BUFFER_MULTIPLIER, 
                                     (sampleRate * 2 * MIN_BUFFER_DURATION_MS) / 1000);
            
            Log.i(TAG, "AudioTrack配置 - 采样率: " + sampleRate + ", 最小缓冲区: " + minBufferSize + ", 实际缓冲区: " + bufferSize);
            
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();

            AudioFormat format = new AudioFormat.Builder()
                    .setEncoding(audioFormat)
                    .setChannelMask(channelConfig)
                    .setSampleRate(sampleRate)
                    .build();

            // MODE_STREAM means PCM is pushed with write() while the track plays, rather than
            // loaded once.
            track = new AudioTrack(attributes, format, bufferSize,
                    AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            
            Log.i(TAG, "AudioTrack初始化成功");
        } catch (Exception e) {
            Log.e(TAG, "AudioTrack初始化失败", e);
        }
    }
    
    /**
     * 字节数组缓冲区，用于重新切分音频数据
     */
    public static class ByteArrayBuffer {
        private byte[] buffer = new byte[0];

        /**
         * Private, so only the enclosing player creates one.
         */
        private ByteArrayBuffer() {}
        
        public synchronized void append(byte[] data) {
            // Null or empty input leaves the buffer unchanged.
            if (data == null || data.length == 0) return;
            
            byte[] newBuffer = new byte[buffer.length + data.length];
            if (buffer.length > 0) {
                System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            }
            System.arraycopy(data, 0, newBuffer, buffer.length, data.length);
            buffer = newBuffer;
        }
        
        /**
         * Removes and returns up to maxSize bytes from the front and shifts the rest down.
         * Example: 5000 bytes held, take(4096) returns 4096 and leaves 904. An empty buffer or a
         * maxSize of 0 or less returns an empty array.
         */
        public synchronized byte[] take(int maxSize) {
            if (buffer.length == 0 || maxSize <= 0) {
                return new byte[0];
            }
            
            int takeSize = Math.min(maxSize, buffer.length);
            byte[] result = new byte[takeSize];
            System.arraycopy(buffer, 0, result, 0, takeSize);
            
            byte[] newBuffer = new byte[buffer.length - takeSize];
            if (newBuffer.length > 0) {
                System.arraycopy(buffer, takeSize, newBuffer, 0, newBuffer.length);
            }
            buffer = newBuffer;
            
            return result;
        }
        
        public synchronized byte[] takeAll() {
            // Hands over the internal array itself. A fresh empty array replaces it, so the caller
            // alone holds the returned bytes.
            byte[] result = buffer;
            buffer = new byte[0];
            return result;
        }
        
        public synchronized int size() {
            return buffer.length;
        }
        
        public synchronized void clear() {
            buffer = new byte[0];
        }
    }

    /**
     * Null or blank entries are skipped. roleId is a single shared field, and the worker reads it
     * when each synthesis starts. So the role given here also applies to texts queued earlier that
     * have not yet been synthesized.
     */
    public void addTextBatch(String[] texts, String roleId) {
        if (texts == null || texts.length == 0) {
            return;
        }
        
        synchronized (queueLock) {
            this.roleId = roleId;

            for (String text : texts) {
                if (text != null && !text.trim().isEmpty()) {
                    textQueue.offer(text);
                }
            }
            
            // Runs under queueLock. It starts the playback thread before the worker, so the thread
            // is already waiting when the first audio arrives.
            if (!isPlaying.get()) {
                startPlaying();
            }
            if (!isProcessingText) {
                processTextQueue();
            }
        }
    }
    /**
     * True while either queued playback or a streaming session is active; a session stays active
     * after its stream is received, until its thread has played the rest.
     */
    public boolean isPlay() {
        // The thread field is read once, so the null check and isAlive() look at the same object.
        Thread streaming = streamingPlaybackThread;
        return isPlaying.get() || isStreaming.get() || (streaming != null && streaming.isAlive());
    }

    /**
     * Whitespace-only text is ignored. The flags are cleared first so that a stop() issued earlier
     * does not end the new request. Example: a 150-character text is streamed, and a 100-character
     * text is queued.
     */
    public void play(String text, String roleId) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }

        shouldStop.set(false);
        isStopping.set(false);
        streamingShouldStop.set(false);
        streamingCompleted.set(false);

        synchronized (queueLock) {
            this.roleId = roleId;
            
            // 长文本使用流式播放
            if (text.length() > 100) {
                Log.d( TAG, "使用流式播放，文本长度: " + text.length());
                startStreamingPlayback(text);
            } else {
                // 短文本使用普通播放
                Log.d( TAG,"使用普通播放，文本长度: " + text.length());
                textQueue.offer(text);
                
                if (!isPlaying.get()) {
                    startPlaying();
                }
                if (!isProcessingText) {
                    processTextQueue();
                }
            }
        }
    }

    /**
     * isPlaying is checked again under playLock, so two callers start only one thread. onTTSStart
     * is posted before the thread begins.
     */
    private void startPlaying() {
        synchronized (playLock) {
            if (!isPlaying.get()) {
                shouldStop.set(false);
                isStopping.set(false);
                isPlaying.set(true);
                
                notifyOnTTSStart();
                startPlaybackThread();
            }
        }
    }

    private void startPlaybackThread() {
        // A thread that is still alive keeps draining the audio queue, so no second thread is
        // started.
        if (playbackThread != null && playbackThread.isAlive()) {
            return;
        }
        
        playbackThread = new Thread(() -> {
            boolean ownsTrack = false;
            try {
                // Waits while a streaming session plays.
                trackOwner.acquire();
                ownsTrack = true;
                synchronized (playLock) {
                    // The track is started before any data arrives, so the first write plays at
                    // once.
                    if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        track.play();
                    }
                }

                boolean firstChunk = true;
                
                while (!shouldStop.get() && !Thread.currentThread().isInterrupted()) {
                    byte[] audioData = null;
                    
                    synchronized (queueLock) {
                        audioData = audioQueue.poll();
                    }
                    
                    if (audioData == null) {
                        // 等待新数据
                        synchronized (this) {
                            try {
                                // 检查是否还有待处理的文本或正在处理
                                boolean hasMoreTexts = false;
                                synchronized (queueLock) {
                                    // The thread keeps waiting while texts are queued, audio is
                                    // waiting, a synthesis is in flight, or the worker is active.
                                    hasMoreTexts = !textQueue.isEmpty() || !audioQueue.isEmpty() || 
                                                   processingTextCount.get() > 0 || isProcessingText;
                                }
                                
                                if (hasMoreTexts) {
                                    // 还有文本需要处理，等待新音频数据
                                    wait(50);
                                    continue;
                                } else {
                                    // 没有更多文本，等待一段时间后检查是否完成
                                    wait(100);
                                    
                                    // 再次检查，确保没有新的文本加入
                                    synchronized (queueLock) {
                                        // Playback ends only if nothing is pending both before and
                                        // after a 100 ms idle wait. A text added within that
                                        // window keeps the loop going.
                                        if (textQueue.isEmpty() && audioQueue.isEmpty() && 
                                            processingTextCount.get() == 0 && !isProcessingText) {
                                            break; // 完成播放
                                        }
                                    }
                                    continue;
                                }
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }

                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }

                    // 写入音频数据
                    try {
                        // In stream mode write() blocks until the bytes fit in the track buffer. A
                        // short write is logged, and the unwritten rest is not retried.
                        int written = track.write(audioData, 0, audioData.length);
                        if (written != audioData.length) {
                            Log.w(TAG, "Audio not fully written: " + written + "/" + audioData.length);
                        }
                        
                        // 首个音频块写入后确保已开始播放
                        if (firstChunk) {
                            firstChunk = false;
                            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                track.play();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "AudioTrack write error", e);
                    }
                    
                    // 在播放每个音频块后，检查是否需要处理下一个文本
                    synchronized (queueLock) {
                        // If texts are queued while no worker is active, a worker is started here
                        // between chunks.
                        if (!textQueue.isEmpty() && !isProcessingText) {
                            processTextQueue();
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions raised while a stop is under way are not logged.
                if (!shouldStop.get()) {
                    Log.e(TAG, "Playback thread error", e);
                }
            } finally {
                synchronized (playLock) {
                    // When stop() is the cause, cleanup and onTTSEnd are left to it, also when a
                    // play() right after the stop has started a new playback thread.
                    if (!isStopping.get() && playbackThread == Thread.currentThread()) {
                        try {
                            track.stop();
                        } catch (Exception e) {
                            Log.e(TAG, "Error stopping track", e);
                        }
                        isPlaying.set(false);
                        
                        // 清空所有队列
                        synchronized (queueLock) {
                            textQueue.clear();
                            audioQueue.clear();
                            processingTextCount.set(0);
                            isProcessingText = false;
                            textGeneration++;
                        }
                        
                        notifyOnTTSEnd();
                    }
                }
                // The permit is released only if it was acquired. A thread interrupted during
                // acquire() gives back nothing it does not hold.
                if (ownsTrack) {
                    trackOwner.release();
                }
            }
        });
        playbackThread.start();
    }

    /**
     * Claims the worker under queueLock, then hands a loop to the executor. The loop takes one
     * text at a time until the queue is empty or shouldStop is set. Each text records the
     * generation current when it was taken.
     */
    private void processTextQueue() {
        synchronized (queueLock) {
            if (textQueue.isEmpty() || isProcessingText) {
                return;
            }
            
            isProcessingText = true;
        }
        
        ttsExecutor.execute(() -> {
            while (!shouldStop.get() && !Thread.currentThread().isInterrupted()) {
                String text = null;
                int generation;
                
                synchronized (queueLock) {
                    if (textQueue.isEmpty()) {
                        isProcessingText = false;
                        break;
                    }
                    
                    text = textQueue.poll();
                    generation = textGeneration;
                    processingTextCount.incrementAndGet();
                }
                
                try {
                    // 调用TTS处理
                    byte[] pcmData = doubaoTTS.ttsV2(text, roleId, context);
                    
                    if (pcmData != null && pcmData.length > 0) {
                        synchronized (queueLock) {
                            // The audio of a text that stop() dropped meanwhile is not played.
                            if (generation == textGeneration) {
                                audioQueue.offer(pcmData);
                            }
                        }
                        // 通知播放线程有新数据: it waits on the player, and takes queueLock inside
                        // that wait's lock, so it is notified after queueLock is let go.
                        synchronized (DoubaoTTSPlayer.this) {
                            DoubaoTTSPlayer.this.notify();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "TTS processing error", e);
                } finally {
                    // Decremented even when synthesis throws, or the playback thread would never
                    // see the count reach 0; not after a reset, which already set it to 0.
                    synchronized (queueLock) {
                        if (generation == textGeneration) {
                            processingTextCount.decrementAndGet();
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the raw PCM bytes, with no header, to a file named by the current time in
     * milliseconds under the app's external "temp" files directory. IO errors are only printed.
     */
    private void saveAudio(byte[] pcmData) {
        long time = System.currentTimeMillis();
        File pcmFile = new File(context.getExternalFilesDir("temp").getAbsolutePath(), time + ".pcm");
        try (FileOutputStream fos = new FileOutputStream(pcmFile)) {
            fos.write(pcmData);
            fos.flush();
            Log.d(TAG, "PCM 文件已保存 大小：" + pcmData.length + " 路径：" + pcmFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Threads are stopped by the cleanup before the executor is shut down and the track is
     * released. shutdownNow interrupts a synthesis in progress. Afterwards track is null.
     */
    public void release() {
        cleanupAllResources();
        
        if (ttsExecutor != null && !ttsExecutor.isShutdown()) {
            ttsExecutor.shutdownNow();
        }
        
        if (track != null) {
            track.release();
            track = null;
        }
    }
    
    /**
     * onTTSEnd is posted even when nothing was playing.
     */
    public void stop() {
        cleanupAllResources();
        notifyOnTTSEnd();
    }
    
    /**
     * 统一的资源清理方法
     */
    private void cleanupAllResources() {
        // Everything runs under playLock. A queue playback thread that reaches its finally
        // meanwhile blocks on playLock, then finds isStopping set and skips its own teardown.
        synchronized (playLock) {
            // 设置所有停止标志
            shouldStop.set(true);
            isStopping.set(true);
            streamingShouldStop.set(true);
            isPlaying.set(false);
            
            // 等待可能正在进行的完成回调完成
            synchronized (completionLock) {
                if (isWaitingForCompletion) {
                    try {
                        // The wait is bounded, so a stop never waits longer than 500 ms here.
                        completionLock.wait(500); // 最多等待500ms
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            
            // 清理流式播放资源
            cleanupStreamingResources();
            
            // 停止AudioTrack
            if (track != null) {
                try {
                    // stop() is called only while the track plays. flush() then discards data
                    // written but not yet played.
                    if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        track.stop();
                    }
                    track.flush();
                } catch (Exception e) {
                    Log.e(TAG, "Error stopping AudioTrack", e);
                }
            }
            
            // 停止播放线程
            if (playbackThread != null && playbackThread.isAlive()) {
                // The interrupt ends the thread's timed waits. The join is bounded to 200 ms, and
                // the reference is dropped even if the thread is still alive.
                playbackThread.interrupt();
                try {
                    playbackThread.join(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    playbackThread = null;
                }
            }
            
            // 清空队列并重置状态
            synchronized (queueLock) {
                textQueue.clear();
                audioQueue.clear();
                processingTextCount.set(0);
                isProcessingText = false;
                textGeneration++;
            }
            
            // 重置会话ID，确保没有残留的回调
            currentStreamingSessionId = 0;
        }
    }
    
    /**
     * 清理流式播放资源
     */
    private void cleanupStreamingResources() {
        // Setting streamingCompleted as well as the stop flag ends a streaming loop from either
        // condition. The join is bounded to 200 ms.
        synchronized (streamingLock) {
            streamingShouldStop.set(true);
            isStreaming.set(false);
            streamingCompleted.set(true);
            
            streamingAudioQueue.clear();
            audioBuffer.clear();
            
            if (streamingPlaybackThread != null && streamingPlaybackThread.isAlive()) {
                streamingPlaybackThread.interrupt();
                try {
                    streamingPlaybackThread.join(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    streamingPlaybackThread = null;
                }
            }
        }
    }
    
    /**
     * The new session id is set before the old session is cleaned up. The old thread and old
     * callbacks then see a mismatch and skip their own cleanup. The thread starts under
     * streamingLock, and ttsV3 is called after the lock is released.
     */
    private void startStreamingPlayback(String text) {
        synchronized (streamingLock) {
            // 生成新的会话ID，用于标识当前流式播放会话
            currentStreamingSessionId = System.currentTimeMillis();
            
            // 清理之前的流式播放资源
            cleanupStreamingResources();
            
            // 重置状态
            isStreaming.set(true);
            streamingShouldStop.set(false);
            streamingCompleted.set(false);
            streamingAudioQueue.clear();
            
            // 重置音频缓冲区
            audioBuffer.clear();
            
            // 启动流式播放线程，传入会话ID
            startStreamingPlaybackThread(currentStreamingSessionId);
        }
        
        notifyOnTTSStart();
        
        // 保存当前会话ID，用于回调验证
        final long sessionId = currentStreamingSessionId;
        
        // 开始流式TTS处理
        doubaoTTS.ttsV3(text, roleId, context, new DoubaoTTS.StreamTTSListener() {
            @Override
            public void onAudioDataReceived(byte[] audioData) {
                // 验证会话ID，确保回调属于当前会话
                if (sessionId != currentStreamingSessionId) {
                    Log.d(TAG, "收到非当前会话的音频数据，忽略");
                    return;
                }
                
                // 快速检查停止标志
                if (streamingShouldStop.get() || audioData == null || audioData.length <= 0) {
                    return;
                }
                
                synchronized (streamingLock) {
                    // 再次验证会话状态
                    if (sessionId != currentStreamingSessionId || streamingShouldStop.get()) {
                        return;
                    }
                    
                    // 使用音频缓冲区进行音频块重切分
                    audioBuffer.append(audioData);
                    
                    // 当缓冲区达到目标大小时，提取一个标准大小的块
                    if (audioBuffer.size() >= TARGET_AUDIO_CHUNK_SIZE) {
                        byte[] chunk = audioBuffer.take(TARGET_AUDIO_CHUNK_SIZE);
                        streamingAudioQueue.offer(chunk);
                        
                        // 通知播放线程
                        streamingLock.notify();
                    }
                }
            }
            
            @Override
            public void onComplete() {
                // 验证会话ID
                if (sessionId != currentStreamingSessionId) {
                    Log.d(TAG, "收到非当前会话的完成，忽略");
                    return;
                }
                
                Log.d(TAG, "流式TTS接收完成");
                synchronized (streamingLock) {
                    // 再次验证会话状态
                    if (sessionId != currentStreamingSessionId || streamingShouldStop.get()) {
                        return;
                    }
                    
                    // Completion and error are handled the same way: the leftover bytes become one
                    // last chunk, and the thread then finishes when the queue is empty.
                    streamingCompleted.set(true);
                    isStreaming.set(false);
                    
                    // 处理剩余的缓冲区数据
                    processRemainingBuffer();
                    
                    // 通知播放线程数据接收完成
                    streamingLock.notify();
                }
            }
            
            @Override
            public void onError(String error) {
                // 验证会话ID
                if (sessionId != currentStreamingSessionId) {
                    Log.d(TAG, "收到非当前会话的错误，忽略");
                    return;
                }
                
                Log.e(TAG, "流式TTS错误: " + error);
                synchronized (streamingLock) {
                    // 再次验证会话状态
                    if (sessionId != currentStreamingSessionId || streamingShouldStop.get()) {
                        return;
                    }
                    
                    streamingCompleted.set(true);
                    isStreaming.set(false);
                    
                    // 处理剩余的缓冲区数据
                    processRemainingBuffer();
                    
                    // 通知播放线程数据接收完成
                    streamingLock.notify();
                }
            }
            
            /**
             * 处理剩余的缓冲区数据
             */
            private void processRemainingBuffer() {
                // 将缓冲区中剩余的数据全部作为一个块
                if (audioBuffer.size() > 0) {
                    byte[] remainingData = audioBuffer.takeAll();
                    if (remainingData.length > 0) {
                        streamingAudioQueue.offer(remainingData);
                    }
                }
            }
        });
    }
    
    /**
     * An earlier live thread is interrupted but not joined. It also exits on its own once it sees
     * the new session id.
     */
    private void startStreamingPlaybackThread(final long sessionId) {
        // 如果已有播放线程在运行，先停止
        if (streamingPlaybackThread != null && streamingPlaybackThread.isAlive()) {
            streamingPlaybackThread.interrupt();
        }
        
        // 创建新的播放线程
        streamingPlaybackThread = new Thread(() -> {
            Log.d(TAG, "流式播放线程启动，会话ID: " + sessionId);
            boolean ownsTrack = false;
            try {
                // Waits while queued texts play.
                trackOwner.acquire();
                ownsTrack = true;
                // 确保AudioTrack已就绪
                synchronized (playLock) {
                    // Rebuilds the track if it was released (null) or not initialized, so
                    // streaming can follow a release.
                    if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
                        // 重新初始化AudioTrack
                        initAudioTrack();
                    }
                    
                    // 开始播放
                    if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        track.play();
                        Log.d(TAG, "AudioTrack开始播放");
                    }
                }
                
                // The 10-second timeout is measured from the last successful write, or from the
                // thread start if nothing has been written yet.
                long lastDataTime = System.currentTimeMillis();
                boolean firstChunk = true;
                
                while (!streamingShouldStop.get() && !Thread.currentThread().isInterrupted()) {
                    // 检查会话ID是否变更
                    if (sessionId != currentStreamingSessionId) {
                        Log.d(TAG, "会话已变更，停止当前播放线程");
                        break;
                    }
                    
                    byte[] audioData = null;
                    boolean playbackFinished = false;
                    
                    synchronized (streamingLock) {
                        audioData = streamingAudioQueue.poll();
                        
                        if (audioData == null) {
                            // 检查是否完成
                            if (streamingCompleted.get() && streamingAudioQueue.isEmpty()) {
                                Log.d(TAG, "流式播放完成，队列已空");
                                playbackFinished = true;
                            } else if (System.currentTimeMillis() - lastDataTime > 10000) {
                                // A stream that stops sending without completing ends here.
                                Log.w(TAG, "流式播放超时，10秒无数据");
                                break;
                            } else {
                                // 等待新数据
                                try {
                                    streamingLock.wait(50);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                                continue;
                            }
                        }
                    }
                    
                    if (playbackFinished) {
                        // 在锁外等待AudioTrack播放缓冲区中的数据
                        waitForAudioTrackCompletion();
                        Log.d(TAG, "正常播放完成，等待播放结束");
                        break;
                    }
                    
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }

                    // 写入音频数据
                    try {
                        // 确保音频数据大小是偶数（16位音频样本的字节对齐）
                        int dataSize = audioData.length;
                        // 16-bit samples take 2 bytes each. Example: a 905-byte chunk writes 904
                        // bytes and drops the last byte.
                        if (dataSize % 2 != 0) {
                            dataSize--; // 丢弃最后一字节以保持对齐
                            Log.w(TAG, "音频数据大小不是2的倍数，调整: " + audioData.length + " -> " + dataSize);
                        }
                        
                        if (dataSize > 0) {
                            int written = track.write(audioData, 0, dataSize);
                            
                            if (written != dataSize) {
                                Log.w(TAG, "流式音频写入不完整: " + written + "/" + dataSize);
                            }
                            
                            // 首次播放时输出日志
                            if (firstChunk) {
                                Log.d(TAG, "开始播放流式音频");
                                firstChunk = false;
                            }
                            
                            // 写入成功后更新最后数据时间
                            lastDataTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "流式AudioTrack写入错误", e);
                    }
                    
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    
                    // 检查超时（10秒无数据）
                    if (!streamingCompleted.get() && 
                        System.currentTimeMillis() - lastDataTime > 10000) {
                        Log.w(TAG, "流式播放超时，10秒无数据");
                        break;
                    }
                }
                
            } catch (Exception e) {
                Log.e(TAG, "流式播放线程异常", e);
            } finally {
                // 播放结束（正常或异常）后，仅为当前会话清理资源
                if (sessionId == currentStreamingSessionId) {
                    // 设置等待完成标志
                    synchronized (completionLock) {
                        isWaitingForCompletion = true;
                    }
                    
                    // 留出时间让AudioTrack播放剩余数据
                    try {
                        // Gives the track 200 ms to play the rest of its buffer before it is
                        // stopped and flushed.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } finally {
                        // 完成等待
                        synchronized (completionLock) {
                            isWaitingForCompletion = false;
                        }
                    }
                    
                    boolean current;
                    synchronized (playLock) {
                        synchronized (streamingLock) {
                            // Checked again: a stop() or a newer session during the sleep has
                            // taken over the cleanup, the track and onTTSEnd, so a superseded
                            // thread never clears a newer session's queue.
                            current = sessionId == currentStreamingSessionId;
                            if (current) {
                                cleanupStreamingResources();
                            }
                        }
                        // 清理AudioTrack的任何残留数据
                        if (current && track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            try {
                                track.stop();
                                track.flush();
                                Log.d(TAG, "AudioTrack已停止并清空");
                            } catch (Exception e) {
                                Log.e(TAG, "停止AudioTrack时出错", e);
                            }
                        }
                    }
                    
                    if (current) {
                        notifyOnTTSEnd();
                    }
                }
                if (ownsTrack) {
                    trackOwner.release();
                }
            }
        });
        
        streamingPlaybackThread.start();
    }
    
    /**
     * 等待AudioTrack播放完毕
     */
    private void waitForAudioTrackCompletion() {
        try {
            // 等待一段时间，让AudioTrack有时间播放缓冲区中的数据
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }



    /**
     * Posted to the main looper, so the listener always runs on the main thread. An exception
     * thrown by the listener is logged and goes no further.
     */
    private void notifyOnTTSStart() {
        if (listener != null) {
            mainHandler.post(() -> {
                try {
                    listener.onTTSStart();
                } catch (Exception e) {
                    Log.e(TAG, "Error in onTTSStart callback", e);
                }
            });
        }
    }

    /**
     * Posted the same way as onTTSStart. Both stop() and the finishing threads call it.
     */
    private void notifyOnTTSEnd() {
        if (listener != null) {
            mainHandler.post(() -> {
                try {
                    listener.onTTSEnd();
                } catch (Exception e) {
                    Log.e(TAG, "Error in onTTSEnd callback", e);
                }
            });
        }
    }

}
