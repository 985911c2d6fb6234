/*
 * Base activity for screens that talk to the assistant by voice, text and images. It owns the
 * speech recognizer, wake-word handler, TTS and PCM players, the four result launchers, and the
 * HTTP calls that post questions and upload images. onCreate builds the recognizer and players,
 * while startWakeUp creates the wake-word handler on demand. onPause stops audio, recording and
 * wake-up, and onDestroy releases those four audio objects and nulls them. Questions go to the ask
 * endpoint as JSON, and uploads hand their outcome to UploadCallback. Empty hook methods such as
 * onAsrResult and onImagesPicked are left for subclasses.
 */
package app.listeners;

import ai.norsatix.assistant.activity.BasePermissionActivity;
import ai.norsatix.assistant.voicetools.CloseNotifier;
import ai.norsatix.assistant.voicetools.CustomWakeup;
import ai.norsatix.assistant.voicetools.DoubaoTTSPlayer;
import ai.norsatix.assistant.voicetools.IflytekAsrHandler;
import ai.norsatix.assistant.voicetools.PcmPlayer;
import ai.norsatix.assistant.voicetools.TTSListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import callback.AgreementConfirmListener;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import app.net.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class SpeechBaseActivity extends BasePermissionActivity implements TTSListener {
	public IflytekAsrHandler asrHandler;   // ASR 语音识别初始化
	public CustomWakeup wakeupHandler;     // 唤醒功能初始化
	public DoubaoTTSPlayer ttsPlayer;      // TTS初始化
	public Uri imageUri;
	public PcmPlayer pcmPlayer;            // 音频播放器初始化
	/**
	 * Holds gallery picks as a raw list; elements are cast to Uri where they are read, and the
	 * send path replaces the list with a fresh one after each send.
	 */
	public ArrayList selectedImages = new ArrayList();

	/**
	 * Set by loadHistory; pull-to-refresh skips loading another page while it is true.
	 */
	public boolean requesting = false;
	/**
	 * The absolute path of the temp file the camera was told to write into, set by openCamera
	 * before launch.
	 */
	public String photoPath;
	public final ActivityResultLauncher cameraLauncher;
	public final ActivityResultLauncher pickImageLauncher;
	public final ActivityResultLauncher permissionLauncher;
	public final ActivityResultLauncher attachmentLauncher;

	/**
	 * The launchers are registered in the constructor, so they exist before the activity is
	 * created. Each one gets an ActivityResultHandler with its own code: 0 and 3 take results from
	 * started activities, 1 takes multiple picked contents, and 2 takes a single picked content.
	 */
	public SpeechBaseActivity() {
		super();
    final ActivityResultContracts.StartActivityForResult initialContract = new ActivityResultContracts.StartActivityForResult();
    this.cameraLauncher = this.registerForResult(new ActivityResultHandler(this, 0), initialContract);
    final ActivityResultContracts.GetMultipleContents rangeContract = new ActivityResultContracts.GetMultipleContents();
    this.pickImageLauncher = this.registerForResult(new ActivityResultHandler(this, 1), rangeContract);
    ActivityResultContracts.GetContent permissionContract = new ActivityResultContracts.GetContent();
    this.permissionLauncher = this.registerForResult(new ActivityResultHandler(this, 2), permissionContract);
    ActivityResultContracts.StartActivityForResult sequentialContract = new ActivityResultContracts.StartActivityForResult();
    this.attachmentLauncher = this.registerForResult(new ActivityResultHandler(this, 3), sequentialContract);
	}

	public final void loadHistory(int pageNum, String sessionId) {
		String baseUrl = ApiEndpoints.findLogUrl;
		// The history base URL already carries a query string, so the parameters are joined with
		// &; for example, page 2 adds &sessionId=<id>&pageNum=2.
		String url = baseUrl + "&sessionId=" + sessionId + "&pageNum=" + pageNum;
		// requesting is raised before the async call, and ApiCallback code 0 receives the reply.
		requesting = true;
		HttpUtil.getInstance().getAsync(this, url, new ApiCallback(this, 0));
	}

	public void onImageSelected(Uri uri) {
	}

	public void loadInputImage(String imageUrl, String imageName) {
		Log.i("g", "loadInputImage imageUrl=" + imageUrl);
	}

	public void onWakeUpDetected(String wakeWord) {
		// Ignored once the activity is finishing or destroyed; otherwise wake-word listening stops
		// and any playback is cut.
		if (isFinishing() || isDestroyed()) return;
		if (wakeupHandler != null) {
			wakeupHandler.wakeUpStop();
			Log.i("g", "stopWakeUp");
		}
		stopPlayback();
		Log.i("g", "startWakeUp 唤醒成功: " + wakeWord);
	}

	public void onAttachmentPicked() {
	}

	public void onAsrResult(String text) {
	}

	public void onAsrPartialResult(String partial) {
	}

	public void onAsrError(String error) {
	}

	public void onMessageReceived(String message, AgreementConfirmListener listener) {

	}

	@Override
	public void onTTSStart() {
	}

	@Override
	public void onTTSEnd() {
	}

	public void onImagesPicked(List images) {
	}

	public void stopRecording() {
		// The recognizer is stopped only while it is listening; the log line is written either
		// way.
		if (asrHandler != null && asrHandler.isListening()) {
			asrHandler.stopListening();
		}
		Log.i("g", "stopRecording");
	}

	public final void playTts(String text, String voiceType) {
		// Nothing plays without a player or for an empty text.
		if (ttsPlayer != null) {
			if (!text.equals("")) {
				ttsPlayer.play(text, voiceType);
			}
		}
	}

	public void stopPlayback() {
		// Each player is null-checked, so this also works before onCreate and after onDestroy.
		if (pcmPlayer != null) {
			pcmPlayer.stop();
		}
		if (ttsPlayer != null) {
			ttsPlayer.stop();
		}
	}

	public final void startWakeUp() {
		Log.i("g", "startWakeUp");
		// The wake-word handler is created on first use and then reused; a WakeupHandler wrapping
		// this activity receives its callbacks.
		if (wakeupHandler == null) {
			wakeupHandler = new CustomWakeup(this);
		}
		Log.i("g", "startWakeUp");
		if (wakeupHandler != null) {
			wakeupHandler.wakeUpStart(new WakeupHandler(this));
		}
	}

	/** Whether the wake word is being listened for now. */
	public final boolean isWakeupStarted() {
		return wakeupHandler != null && wakeupHandler.isListening();
	}

	public final void openCamera() {
		Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Nothing happens when no installed app can handle image capture.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// The file name is JPEG_ plus a yyyyMMdd_HHmmss timestamp, then a random suffix from
			// createTempFile and .jpg, inside the app's external Pictures directory.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
			StringBuilder sb = new StringBuilder("JPEG_");
			sb.append(timeStamp);
			sb.append("_");
			String prefix = sb.toString();
			File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File file = null;
			try {
				File tempFile = File.createTempFile(prefix, ".jpg", externalFilesDir);
				photoPath = tempFile.getAbsolutePath();
				file = tempFile;
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (file != null) {
				// The file is shared through the packageName.fileprovider authority and passed as
				// the output extra, so the camera writes its full-size image into it.
				Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
				takePictureIntent.putExtra("output", uriForFile);
				cameraLauncher.launch(takePictureIntent);
				return;
			}
			Log.e("g", "\u65e0\u6cd5\u521b\u5efa\u7167\u7247\u6587\u4ef6");
			DocumentUtils.showToast(this, "无法创建照片文件");
		}
	}

	public final void sendMessage(String imageUrl, String rule, String question, String sessionId, String roleId) {
		AgreementConfirmListener responseListener;
		JSONObject json;
		// Builds the ask request. The location is the saved longitude and latitude joined by a
		// comma, for example 120.1 and 30.2 give "120.1,30.2", and missing values give just ",".
		// One specific role uses topic searchHealth and every other role uses remote.
		JSONObject requestJson = new JSONObject();
		try {
			JSONObject extension = new JSONObject();
			StringBuilder sb = new StringBuilder();
			sb.append(((SharedPreferences) prefsHelper.prefs).getString("Longitude", ""));
			sb.append(",");
			sb.append(((SharedPreferences) prefsHelper.prefs).getString("Latitude", ""));
			extension.put("location", sb.toString());
			requestJson.put("question", question);
			requestJson.put("attachment", imageUrl);
			requestJson.put("roleId", roleId);
			requestJson.put("rule", rule);
			requestJson.put("sessionId", sessionId);
			if (roleId.equals("6512af54fa180000070039f5")) {
				json = requestJson;
				json.put("topic", "searchHealth");
			} else {
				json = requestJson;
				json.put("topic", "remote");
			}
			json.put("extension", extension);
			requestJson = json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = requestJson.toString();
		StringBuilder sb2 = new StringBuilder("sendMessage ");
		sb2.append(jsonString);
		Log.d("g", sb2.toString());
		HttpUtil httpUtil = HttpUtil.getInstance();
		String askUrl = ApiEndpoints.appAskUrl;
		// AgreementConfirmListener receives the response of the ask call.
		responseListener = new AgreementConfirmListener(this);
		httpUtil.postJsonWithCallback(this, askUrl, requestJson, responseListener);
	}

	public final void sendTextMessage(String message, String sessionId, String roleId) {
		// A null, empty or whitespace-only message returns before any request; otherwise the body
		// matches sendMessage with an empty attachment and rule.
		if (message == null || message.trim().length() <= 0) {
			return;
		}
		JSONObject requestJson = new JSONObject();
		try {
			JSONObject extension = new JSONObject();
			StringBuilder sb = new StringBuilder();
			sb.append(((SharedPreferences) prefsHelper.prefs).getString("Longitude", ""));
			sb.append(",");
			sb.append(((SharedPreferences) prefsHelper.prefs).getString("Latitude", ""));
			extension.put("location", sb.toString());
			requestJson.put("question", message);
			requestJson.put("attachment", "");
			requestJson.put("roleId", roleId);
			requestJson.put("rule", "");
			requestJson.put("sessionId", sessionId);
			if (roleId.equals("6512af54fa180000070039f5")) {
				requestJson.put("topic", "searchHealth");
			} else {
				requestJson.put("topic", "remote");
			}
			requestJson.put("extension", extension);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonString = requestJson.toString();
		StringBuilder sb2 = new StringBuilder("sendMessage ");
		sb2.append(jsonString);
		Log.d("g", sb2.toString());
		HttpUtil.getInstance().postJsonWithCallback(this, ApiEndpoints.appAskUrl, requestJson, new AgreementConfirmListener(this));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Acts only when the first result is a grant: request code 1010 retries openCamera, and
		// 1000 is accepted with no action.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 1000:
					break;
				case 1010:
					openCamera();
					return;
			}
		}
	}

	public final void uploadImage(Uri uri, String type, String message, String sessionId, String roleId) {
		// The Uri is copied to a cache file before upload. If the copy fails, the upload is
		// abandoned and the failure reported as uploadImages does.
		File fileCopyToCache = DocumentUtils.copyToCache(this, uri);
		if (fileCopyToCache == null) {
			Log.e("g", "uploadImage file null");
			DocumentUtils.execute(() -> new UploadCallback(this, message, type, sessionId, roleId).onFailure(null, new IOException("copy failed")));
			return;
		}
		Log.i("g", "uploadImage" + uri);
		// The cache copy is sent by HttpUtil.uploadFile, and UploadCallback gets the message, rule
		// type, session and role to continue with.
		HttpUtil.getInstance().uploadFile(this, fileCopyToCache, new UploadCallback(this, message, type, sessionId, roleId));
	}

	public final void uploadImages(ArrayList imageUris, String message, String sessionId, String roleId) {
		Log.i("g", "uploadImage" + imageUris);
		HttpUtil.getInstance();
		// This callback, built with code 1, carries the message, session and role but no rule
		// type.
		UploadCallback v2 = new UploadCallback(1);
		v2.activity = this;
		v2.message = message;
		v2.sessionId = sessionId;
		v2.roleId = roleId;
		try {
			String uuid = UUID.randomUUID().toString();
			// A fresh random UUID serves as the multipart boundary for each batch.
			MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(uuid);
			MediaType multipartType = MultipartBody.FORM;
			multipartBuilder.setType(multipartType);
			// One "files" form part per selected image
			for (int i = 0; i < imageUris.size(); i++) {
				// A failed copy here throws at getName, and the catch below abandons the whole
				// batch and reports it.
				File fileCopyToCache = DocumentUtils.copyToCache(this, (Uri) imageUris.get(i));
				String name = fileCopyToCache.getName();
				MediaType imageType = MediaType.get("image/*");
				multipartBuilder.addFormDataPart("files", name, RequestBody.create(fileCopyToCache, imageType));
			}
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(ApiEndpoints.batchUploadUrl);
			// The auth header comes from HttpUtil before the request is built, and the call is
			// queued on HttpUtil's shared client.
			HttpUtil.addAuthHeader(this, requestBuilder);
			// An empty imageUris list ends here; the exception is caught below, so no request is
			// sent and the failure is reported.
			requestBuilder.method("POST", multipartBuilder.build());
			Request request = requestBuilder.build();
			OkHttpClient client = HttpUtil.client;
			Call call = client.newCall(request);
			call.enqueue(v2);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Reported from a worker thread, as OkHttp would, so it lands after the caller has
			// added the question's row.
			DocumentUtils.execute(() -> v2.onFailure(null, new IOException(e1)));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The wake-word handler is not created here; startWakeUp builds it when first needed.
		asrHandler = new IflytekAsrHandler(this);
		// The PCM player gets a CloseNotifier built with code 3 and this activity.
		CloseNotifier closeNotifier = new CloseNotifier(3, this);
		pcmPlayer = new PcmPlayer(closeNotifier);
		ttsPlayer = new DoubaoTTSPlayer(this, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each object is released and then set to null, so later calls such as stopPlayback or
		// isWakeupStarted skip it.
		if (asrHandler != null) {
			asrHandler.cancel();
			asrHandler.destroy();
			asrHandler = null;
		}
		if (wakeupHandler != null) {
			wakeupHandler.wakeUpDestroy();
			wakeupHandler = null;
		}
		if (pcmPlayer != null) {
			pcmPlayer.release();
			pcmPlayer = null;
		}
		if (ttsPlayer != null) {
			// TTS is stopped before it is released.
			ttsPlayer.stop();
			ttsPlayer.release();
			ttsPlayer = null;
		}
		Log.i("g", "\u91ca\u653e\u8d44\u6e90 releaseAudioResources");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
		stopPlayback();
		stopRecording();
		// Wake-up listening releases the microphone too; onResume starts it again.
		if (wakeupHandler != null) {
			wakeupHandler.wakeUpStop();
		}
	}
}
