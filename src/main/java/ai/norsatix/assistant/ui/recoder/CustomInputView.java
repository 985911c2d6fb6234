/*
 * Builds a chat input bar that combines a text box, a hold-to-talk voice button with a wave
 * display, a "+" grid menu, a two-item quick menu above the input, and a preview strip for
 * attached images or a file. The constructor inflates the layout, finds the child views and wires
 * their listeners, most of them through ClickHandler objects tagged with an integer code. It also
 * sizes the grid to its row count. Callers then drive the state through the public methods: the
 * add-item methods fill the preview strip, setMenuItems shows or hides the quick menu,
 * updateVoiceState and setRecoderVolume feed the recording display, and sendText posts the typed
 * text. sendText needs a MessageActivityListener set through setOnSendMessageListener beforehand,
 * because it reads the activity from it.
 */
package ai.norsatix.assistant.ui.recoder;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.listeners.MessageActionRunnable;
import app.listeners.MessageActivityListener;

import app.assistant.ui.LabeledValue;

import com.bumptech.glide.Glide;

import app.ui.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

import util.ImageUtils;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class CustomInputView extends LinearLayout implements View.OnClickListener {
    /**
     * Passed as the flag argument to TouchHandler, TextChangeWatcher and ItemClickHandler.
     */
    public static final int defaultFlag = 0;
    public final LinearLayout imageLayout;
    public final TextView sendButton;
    public final AppCompatImageView addButton;
    public final AppCompatImageView typeButton;
    public final Button voiceButton;
    public final EditText editText;
    public final TextView voiceTextView;

    public final VoiceWaveView voiceWaveView;
    public final FrameLayout voiceWaveLayout;
    // 菜单扩展,写在EditText的位置，左右布局
    public final LinearLayout inputContainer;
    public final LinearLayout plusMenuLayout;
    public final GridView plusMenuGrid;
    public final ArrayList<LabeledValue> plusMenuItems;
    // 菜单布局，写在输入框的上面
    public final LinearLayout inputMenuLayout;
    public final TextView menuItem1Text;
    public final TextView menuItem2Text;
    public final Context context;
    public int inputMode = 0;
    public float recoderVolume;

    /**
     * Holds the last visible flag given to setMenuItems; the add-item methods hide inputMenuLayout
     * without updating it.
     */
    public boolean inputMenuShown = false;
    public OnRecoderViewListener recoderViewListener;
    public OnSendMessageListener sendMessageListener;

    public CustomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_input_view, this);
        // 文本输入左边
        typeButton = findViewById(R.id.recoder_type_btn);
        // 文本输入框
        editText = findViewById(R.id.recoder_edite_btn);
        // 语音
        voiceTextView = findViewById(R.id.recoder_voice_tv);

        // Only the type button is routed to this class's onClick; the other views get their own
        // handler objects.
        typeButton.setOnClickListener(this);
        // --------------------------底部布局-----------------------------
        LinearLayout bottomContainer = findViewById(R.id.bottomContainer);
        voiceWaveView= findViewById(R.id.voiceWaveView);// 语音波浪
        voiceWaveLayout = findViewById(R.id.voiceWaveView_layout);// 语音波浪
        inputContainer = findViewById(R.id.inputContainer);// 文本输入容器 菜单扩展,写在EditText的位置使用
        voiceButton = findViewById(R.id.recoder_voice_btn);
        // ------------------------输入框右边+号-----------------------------
        // + 按钮
        plusMenuLayout = findViewById(R.id.plusMenuLayout);
        addButton = findViewById(R.id.recoder_add);
        // Each ClickHandler code marks one source: 0 the edit text, 1 the add button, 2 to 5 the
        // quick-menu rows and their texts, 6 send, 7 the file delete button.
        addButton.setOnClickListener(new ClickHandler(this, 1));
        // ---------------------------顶部布局-----------------------------
        menuItem1Text = findViewById(R.id.tv_input_menu1);
        menuItem2Text = findViewById(R.id.tv_input_menu2);
        inputMenuLayout = findViewById(R.id.layout_input_menu);

        LinearLayout layoutInputMenu1 = findViewById(R.id.layout_input_menu1);
        layoutInputMenu1.setOnClickListener(new ClickHandler(this, 2));
        menuItem1Text.setOnClickListener(new ClickHandler(this, 3));
        LinearLayout layoutInputMenu2 = findViewById(R.id.layout_input_menu2);
        layoutInputMenu2.setOnClickListener(new ClickHandler(this, 4));
        menuItem2Text.setOnClickListener(new ClickHandler(this, 5));
        // ------------------------图片-----------------------------
        imageLayout = findViewById(R.id.input_image_layout);
        // 发送
        sendButton = findViewById(R.id.recoder_send);
        sendButton.setOnClickListener(new ClickHandler(this, 6));
        // Touches on the voice button go to TouchHandler, not through onClick.
        voiceButton.setOnTouchListener(new TouchHandler(defaultFlag, this));
        //--------------------- 发送 --------------------------
        editText.setOnEditorActionListener(new EditorActionListener(this));
        editText.setOnClickListener(new ClickHandler(this, 0));
        editText.addTextChangedListener(new TextChangeWatcher(this, defaultFlag));
        // --------------------文本或+的菜单--------------------------------
        plusMenuItems = new ArrayList<>();
        // 使用 LabeledValue 来存储显示文本和对应的资源ID
        plusMenuItems.add(new LabeledValue(R.mipmap.menu_camera, "相机"));
        plusMenuItems.add(new LabeledValue(R.mipmap.menu_img, "相册"));
        plusMenuItems.add(new LabeledValue(R.mipmap.menu_phone, "打电话"));
        plusMenuGrid = findViewById(R.id.plusMenuGrid);
        MenuAdapter adapter = new MenuAdapter();
        adapter.context=context;
        adapter.items = plusMenuItems;
        plusMenuGrid.setAdapter(adapter);
        plusMenuGrid.setOnItemClickListener(new ItemClickHandler(defaultFlag, this));
        // 按每行 4 列动态计算 GridView 的高度
        int columnCount = 4; // 设置列数
        // Rows are rounded up, so the three items here give ceil(3/4) = 1 row, and a fifth item
        // would make 2 rows; the grid height is then set to rows times the item height.
        int rows = (int) Math.ceil((double) plusMenuItems.size() / columnCount);
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.menu_item_height); // 每个 item 的高度
        ViewGroup.LayoutParams params = plusMenuGrid.getLayoutParams();
        params.height = rows * itemHeight;
        plusMenuGrid.setLayoutParams(params);
    }
    /**
     * Rebuilds the strip from scratch on each call, so earlier previews are dropped; every element
     * must be a Uri or the cast below fails, and an empty list leaves the strip visible but empty.
     */
    public final void addImageItems(MessageActivity activity,List imageUris) {
        inputMenuLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        imageLayout.removeAllViews();
        for (int i = 0; i < imageUris.size(); i++) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_image, imageLayout, false);
            ImageView imageView = itemView.findViewById(R.id.ivImage);
            ImageButton btnDelete = itemView.findViewById(R.id.btnDelete);
            Uri uri = (Uri) imageUris.get(i);
            // Glide ties the load to imageView, shows img_load_error if the uri cannot be loaded,
            // and cross-fades the result in.
            Glide.with(imageView)
                    .load(uri)
                    .error(R.mipmap.img_load_error)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);

            // Each delete handler gets the shared list and its own index, so it can act on that
            // one entry.
            btnDelete.setOnClickListener(new ImageDeleteHandler(this, imageUris, i, activity));
            imageLayout.addView(itemView);
        }
    }

    /**
     * 显示单个文件（非图片）的文件名与类型图标
     */
    public final void addFileItem(MessageActivity activity, Uri fileUri) {
        // Clearing the strip means a file preview replaces any images shown before it.
        inputMenuLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        imageLayout.removeAllViews();
        // "unknown" also marks that no provider name was found. A provider name literally equal to
        // it, or a null one, falls through to the path fallback too.
        String displayName = "unknown";
        if (ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme())) {
            // Only DISPLAY_NAME is requested; try-with-resources closes the cursor, and any
            // failure is logged and leaves displayName at "unknown".
            try (Cursor cursor = activity.getContentResolver()
                    .query(fileUri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the provider does not return the column.
                    if (idx != -1) {
                        displayName = cursor.getString(idx);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (displayName == null || "unknown".equals(displayName)) {
            String fileName = fileUri.getLastPathSegment();
            // Keeps only the text after the last colon, so a segment "primary:report.pdf" becomes
            // "report.pdf".
            if (fileName != null && fileName.contains(":")) {
                fileName = fileName.substring(fileName.lastIndexOf(":") + 1);
            }
            // A uri without a path segment keeps "unknown".
            displayName = fileName != null ? fileName : "unknown";
        }
        // 扩展名（含点，小写），没有时为空串
        int dotIndex = displayName.lastIndexOf('.');
        String extName;
        // A leading or trailing dot gives no extension: "Report.PDF" yields ".pdf", while
        // ".bashrc", "name." and "unknown" all yield "".
        if (dotIndex > 0 && dotIndex < displayName.length() - 1) {
            extName = displayName.substring(dotIndex).toLowerCase();
        } else {
            extName = "";
        }
        Log.d("CustomInputView", "loadFileIcon extName=" + extName + " fileUri=" + fileUri);
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_image, imageLayout, false);
        ImageView imageView = itemView.findViewById(R.id.ivImage);
        ImageButton btnDelete = itemView.findViewById(R.id.btnDelete);
        TextView inputFileName = itemView.findViewById(R.id.input_file_name);
        inputFileName.setVisibility(View.VISIBLE);
        inputFileName.setText(displayName);
        // The icon is picked by ImageUtils from extName, which may be empty.
        ImageUtils.setFileIcon(extName, imageView);
        // Unlike image entries, this delete button gets ClickHandler code 7 with no uri or index.
        btnDelete.setOnClickListener(new ClickHandler(this, 7));
        imageLayout.addView(itemView);
    }

    /**
     * 切换录音提示状态
     * @param isVoiceInput true 为松手发送，false 为松手取消
     */
    public final void updateVoiceState(boolean isVoiceInput) {
        // Text, text colour and wave background all switch together on the same flag: blue for
        // true, red for false.
        int textColor = isVoiceInput?getResources().getColor(R.color.recoder_voice_tv):getResources().getColor(R.color.recoder_voice_tv_red);
        voiceTextView.setText(isVoiceInput?"松手发送 上移取消":"松手取消");
        voiceTextView.setTextColor(textColor);
        if(isVoiceInput){
            Drawable normalBackground = getResources().getDrawable(R.drawable.bt_bg_blue) ;
            voiceWaveView.setBackground(normalBackground);
        }else{
            Drawable drawableNormal = getResources().getDrawable(R.drawable.bt_bg_red);
            voiceWaveView.setBackground(drawableNormal);
        }
    }

    /**
     * Whitespace-only input is cleared without sending; "  hi  " is sent as "hi".
     */
    public final void sendText() {
        String text = editText.getText().toString().trim();
        if (!text.isEmpty()) {
            MessageActivity activity = ((MessageActivityListener) sendMessageListener).activity;
            // runOnUiThread runs the runnable at once when called on the UI thread, and posts it
            // otherwise.
            activity.runOnUiThread(new MessageActionRunnable(activity, text, 3));
            editText.setText("");
            // 收起键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            // After a send the strip is hidden but its children are not removed, and the add
            // button takes the place of the send button.
            imageLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            editText.setText("");
        }
    }

    public final void setMenuItems(String item1, String item2,boolean visible) {

        // Texts are updated even when the layout is being hidden.
        menuItem1Text.setText(item1);
        menuItem2Text.setText(item2);
        inputMenuShown = visible;

        if (visible) {
            inputMenuLayout.setVisibility(View.VISIBLE);
        } else {
            inputMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The recognizer's volume (0–30) scales the bars, at least to 0.1 of their height; the jitter
     * and phase vary the heights between calls. Arrays are indexed by barCount, which must
     * not exceed their length.
     */
    public void setRecoderVolume(int volume) {
        // Worked values: volume 15 gives scale 0.5, volume 45 is capped at 1, and volume 0 is
        // raised to 0.1.
        float scale = Math.max(0.1F, Math.min(1f, volume / 30f));
        // 以中间条为原点，把各条下标映射到 [-π, π]
        int half = voiceWaveView.barCount / 2;
        float base = scale * voiceWaveView.maxHeight;
        voiceWaveView.phase += 0.1F;
        // Wrapping keeps phase within one turn so it does not grow without bound over a long
        // recording.
        if (voiceWaveView.phase > 2.0 * Math.PI) voiceWaveView.phase -= 2.0 * Math.PI;
        for (int i = 0; i < voiceWaveView.barCount; i++) {
            double angle = (float) (i - half) / half * Math.PI;
            // At phase 0 the centre bar gets warp 0.7 + 0 + 0.2 + 0 = 0.9, giving a height of 0.93
            // × base before jitter.
            float warp = (float) Math.cos(angle * 0.5) * 0.7f + (float) Math.sin(angle * 2.5 + voiceWaveView.phase) * 0.3f
                    + (float) Math.cos(angle * 4 - voiceWaveView.phase * 0.7f) * 0.2f
                    + (float) Math.sin(angle * 1.5 + voiceWaveView.phase * 1.3f) * 0.15f;
            // Jitter lies in [0.9, 1.1), so identical volumes still give slightly different
            // heights.
            float jitter = (float) Math.random() * 0.2f + 0.9f;
            voiceWaveView.targetHeights[i] = (0.3f + 0.7f * warp) * base * jitter;
        }
        // 重置动画进度，重新开始过渡
        voiceWaveView.animProgress = 0f;
        voiceWaveView.lastFrameTime = System.currentTimeMillis();
        // postInvalidate may be called off the UI thread.
        voiceWaveView.postInvalidate();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.recoder_type_btn) {
            // 如果输入框不可见，则设置输入框可见，并隐藏语音按钮
            if (editText.getVisibility() != View.VISIBLE) {
                editText.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.GONE);
                typeButton.setBackgroundResource(R.mipmap.recoder_voice);
                // Switching to text mode also closes the + menu.
                plusMenuLayout.setVisibility(View.GONE);
            } else {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the edit text is hidden.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                editText.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                typeButton.setBackgroundResource(R.mipmap.recoder_input);
            }
        }
    }
    /**
     * 点击 + 菜单和输入区域以外的位置时关闭 + 菜单
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // 处理菜单外部点击，关闭菜单
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw event coordinates and global visible rects are both screen coordinates, so they
            // can be compared directly.
            if (plusMenuLayout.getVisibility() == View.VISIBLE) {
                Rect plusMenuRect = new Rect();
                plusMenuLayout.getGlobalVisibleRect(plusMenuRect);
                Rect editTextRect = new Rect();
                inputContainer.getGlobalVisibleRect(editTextRect);

                // A touch inside the menu or the input container leaves the menu open.
                if (!plusMenuRect.contains((int) ev.getRawX(), (int) ev.getRawY()) &&
                        !editTextRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    togglePlusMenu();
                }
            }
        }
        // The touch is always passed on, so closing the menu does not consume it.
        return super.dispatchTouchEvent(ev);
    }

    public final void togglePlusMenu() {
        if (plusMenuLayout.getVisibility() == View.VISIBLE) {
            plusMenuLayout.setVisibility(View.GONE);
        } else {
            // Opening the menu hides the keyboard; closing it leaves the keyboard as it is.
            plusMenuLayout.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    // 设置事件监听器
    public void setOnRecoderViewListener(OnRecoderViewListener listener) {
        this.recoderViewListener = listener;
    }

    // 设置事件监听器
    public void setOnSendMessageListener(OnSendMessageListener listener) {
        this.sendMessageListener = listener;
    }
}
