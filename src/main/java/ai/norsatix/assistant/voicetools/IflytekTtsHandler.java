/*
 * Wraps the iFlytek SpeechSynthesizer for text-to-speech playback. The constructor creates the
 * synthesizer and sets every parameter once: cloud engine, voice, speed, pitch, volume, no audio
 * focus, and a wav copy under the app's external "msc" directory. startSpeaking() starts synthesis
 * and reports to the caller's SynthesizerListener. pause(), resume() and stop() act only while
 * isSpeaking() is true, and destroy() stops and frees the synthesizer. Each method does nothing
 * when creation failed.
 */
package ai.norsatix.assistant.voicetools;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 讯飞文字转语音处理
 */
public class IflytekTtsHandler {
    private static String TAG = "IflytekTtsHandler";

    // 语音合成对象
    private SpeechSynthesizer mTts;
    // 函数调用返回值
    private int ret = 0;
    // 云端发音人名称
    private String voicer = "x4_panting";
    private String voicer_M ="x4_lingfeichen_assist";
    private Context mContext;

    /**
     * 初始化监听器
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                Log.e(TAG,"初始化失败,错误码："+code+",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };

    public IflytekTtsHandler(Context context){
        mContext = context;
        // The init listener only logs the result, so a failed init shows up only in the log.
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        configTts(mContext);
    }

    /**
     * 参数设置
     *
     * @param context 用于获取音频保存目录
     */
    private void configTts(Context context) {
        // A null synthesizer leaves all parameters unset, and later calls become no-ops.
        if (null == mTts) {
            Log.e(TAG, "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return ;
        }
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数

        mTts.setParameter("engine_type", "cloud");
        // 设置返回音频数据
        mTts.setParameter("tts_data_notify", "1");
        // The voice is read from voicer only here, so changing that field later has no effect on
        // an existing synthesizer.
        mTts.setParameter("voice_name", voicer);
        mTts.setParameter("speed","50");
        mTts.setParameter("pitch","50");
        mTts.setParameter("volume","50");
        mTts.setParameter("stream_type", "3");
        // 不申请音频焦点，播放合成音频时不打断音乐播放
        mTts.setParameter("request_audio_focus", "false");
        mTts.setParameter("audio_format","wav");
        // Synthesized audio is also saved to msc/tts.wav in the app-specific external files
        // directory.
        mTts.setParameter("tts_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/tts.wav");
    }


    /**
     * 释放资源
     */
    public void destroy() {
        if (null != mTts) {
            // 退出时释放连接
            mTts.stopSpeaking();
            mTts.destroy();
        }
    }

    /**
     * 是否在合成
     *
     * @return 是否正在合成播放
     */
    public boolean isSpeaking() {
        if (null != mTts) {
            return mTts.isSpeaking();
        }

        return false;
    }

    /**
     * 暂停合成播放
     */
    public void pause() {
        if (null == mTts) {
            return;
        }

        // Pause is forwarded only while isSpeaking() reports true; otherwise the call does
        // nothing.
        if (mTts.isSpeaking()) {
            // 暂停播放
            mTts.pauseSpeaking();
        }
    }

    /**
     * 重启合成播放
     */
    public void resume() {
        if (null == mTts) {
            return;
        }

        // Like pause, resume is forwarded only when isSpeaking() reports true.
        if (mTts.isSpeaking()) {
            // 恢复播放
            mTts.resumeSpeaking();
        }
    }

    /**
     * 合成播放
     *
     * @param text 待合成的文字信息
     */
    public void startSpeaking(String text, SynthesizerListener synthesizerListener) {
        if (null == mTts) {
            return;
        }

        // 启动合成
        ret = mTts.startSpeaking(text, synthesizerListener);
        // A non-zero return means the session did not start; it is only logged, and the code stays
        // in ret.
        if (ret != 0) {
            Log.e(TAG, "语音合成失败,错误码: " + ret + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        }
    }

    /**
     * 停止合成播放
     */
    public void stop() {
        if (null == mTts) {
            return;
        }

        // Stop is forwarded only while speaking, so calling it when idle has no effect.
        if (mTts.isSpeaking()) {
            // 停止播放
            mTts.stopSpeaking();
        }
    }
}
