/*
 * Serves MessageActivity both as the iFlytek recognizer listener and as an OkHttp callback. During
 * dictation, onBeginOfSpeech empties the activity's inputText. Each onResult appends the parsed
 * piece and posts a MultiTaskRunnable to the UI thread, and volume changes drive the recorder
 * view. An error brings the text input back and hides the voice wave. As an HTTP callback, it
 * reads the reply's data string, speaks it when TTS is enabled and posts it for display.
 */
package app.listeners;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.recoder.CustomInputView;
import ai.norsatix.assistant.voicetools.JsonParser;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class SpeechRecognitionCallback implements Callback, RecognizerListener {
    public final MessageActivity activity;

    public SpeechRecognitionCallback(MessageActivity messageActivity) {
        this.activity = messageActivity;
    }

    @Override
    public void onBeginOfSpeech() {
        Log.i("MessageActivity", "onBeginOfSpeech");
        // Reset here so that text from an earlier utterance does not carry into the new one.
        this.activity.inputText = "";
    }

    @Override
    public void onEndOfSpeech() {
        Log.i("MessageActivity", "onEndOfSpeech");
        this.activity.recorderView.getClass();
    }

    @Override
    public void onError(SpeechError speechError) {
        Log.i("MessageActivity", "onError：" + speechError.getErrorCode() + speechError.getErrorDescription());
        CustomInputView customInputView = this.activity.recorderView;
        speechError.getErrorDescription();
        // Swaps the recorder from the wave display back to the input container.
        customInputView.inputContainer.setVisibility(View.VISIBLE);
        customInputView.voiceWaveLayout.setVisibility(View.GONE);
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }

    @Override // Callback
    public void onFailure(Call call, final IOException e) {
        Log.e("g", "Welcome onFailure " + e);
        MessageActivity ctx = activity;
        DocumentUtils.showToast(ctx, ctx.getString(R.string.requestFailureTips));
    }

    @Override // Callback
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            String data = JSON.parseObject(response.body().string()).getString("data");

            // TTS is skipped for null or empty text, but the UI task below still runs with
            // whatever data holds.
            if (activity.ttsEnabled && data != null && !data.isEmpty()) {
                activity.playTts(data, activity.roleId);
            }

            activity.runOnUiThread(new MessageActionRunnable(activity, data, 0));

        } else {
            String resultDesc = response.body().string();
            Log.e("g", "Welcome Error response: " + resultDesc);
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        // Empty or missing results are dropped without touching inputText.
        if (recognizerResult == null || TextUtils.isEmpty(recognizerResult.getResultString())) {
            return;
        }
        String text = JsonParser.parseIatResult(recognizerResult.getResultString());
        Log.i("MessageActivity", "startAsr onResult：" + text + " isLast=" + isLast);
        // Pieces arrive in order and are joined end to end; isLast tells the UI task whether this
        // is the final piece.
        activity.inputText = activity.inputText + text;
        this.activity.runOnUiThread(new MultiTaskRunnable(this, isLast, 0));
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        this.activity.recorderView.setRecoderVolume(volume);
    }
}
