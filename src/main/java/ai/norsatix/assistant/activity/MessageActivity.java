package ai.norsatix.assistant.activity;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.service.FloatWindowService;
import ai.norsatix.assistant.ui.RecyclerView.RecyclerViewAdapter;
import ai.norsatix.assistant.ui.recoder.CustomInputView;
import ai.norsatix.assistant.voicetools.BackgroundTask;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callback.AgreementConfirmListener;

import app.assistant.ui.MenuEntry;
import app.dispatch.DispatchHandler;
import app.listeners.MessageActionRunnable;
import app.listeners.MessageActivityListener;
import app.listeners.MessageClickListener;
import app.listeners.MessageItemClickListener;
import app.listeners.MessageUiTask;
import app.listeners.SpeechBaseActivity;
import app.listeners.SpeechRecognitionCallback;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chat screen for one assistant role. Speech, reply and TTS callbacks hand their view work to the
 * UI thread with runOnUiThread, so views are only touched there.
 */
public class MessageActivity extends SpeechBaseActivity {

    public AppCompatTextView titleView;
    public AppCompatImageView titleIcon;
    public CustomInputView recorderView;

    public RecyclerViewAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    public AppCompatImageView aboutButton;
    public AppCompatImageView ttsButton;
    public ImageView wakeupGif;
    public RecyclerView recyclerView;


    public String sessionId ;
    public String roleId ;
    /**
     * Mode 1 is passed to loadHistory at startup. It is also the only mode in which a final
     * recognition result fires the welcome request.
     */
    public int chatMode = 1;
    public boolean ttsEnabled = false;
    public boolean busy = false;

    public MenuEntry role;

    public String inputText = "";

    public final SpeechRecognitionCallback recognitionCallback = new SpeechRecognitionCallback(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // 初始化控件
        titleView = findViewById(R.id.title);
        titleIcon = findViewById(R.id.title_icon);
        AppCompatImageView backButton = findViewById(R.id.page_back);
        backButton.setOnClickListener(new MessageClickListener(this, 0));

        recorderView = findViewById(R.id.recoder_View);

        swipeRefresh = findViewById(R.id.swipeRefresh);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // With the animator removed, changed rows redraw in place instead of running change
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        adapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(new MessageActivityListener(this));
        adapter.setOnItemClickListener(new MessageItemClickListener(this));

        // 对话菜单
        AppCompatImageView phoneButton = findViewById(R.id.menu_call);
        phoneButton.setOnClickListener(new MessageClickListener(this, 1));

        ttsButton = findViewById(R.id.menu_tts);
        // The TTS switch is persisted under "isTtsOpen" and defaults to off. The button icon must
        // mirror it: tts_s when on, tts when off.
        ttsEnabled = prefsHelper.prefs.getBoolean("isTtsOpen", false);
        if (ttsEnabled) {
            ttsButton.setImageResource(R.mipmap.tts_s);
        } else {
            ttsButton.setImageResource(R.mipmap.tts);
        }
        ttsButton.setOnClickListener(new MessageClickListener(this, 2));

        aboutButton = findViewById(R.id.menu_about);
        aboutButton.setOnClickListener(new MessageClickListener(this, 3));

        wakeupGif = findViewById(R.id.gif_wakeup);
        // 获取传递的角色参数
        String selectedRole = getIntent().getStringExtra("selected_role");

        // 根据传递的角色参数设置数据
        role = Arrays.stream(MenuEntry.values())
                .filter(item -> item.assistantId.equals(selectedRole))
                .findFirst().orElse(null);
        if (role == null) {
            role = MenuEntry.XIAOSI;
        }

        roleId = role.assistantId;
        // 动态构建会话ID
        sessionId = role.buildPath(this);
        // 使用当前标题更新界面
        titleView.setText(role.label);
        Glide.with(this)
                .load(Integer.valueOf(role.iconRes))
                .into(titleIcon);
        // This matches on the title text, so it must run after setText above.
        updateRoleUi();

        recorderView.setOnRecoderViewListener(new DispatchHandler(10, this));
        recorderView.setOnSendMessageListener(new MessageActivityListener(this));
        adapter.markStreamComplete();
        loadHistory(chatMode,sessionId);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These metrics are only logged. For example, 1080 px at density 3.0 gives 360 dp, and the
        // int cast truncates fractions.
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        float density = metrics.density;

        //输出当前屏幕的宽高（dp）
        int widthDp = (int) (screenWidth / density);
        int heightDp = (int) (screenHeight / density);

        Log.d("ScreenInfo", "Width (dp): " + widthDp);
        Log.d("ScreenInfo", "Height (dp): " + heightDp);
        Log.d("ScreenInfo", "Density: " + density);

    }

    /**
     * Picks the two quick-action labels and the About button's visibility by comparing the
     * displayed title with role labels. Any other title, including a renamed label, falls to the
     * last branch with empty labels. Only the two expert roles pass true.
     */
    public final void updateRoleUi(){
        if (titleView.getText().equals("健康专家")) {
            recorderView.setMenuItems("报告单解读","健康建议",true);

            aboutButton.setVisibility(View.GONE);
        } else if (titleView.getText().equals("营养美食专家")) {
            aboutButton.setVisibility(View.GONE);
            recorderView.setMenuItems("拍照评估","吃什么好",true);

        } else if(titleView.getText().equals("小思")){
            aboutButton.setVisibility(View.VISIBLE);
            recorderView.setMenuItems("图像理解","以图搜图",false);
        }else {
            recorderView.setMenuItems("","",false);
            aboutButton.setVisibility(View.GONE);
        }
    }


    @Override
    public final void onAsrResult(String text) {
        // In mode 1, every final result also sends the welcome request with the current session
        // and role ids. The request is sent before the text is handed to the UI.
        if(chatMode == 1){
            String welcomeReportUrl = ApiEndpoints.welcomeUrl+"&sessionId="+sessionId+"&roleId="+roleId;

            HttpUtil.getInstance().getAsync(this,welcomeReportUrl,new SpeechRecognitionCallback(this));
        }

        runOnUiThread(new MessageActionRunnable(this, text, 5));
    }

    @Override
    public final void onAsrPartialResult(String text) {
        runOnUiThread(new MessageActionRunnable(this, text, 4));
    }

    @Override
    public final void onAsrError(String error) {
        runOnUiThread(new MessageActionRunnable(this, error, 2));
    }

    @Override
    public final void onMessageReceived(String message, AgreementConfirmListener sendLatest) {
        runOnUiThread(new BackgroundTask(this,message,sendLatest,4));
    }

    @Override
    public final void onWakeUpDetected(String text) {
        super.onWakeUpDetected(text);
        runOnUiThread(new MessageUiTask(this, 0));
    }

    @Override
    public final void loadInputImage(String url, String prompt) {
        super.loadInputImage(url, prompt);
        runOnUiThread(new BackgroundTask(this, url, prompt, 5));
    }


    /**
     * Attaches the pending imageUri as a file item and resets selectedImages to an empty list. If
     * the persistable permission cannot be taken, the exception is printed and nothing is
     * attached.
     */
    @Override
    public final void onAttachmentPicked() {
            try {
                getContentResolver().takePersistableUriPermission(imageUri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
                selectedImages = new ArrayList<>();
                recorderView.addFileItem(this,imageUri);
                recorderView.findViewById(R.id.recoder_add).setVisibility(View.GONE);
                recorderView.findViewById(R.id.recoder_send).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    @Override
    public final void onTTSStart() {
        runOnUiThread(new MessageUiTask(this,4));
    }

    @Override
    public final void onTTSEnd() {
        runOnUiThread(new MessageUiTask(this,3));
    }

    @Override
    public final void onImageSelected(Uri uri) {
        // 限制用户可选择的最大图片数量
        int maxImages = titleView.getText().equals("健康专家") ? 5 : 1;
        int remainingSlots = maxImages - selectedImages.size();
        if (remainingSlots > 0) {
            // Adding an image clears any pending file uri.
            imageUri = null;
            selectedImages.add(uri);
            recorderView.addImageItems(this, selectedImages);
        } else {
            DocumentUtils.showToast(this, titleView.getText().equals("健康专家") ? getString(R.string.add_image_tips_repot) : getString(R.string.add_image_tips));
        }
    }


    @Override
    public final void onRestart() {
        super.onRestart();
        // Coming back to this screen stops the floating window service.
        Intent serviceIntent = new Intent(this, FloatWindowService.class);
        stopService(serviceIntent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Wakeup starts only once the privacy flag has been set to false and wakeup is not already
        // running. The default of true keeps it off until that flag is written.
        if(!prefsHelper.prefs.getBoolean("NeedShowPrivacyPolicyDialog", true)
        && !isWakeupStarted()){
            startWakeUp();
        }
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1011) {
            // 检查权限是否被授予
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startLocationUpdates();
            }
        }
    }

    /**
     * The server's "GET_LOCATION" directive: starts location updates, asking for the location
     * permission (1011) first when it is missing.
     */
    public final void requestLocation() {
        if (!requestLocationPermissions()) {
            startLocationUpdates();
        }
    }

    @Override
    public final void onImagesPicked(List images) {
        // 限制用户可选择的最大图片数量
        int maxImages = titleView.getText().equals("健康专家") ? 5 : 1;
        int remainingSlots = maxImages - selectedImages.size();

        if (remainingSlots <= 0) {
            DocumentUtils.showToast(this, titleView.getText().equals("健康专家") ? getString(R.string.add_image_tips_repot) : getString(R.string.add_image_tips));
            return;
        }

        // 获取剩余可添加的图片数量
        int numberOfImagesToAdd = Math.min(remainingSlots, images.size());
        for (int i = 0; i < numberOfImagesToAdd; i++) {
            selectedImages.add((Uri) images.get(i));
            recorderView.addImageItems(this, selectedImages);
        }

    }
    /**
     * Calls the parent's loadInputImage with a fixed prompt, which skips this class's override and
     * its BackgroundTask. Action 1 is posted instead.
     */
    public final void searchSimilarImage(String url){
        super.loadInputImage(url,"找相似图");
        runOnUiThread(new MessageActionRunnable(this, url, 1));
    }

    public final void scrollToBottom(){
        // Posting to the RecyclerView runs the scroll after the current layout pass rather than
        // immediately.
        recyclerView.post(new MessageUiTask(this, 2));
    }

    /** After the list changed (an answer completed, an image question added): shows its end. */
    public final void refreshViews() {
        scrollToBottom();
    }

    /** Returns the input bar to its idle look after a send: no previews, + shown, send hidden. */
    public final void refreshInputPreview() {
        recorderView.findViewById(R.id.input_image_layout).setVisibility(View.GONE);
        recorderView.findViewById(R.id.recoder_add).setVisibility(View.VISIBLE);
        recorderView.findViewById(R.id.recoder_send).setVisibility(View.GONE);
    }

}
