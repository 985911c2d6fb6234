/*
 * Sets up iFlytek voice wakeup from a bundled resource file chosen by the static appId. The
 * constructor creates the wakeuper and then fetches the SDK's singleton through getWakeuper(). It
 * clears the parameters and sets the threshold, wakeup mode, continuous listening, resource path
 * and a wav recording path. wakeUpStart() and wakeUpStop() forward to that instance, with wake
 * events going to the caller's WakeuperListener. wakeUpDestroy() fetches the singleton again
 * before destroying it. A RequestListener parses a JSON reply with "ret", "dlurl" and "md5" and
 * logs the fields.
 */
package ai.norsatix.assistant.voicetools;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.util.ResourceUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 讯飞声音激活处理
 */
public class IflytekWakeupHandler {
    private final static String TAG = "IflytekWakeupHandler";

    private Context mContext;
    /**
     * This is public and static so it can be set before construction. The wakeup resource is
     * looked up as assets/ivw/<appId>.jet.
     */
    public static String appId = "YOUR_APP_ID";
    // 语音唤醒对象
    private VoiceWakeuper mIvw;

    public IflytekWakeupHandler(Context context){
        mContext = context;
        // The wakeuper is created with a null init listener, so its init result is not reported;
        // initWakeUp then replaces this reference with getWakeuper().
        mIvw = VoiceWakeuper.createWakeuper(context,null);
        initWakeUp(mContext);
    }


    // 获取唤醒资源路径
    private String getResource(Context context) {
        // For appId "abc" the resource is assets/ivw/abc.jet.
        String resPath = ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "ivw/" +appId+ ".jet");
        // The resolved path is logged so that a missing or misnamed .jet asset can be spotted.
        Log.i(TAG, "resPath: " + resPath);
        return resPath;
    }

    /**
     * 初始化唤醒参数
     * @param context 用于获取资源和录音保存目录
     */
    private void initWakeUp(Context context) {
        // 初始化唤醒对象
        mIvw = VoiceWakeuper.getWakeuper();
        // A null wakeuper leaves no parameters set, and the public methods then do nothing or
        // return false.
        if (mIvw != null) {
            // 清空参数
            mIvw.setParameter("params", null);
            // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
            mIvw.setParameter("ivw_threshold", "0:"+ 1450);
            // 设置唤醒模式
            mIvw.setParameter("sst", "wakeup");
            // 设置持续进行唤醒
            mIvw.setParameter("keep_alive", "1");
            mIvw.setParameter("ivw_net_mode", "0");
            // 设置唤醒资源路径
            mIvw.setParameter("ivw_res_path", getResource(context));
            // 设置唤醒录音保存路径
            mIvw.setParameter("ivw_audio_path", context.getExternalFilesDir("msc").getAbsolutePath() + "/ivw.wav");
            // The wav format matches the .wav extension of the recording path set just above.
            mIvw.setParameter("audio_format", "wav");
        } else {
            Log.i(TAG, "唤醒未初始化");
        }
    }

    public boolean isListening() {
        if (null != mIvw) {
            return mIvw.isListening();
        }

        return false;
    }

    /**
     * 唤醒资源请求回调
     */
    private RequestListener requestListener = new RequestListener() {
        @Override
        public void onEvent(int eventType, Bundle params) {
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            try {
                // The bytes are decoded as UTF-8 and parsed as a JSON object. A parse error or a
                // missing key throws, is caught below and only printed.
                String result = new String(buffer, "utf-8");
                Log.i(TAG, "resultInfo:" + result);
                JSONTokener tokener = new JSONTokener(result);
                JSONObject object = new JSONObject(tokener);
                // The fields are logged only when "ret" is 0; for any other code the reply is
                // ignored.
                int ret = object.getInt("ret");
                if (ret == 0) {
                    String uri = object.getString("dlurl");
                    String md5 = object.getString("md5");
                    Log.i(TAG, "uri:" + uri);
                    Log.i(TAG, "md5:" + md5);
                    Log.i(TAG, "请求成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            // A null error means the request finished without failure, and nothing is logged.
            if (error != null) {
                Log.i(TAG, "error:" + error.getErrorCode());
                Log.i(TAG, error.getPlainDescription(true));
            }
        }
    };

    public void wakeUpDestroy() {
        // The field is refreshed from the SDK singleton, so the instance the SDK currently holds
        // is the one destroyed.
        mIvw = VoiceWakeuper.getWakeuper();
        if(null != mIvw){
            mIvw.destroy();
        }
    }

    public void wakeUpStart(WakeuperListener wakeuperListener) {
        if (null != mIvw) {
            // Because keep_alive is set to "1", listening continues after each wake event until
            // wakeUpStop() is called.
            mIvw.startListening(wakeuperListener);
        }
    }

    public void wakeUpStop() {
        if (null != mIvw) {
            mIvw.stopListening();
        }
    }
}
