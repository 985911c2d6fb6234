/*
 * Drives MessageActivity under Robolectric through its input paths: quick menus, image and
 * document picking, camera capture, regenerate, held voice input and the wake word, each checked
 * against what the server at ApiEndpoints answers. setUp registers a fresh apiKey over HTTP,
 * stores it, and grants the microphone and camera permissions. Each test then calls open, which
 * waits for the role's welcome row; tearDown closes the activity and clears the shared audio
 * source. Rows are read from the real RecyclerView by scrolling to them and idling the main
 * looper. texts flattens a row into a '|'-joined string that the assertions search, and ToneSource
 * feeds synthetic PCM to every AudioRecord the app opens.
 */
package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtil;
import app.assistant.ui.MenuEntry;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.ui.adapter.ImageListAdapter;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** Text chat's quick menus, image questions, regenerate and voice input, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityInputTest {
    /**
     * Samples per second of the PCM that ToneSource makes; used as a tone length, it gives one
     * second of tone.
     */
    private static final int RATE = 16000;
    private ActivityController<MessageActivity> controller;
    private MessageActivity activity;

    @Before
    public void setUp() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // An empty POST to the registry returns JSON whose data.apiKey is stored, so the
        // activity's own requests carry a registered key.
        Request registry = new Request.Builder().url(ApiEndpoints.registryUrl).post(RequestBody.create(new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(registry).execute()) {
            String apiKey = JSON.parseObject(response.body().string()).getJSONObject("data").getString("apiKey");
            AccountUtil.save(context, "apiKey", apiKey);
        }
        // Stores the privacy flag as false, where MessageActivityTest leaves it unset.
        AccountUtil.save(context, "NeedShowPrivacyPolicyDialog", false);
        // With both permissions granted, the voice and camera paths go ahead instead of stopping
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    @After
    public void tearDown() {
        // controller is still null when a test fails before open runs.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The audio source is static in ShadowAudioRecord; left in place, the next test's
        // recorders would hear this test's tone.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Passes the role's assistantId as selected_role, and setup runs the activity through create,
     * start and resume. Waiting for the greeting that carries the role's label makes sure the
     * right role was loaded before the test acts.
     */
    private void open(MenuEntry role) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("selected_role", role.assistantId);
        controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
        activity = controller.get();
        until(() -> !activity.requesting && lastRowTexts().contains("你好，我是" + role.label));
    }

    private View row(int position) {
        RecyclerView list = activity.recyclerView;
        // Scrolling and then idling the looper for 50 ms lets the list lay out and bind the row.
        // If it is still not laid out, findViewHolderForAdapterPosition gives null and so does
        // this method.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private int last() {
        // Gives -1 while the adapter is empty.
        return activity.adapter.getItemCount() - 1;
    }

    /** The texts shown in a view and its children, joined with '|'. */
    private static String texts(View view) {
        // A TextView gives its text and a '|' and stops there, while other groups are walked depth
        // first. For example, a row holding TextViews "a" and "b" gives "a|b|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private String lastRowTexts() {
        View row = row(last());
        // An unbound row reads as "", so a condition polled by until stays false rather than
        // throwing.
        return row == null ? "" : texts(row);
    }

    private void ask(String question) {
        // Sends without waiting; callers wait for the answer themselves.
        activity.recorderView.editText.setText(question);
        activity.recorderView.sendButton.performClick();
    }

    @Test
    public void healthMenusAddTheReportCardAndAskAnAdvice() {
        open(MenuEntry.HEALTH);
        // The first quick menu adds the report card, which the adapter gives view type 2; idling
        // runs the posted work before the check.
        activity.recorderView.menuItem1Text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.adapter.getItemViewType(last()));

        activity.recorderView.menuItem2Text.performClick();
        // The second menu's advice arrives asynchronously as a row of view type 3.
        until(() -> activity.adapter.getItemViewType(last()) == 3);
        RecyclerView chips = row(last()).findViewById(R.id.rl_advice);
        // The nested chip list is measured and laid out by hand so that it creates holders for its
        // items, which findViewHolderForAdapterPosition needs.
        chips.measure(0, 0);
        chips.layout(0, 0, 1080, 1920);
        assertEquals(3, chips.getAdapter().getItemCount());
        // The chip's own text is the first '|' segment of its row.
        String chip = texts(chips.findViewHolderForAdapterPosition(0).itemView).split("\\|")[0];
        chips.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a chip asks its text as a question, which the answer echoes back inside 「」.
        until(() -> lastRowTexts().contains("收到你的问题「" + chip + "」"));
    }

    @Test
    public void aPickedImageIsUploadedAndAskedAboutByItsUrl() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Twelve bytes: the eight-byte PNG signature and four zeros. The expected answer repeats
        // that size as 12字节.
        File photo = new File(context.getExternalFilesDir("Pictures"), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0});
        }
        open(MenuEntry.XIAOSI);
        activity.recorderView.addButton.performClick();
        // Item 1 of the plus menu starts the album picker for a result.
        activity.recorderView.plusMenuGrid.performItemClick(null, 1, 1);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(albumUri(context, photo)));
        assertEquals(View.VISIBLE, activity.recorderView.imageLayout.getVisibility());

        ask("这是什么");
        until(() -> lastRowTexts().contains("这是替身服务器的回答。"));
        String shown = lastRowTexts();
        // (?s) lets . match newlines, because the answer spans several lines.
        assertTrue(shown, shown.matches("(?s).*附件1：《photo\\.png》12字节。按规则imageToDesc处理.*"));
        // The question's row shows the uploaded image in place of the loading one.
        assertEquals(ApiEndpoints.server + "/files/", String.valueOf(((ImageListAdapter) ((RecyclerView) row(last()).findViewById(R.id.rv_input_images)).getAdapter()).imageUrls.get(0)).replaceAll("\\d+/photo\\.png$", ""));
    }

    /**
     * The content:// uri that a provider serves for the file, as the album hands one over. FileProvider
     * keeps the roots it parsed in a static cache, while every test gets new file directories.
     */
    private static Uri albumUri(Context context, File file) {
        // sCache is private, so it is read by reflection, and the map is locked while it is
        // cleared. Afterwards getUriForFile parses the roots again against this test's
        // directories.
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        synchronized (roots) {
            roots.clear();
        }
        // The authority is the package name plus ".fileprovider", which has to match the provider
        // the app declares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    @Test
    public void theNutritionCardsCameraPhotoComesBackAsAPreview() {
        Intent capture = new Intent("android.media.action.IMAGE_CAPTURE");
        // Registering an activity for IMAGE_CAPTURE lets the app find a camera to start; the
        // package and class names only need to resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = "camera";
            activityInfo.name = "camera.Capture";
        }});
        open(MenuEntry.NUTRITION);
        activity.recorderView.menuItem1Text.performClick();
        // report_menu1 on the report card starts the capture.
        row(last()).findViewById(R.id.report_menu1).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries no data, yet one image is expected to be selected afterwards.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, activity.selectedImages.size());
        assertEquals(View.VISIBLE, activity.recorderView.imageLayout.getVisibility());
    }

    @Test
    public void aPickedDocumentWithoutADisplayNameIsShownByItsFileName() {
        open(MenuEntry.HEALTH);
        // The encoded %3A decodes to ':', so the last path segment reads "primary:report.pdf". The
        // expected name is the part after the colon.
        Uri document = Uri.parse("content://docs/document/primary%3Areport.pdf");
        // The provider has the name column but no value in it.
        shadowOf(activity.getContentResolver()).setCursor(document, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return null;
            }

            @Override
            public void close() {
            }
        });
        activity.recorderView.menuItem1Text.performClick();
        // report_menu3 on the report card starts the document picker.
        row(last()).findViewById(R.id.report_menu3).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        TextView name = activity.recorderView.imageLayout.findViewById(R.id.input_file_name);
        assertEquals("report.pdf", name.getText().toString());
    }

    @Test
    public void regenerateAsksTheLastQuestionAgain() throws Exception {
        open(MenuEntry.PSYCHIC);
        ask("睡不着怎么办");
        until(() -> !activity.busy && lastRowTexts().contains("这是替身服务器的回答。"));
        // btn_tts and btn_again sit on the answered row; this one asks the last question again.
        row(last()).findViewById(R.id.btn_again).performClick();
        until(() -> !activity.busy);

        // Page 1 of the session's log. Splitting on the echoed question gives one more piece than
        // it has matches, so minus one counts how often it was asked: 2 means once by the test and
        // once by regenerate.
        Request.Builder history = new Request.Builder().url(ApiEndpoints.findLogUrl + "&sessionId=" + activity.sessionId + "&pageNum=1");
        HttpUtil.addAuthHeader(activity, history);
        try (Response response = new OkHttpClient().newCall(history.build()).execute()) {
            assertEquals(2, response.body().string().split("收到你的问题「睡不着怎么办」").length - 1);
        }
        String shown = lastRowTexts();
        // indexOf equal to lastIndexOf means the answer text appears only once in the last row
        // after regenerating.
        assertEquals(shown, shown.indexOf("这是替身服务器的回答。"), shown.lastIndexOf("这是替身服务器的回答。"));
    }

    @Test
    public void aHeldVoiceInputAsksWhatTheStandInRecognised() {
        // Every microphone reader hears the same 0.4 s tone, then silence.
        Map<AudioRecord, ToneSource> sources = new IdentityHashMap<>();
        // The recorder's thread adds sources while the test thread reads them, hence a
        // copy-on-write list.
        List<ToneSource> made = new CopyOnWriteArrayList<>();
        // The provider is called for each read; the identity map gives every AudioRecord one
        // ToneSource of its own. 6400 samples at 16 kHz is 0.4 s.
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (sources) {
                return sources.computeIfAbsent(record, r -> {
                    made.add(new ToneSource(6400));
                    return made.get(made.size() - 1);
                });
            }
        });
        open(MenuEntry.OTHERDOCTOR);
        View hold = activity.recorderView.voiceButton;
        // The hold button only shows in voice mode; typeButton switches to it.
        if (hold.getVisibility() != View.VISIBLE) {
            activity.recorderView.typeButton.performClick();
        }
        // Sources made before the press are skipped, so the wait below looks only at the recorder
        // that the press opens.
        int before = made.size();
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.recorderView.voiceWaveLayout.getVisibility());
        // A position past 6400 means the whole 0.4 s tone has been read before release.
        until(() -> made.size() > before && made.get(before).position > 6400);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // The answer echoes the recognised text, 听到0.4秒语音, as the question.
        until(() -> lastRowTexts().contains("收到你的问题「听到0.4秒语音」"));
        assertEquals(View.GONE, activity.recorderView.voiceWaveLayout.getVisibility());
    }

    @Test
    public void theWakeWordOpensTheVoiceCallWithXiaosi() {
        // One ToneSource is shared by every recorder: a one-second tone at RATE samples.
        ShadowAudioRecord.setSource(new ToneSource(RATE));
        open(MenuEntry.NUTRITION);
        until(() -> activity.wakeupGif.getVisibility() == View.VISIBLE);
        // Half a second more lets delayed work after the gif appears start the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), call.getComponent().getClassName());
        // The call is opened with XIAOSI even though the screen was opened on NUTRITION.
        assertEquals(MenuEntry.XIAOSI.assistantId, call.getStringExtra("selected_role"));
    }

    /** 16 kHz mono PCM: a 440 Hz tone of the given samples, then silence. */
    private static final class ToneSource implements ShadowAudioRecord.AudioRecordSource {
        private final int toneSamples;
        /**
         * Written by the reading thread and polled by the test thread, hence volatile.
         */
        volatile int position;

        ToneSource(int toneSamples) {
            this.toneSamples = toneSamples;
        }

        private short next() {
            int i = position++;
            // A 440 Hz sine at amplitude 8000 for the first toneSamples samples, then 0. For
            // example, at i = 0 the sample is 0, and at i >= toneSamples it is always 0.
            return i < toneSamples ? (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)) : 0;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                buffer[offset + i] = next();
            }
            // Always reports the full size as read, so the stream never ends.
            return size;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            // Writes each sample as two bytes, low byte first, i.e. 16-bit little-endian PCM.
            for (int i = 0; i + 1 < size; i += 2) {
                short sample = next();
                buffer[offset + i] = (byte) sample;
                buffer[offset + i + 1] = (byte) (sample >> 8);
            }
            return size;
        }
    }
}

