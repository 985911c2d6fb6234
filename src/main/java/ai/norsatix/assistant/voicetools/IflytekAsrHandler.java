/*
 * Wraps the iFlytek SpeechRecognizer for speech-to-text. The constructor creates the recognizer,
 * then configures a cloud engine with JSON results and a wav recording saved under the app's
 * external "msc" files directory. recognize() starts a session that reports to the caller's
 * RecognizerListener, and stopListening(), cancel() and destroy() end it. If creation fails the
 * field stays null, and every public method then does nothing or returns false.
 */
package ai.norsatix.assistant.voicetools;

import android.content.Context;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechRecognizer;

/**
 * 讯飞语音转文字处理程序
 */
public class IflytekAsrHandler {
    private static final String TAG = "IflytekAsrHandler";

    private Context mContext;
    /**
     * Null when createRecognizer fails; every public method checks this before use.
     */
    private SpeechRecognizer mAsr;
    private String mEngineType = "cloud";

    /**
     * 初始化语音识别监听器
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.i(TAG, "SpeechRecognizer init() code = " + code);
            // A non-zero code is only logged, and the recognizer object is kept.
            if (code != 0) {
                Log.e(TAG, "初始化失败,错误码：" + code + ",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };

    public IflytekAsrHandler(Context context){
        mContext = context;
        // The init listener is passed so that the asynchronous init result gets logged.
        mAsr = SpeechRecognizer.createRecognizer(context, mInitListener);
        configAsr(mContext);
    }

    /**
     * 参数设置
     *
     * @param context 用于获取录音保存目录
     */
    private void configAsr(Context context) {
        if (null == mAsr) {
            Log.e(TAG, "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return ;
        }

        // 设置识别引擎
        mAsr.setParameter("engine_type", mEngineType);

        // Clearing "params" drops any parameter set before it, which is why engine_type is set
        // again on the next line.
        mAsr.setParameter("params", null);
        // 设置引擎类型
        mAsr.setParameter("engine_type", mEngineType);
        // Set after "params" null, which clears every parameter.
        mAsr.setParameter("text_encoding", "utf-8");
        // 设置语音识别返回结果格式
        mAsr.setParameter("result_type", "json");
        mAsr.setParameter("audio_format","wav");
        // The recording goes to msc/asr.wav in the app-specific external files directory.
        mAsr.setParameter("asr_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/asr.wav");

        // 设置语音前端点:静默超时时间，单位ms，即用户多长时间不说话则当做超时处理
        mAsr.setParameter("vad_bos", "6000");
        // 设置语音后端点:后端点静音检测时间，单位ms，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mAsr.setParameter("vad_eos", "6500");
    }

    /**
     * 取消语音识别
     */
    public void cancel() {
        if (null != mAsr) {
            // 取消识别
            mAsr.cancel();
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        if (null != mAsr) {
            // The session is cancelled before destroy so that an active recognition ends first.
            mAsr.cancel();
            mAsr.destroy();
        }
    }

    /**
     * 是否启动
     *
     * @return 是否正在识别
     */
    public boolean isListening() {
        if (null != mAsr) {
            return mAsr.isListening();
        }

        return false;
    }

    /**
     * 语音识别
     */
    public void recognize(RecognizerListener recognizerListener) {
        // With no recognizer this returns silently, and the caller's listener is never called.
        if (null == mAsr) {
            return;
        }

        // 启动识别
        mAsr.startListening(recognizerListener);
    }

    /**
     * 停止识别
     */
    public void stopListening() {
        if (null == mAsr) {
            return;
        }

        mAsr.stopListening();
    }
}
