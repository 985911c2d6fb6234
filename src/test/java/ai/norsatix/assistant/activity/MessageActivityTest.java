/*
 * Tests MessageActivity's history, paging, typed questions, streamed answers, speech playback and
 * the weather, nearby and picture answers against the server at ApiEndpoints. setUp registers an
 * apiKey through post, and each test builds the activity and waits with until on the adapter's
 * item count and busy. Rows are read by having the adapter create and bind a fresh holder, so no
 * layout is needed. Playback is checked by collecting the PCM that ShadowAudioTrack passes to
 * listeners and comparing it with what speech fetches from the tts endpoint.
 */
package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.DoubaoTTSPlayer;
import ai.norsatix.assistant.voicetools.TTSListener;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.AccountUtil;
import app.net.HttpUtil;
import app.support.ApiEndpoints;
import app.support.DocumentUtils;
import app.support.DispatchCallback;
import app.ui.adapter.ImageGridAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Text chat (J6): history, pull for older pages, asking by text and the streamed answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * Used only by the helpers here; the app's own requests go through HttpUtil.client.
     */
    private final OkHttpClient client = new OkHttpClient();
    private Context context;
    private String apiKey;

    /**
     * A registered apiKey; the privacy consent stays unanswered, which keeps the wake word (not
     * this job) off.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // apiKey is still null here, so post sends this first request without the header.
        apiKey = JSON.parseObject(post(ApiEndpoints.registryUrl, new JSONObject())).getJSONObject("data").getString("apiKey");
        AccountUtil.save(context, "apiKey", apiKey);
    }

    /** The location singleton keeps the app that started it: the next test's screen starts its own. */
    @After
    public void tearDown() {
        DispatchCallback.instance = null;
    }

    /** POSTs JSON to the stand-in and returns the reply's text. */
    private String post(String url, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(body.toJSONString(), MediaType.get("application/json")));
        if (apiKey != null) {
            request.header("apiKey", apiKey);
        }
        // Returns the body text whatever the status, so callers parse error replies the same way.
        return client.newCall(request.build()).execute().body().string();
    }

    @Test
    public void historyFillsTheListAndAPullLoadsTheOlderPage() throws Exception {
        // The same unique id the screen uses as its session, so the turns posted here are the
        // history it loads.
        String sessionId = DocumentUtils.getUniqueId(context);
        // Twelve turns: page 1 holds the newest ten (问题3 to 问题12), and the pull adds the remaining
        // two.
        for (int i = 1; i <= 12; i++) {
            post(ApiEndpoints.appAskUrl, new JSONObject().fluentPut("question", "问题" + i)
                    .fluentPut("sessionId", sessionId).fluentPut("roleId", "r"));
        }
        // No extras, so the screen opens on its default role.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Page 1: the newest ten turns, oldest first, then the welcome.
        until(() -> activity.adapter.getItemCount() == 11);
        assertEquals(11, activity.adapter.getItemCount());
        assertEquals("问题3", questionAt(activity, 0));
        assertEquals("问题12", questionAt(activity, 9));
        assertTrue(((TextView) row(activity, 10).findViewById(R.id.output_answer)).getText().toString().contains("小思"));

        // The pull: the layout hands the gesture to the listener the screen registered.
        Field registered = SwipeRefreshLayout.class.getDeclaredField("mListener");
        registered.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) registered.get(activity.swipeRefresh)).onRefresh();
        // 11 rows plus the two older turns make 13, with 问题1 first.
        until(() -> activity.adapter.getItemCount() == 13);
        assertEquals(13, activity.adapter.getItemCount());
        assertEquals("问题1", questionAt(activity, 0));
        assertEquals("问题2", questionAt(activity, 1));
    }

    @Test
    public void aTypedQuestionStreamsItsAnswerIntoTheLastRowWithItsSources() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // An empty history on 小思 shows the top hint, then the welcome.
        until(() -> activity.adapter.getItemCount() == 2);
        assertTrue(row(activity, 0).findViewById(R.id.head) != null);
        EditText input = activity.recorderView.findViewById(R.id.recoder_edite_btn);
        // A page on the test server itself, which the answer is expected to list as its one
        // source.
        String page = ApiEndpoints.server + "/static/a.html";
        input.setText("这一页讲什么 " + page);
        activity.recorderView.findViewById(R.id.recoder_send).performClick();
        // A second question while the first is answered is refused.
        input.setText("第二个问题");
        activity.recorderView.findViewById(R.id.recoder_send).performClick();
        // The send while busy is refused with a toast, and no row is added for it.
        assertEquals(activity.getString(R.string.isGeneratingTips), ShadowToast.getTextOfLatestToast());

        until(() -> !activity.busy);
        // Hint, welcome and the one answered question; the refused second question left no row.
        assertEquals(3, activity.adapter.getItemCount());
        View row = row(activity, 2);
        assertEquals("这一页讲什么 " + page, ((TextView) row.findViewById(R.id.input_question)).getText().toString());
        String answer = ((TextView) row.findViewById(R.id.output_answer)).getText().toString();
        // The answer ends with the citation marker [1] for its single source.
        assertTrue(answer, answer.startsWith("收到你的问题") && answer.endsWith("[1]"));
        assertEquals("来源：获取到1篇来源资料作为参考", ((TextView) row.findViewById(R.id.resources_tv)).getText().toString());
        RecyclerView sources = row.findViewById(R.id.resources);
        View link = row(sources.getAdapter(), sources, 0);
        link.findViewById(R.id.text).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("url"));
    }

    @Test
    public void aRefusedAskShowsTheFailureAndTheNextQuestionIsAnswered() {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        until(() -> activity.adapter.getItemCount() == 2);
        // A login that the server no longer knows: the stand-in refuses the ask with 401.
        AccountUtil.save(context, "authorization", "tkNoLongerValid");
        ask(activity, "还在吗");
        assertEquals(activity.getString(R.string.requestFailureTips), ShadowToast.getTextOfLatestToast());

        // Clearing the authorization lets the next ask go through on the apiKey alone.
        AccountUtil.save(context, "authorization", "");
        String answer = ((TextView) ask(activity, "现在呢").findViewById(R.id.output_answer)).getText().toString();
        assertTrue(answer, answer.startsWith("收到你的问题"));
    }

    @Test
    public void theTtsButtonPlaysTheAnswersSpeechFromTheServerAndClosingReleasesTheSpeaker() throws Exception {
        ByteArrayOutputStream played = played();
        AtomicReference<AudioTrack> speaker = new AtomicReference<>();
        // Keeps the track that received audio so that its state can be checked after the screen is
        // destroyed.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> speaker.set(track));
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity activity = controller.get();
        until(() -> activity.adapter.getItemCount() == 2);
        View welcome = row(activity, 1);
        String text = ((TextView) welcome.findViewById(R.id.output_answer)).getText().toString();
        welcome.findViewById(R.id.btn_tts).performClick();
        // The stand-in speaks 160 ms of 16 kHz 16-bit PCM per character.
        int expected = text.codePointCount(0, text.length()) * 2560 * 2;
        until(() -> played.size() >= expected);
        // Equality, not just the minimum, shows the speech was played once.
        assertEquals(expected, played.size());
        controller.pause().stop().destroy();
        // After destroy, the track the speech went to reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, speaker.get().getState());
    }

    @Test
    public void aTapThatStopsTheSpeechWhileItIsSynthesizedLetsTheNextTapSpeakItOnceAndEnd() throws Exception {
        ByteArrayOutputStream played = played();
        // The first synthesis is held until the third tap.
        CountDownLatch synthesizing = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // Called first so that HttpUtil.client exists before it is copied.
        HttpUtil.getInstance();
        OkHttpClient shared = HttpUtil.client;
        HttpUtil.client = shared.newBuilder().addInterceptor(chain -> {
            // Only the first /tts call is held, because the latch is already at zero for later
            // ones.
            if (chain.request().url().encodedPath().endsWith("/tts") && synthesizing.getCount() > 0) {
                synthesizing.countDown();
                await(go);
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
            until(() -> activity.adapter.getItemCount() == 2);
            View welcome = row(activity, 1);
            String text = ((TextView) welcome.findViewById(R.id.output_answer)).getText().toString();
            welcome.findViewById(R.id.btn_tts).performClick();
            // Waits until the first synthesis is in flight and held.
            assertTrue(synthesizing.await(20, TimeUnit.SECONDS));
            // The second tap stops the speech that is still being synthesized; the third starts it
            // again.
            welcome.findViewById(R.id.btn_tts).performClick();
            welcome.findViewById(R.id.btn_tts).performClick();
            // Releases the held request, whose audio is expected to be dropped.
            go.countDown();
            // The stopped synthesis is not played; the text is spoken once and playback ends.
            until(() -> !activity.ttsPlayer.isPlay());
            // Exactly one copy of the text's speech was played.
            assertEquals(speech(text).length, played.size());
        } finally {
            // Restores the shared client so later tests do not pass through the interceptor.
            HttpUtil.client = shared;
        }
    }

    @Test
    public void stoppingAStreamedAnswerEndsItsSpeechOnce() {
        ByteArrayOutputStream played = played();
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // An answer over 100 characters is streamed.
        View row = ask(activity, "请把下面这段话原样记住：我们一起去公园散步，看看湖边的柳树和水里的鱼，然后回家吃饭，晚上再读一会儿书，明天早上七点起床，跑步半小时，再去图书馆借两本小说。");
        assertTrue(((TextView) row.findViewById(R.id.output_answer)).getText().length() > 100);
        AtomicInteger ends = new AtomicInteger();
        // Swaps in a player whose listener counts onTTSEnd calls.
        activity.ttsPlayer = new DoubaoTTSPlayer(activity, new TTSListener() {
            @Override
            public void onTTSStart() {
            }

            @Override
            public void onTTSEnd() {
                ends.incrementAndGet();
            }
        });
        row.findViewById(R.id.btn_tts).performClick();
        until(() -> played.size() > 0);
        // A tap while it plays stops it.
        row.findViewById(R.id.btn_tts).performClick();
        // The stop sends onTTSEnd; the stream's thread, which it interrupted, sends none.
        until(() -> ends.get() >= 1);
        // Gives any late onTTSEnd a second to be posted, then delivers it before counting.
        sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ends.get());
    }

    @Test
    public void aLongTextSpokenWhileAShortOneIsPlayingFollowsIt() throws Exception {
        String shortText = "你好，今天过得怎么样？";
        String longText = "这是一段很长的回答，用来测试流式播放。".repeat(6);
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        AtomicBoolean writing = new AtomicBoolean();
        AtomicBoolean overlapped = new AtomicBoolean();
        CountDownLatch firstWrite = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // The first write (the short text) is held until the long text has had time to start.
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> {
            // A write that starts while another is still held marks an overlap.
            if (!writing.compareAndSet(false, true)) {
                overlapped.set(true);
            }
            synchronized (played) {
                played.write(pcm, 0, pcm.length);
            }
            firstWrite.countDown();
            // The first write blocks here, keeping the short text playing while the long one is
            // asked for.
            await(go);
            writing.set(false);
        });
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        until(() -> activity.adapter.getItemCount() == 2);
        activity.playTts(shortText, activity.roleId);
        assertTrue(firstWrite.await(20, TimeUnit.SECONDS));
        activity.playTts(longText, activity.roleId);
        // A second for the long text to start while the short one is held.
        sleep(1000);
        go.countDown();
        // The short text's speech followed by the long one's, byte for byte.
        byte[] expected = concat(speech(shortText), speech(longText));
        until(() -> played.size() >= expected.length && !activity.ttsPlayer.isPlay());
        assertFalse("two texts were written at once", overlapped.get());
        assertTrue(played.size() + " of " + expected.length, Arrays.equals(expected, played.toByteArray()));
    }

    @Test
    public void aWeatherQuestionShowsThePlacesCardWithTheTemperatureRange() {
        View row = ask(Robolectric.buildActivity(MessageActivity.class).setup().get(), "北京今天天气怎么样");
        assertEquals(View.VISIBLE, row.findViewById(R.id.output_weather_layout).getVisibility());
        assertEquals("北京", ((TextView) row.findViewById(R.id.area)).getText().toString());
        String range = ((TextView) row.findViewById(R.id.temperature_range)).getText().toString();
        // For example "-3° ~ 8°", which the answer holds as "-3°到8°".
        assertTrue(range, range.matches("-?\\d+° ~ -?\\d+°"));
        String answer = ((TextView) row.findViewById(R.id.output_answer)).getText().toString();
        assertTrue(answer, answer.startsWith("北京今天") && answer.contains(range.replace(" ~ ", "到")));
    }

    @Test
    public void aNearbyQuestionStartsTheLocationUpdatesAndWithTheLocationShowsThePlacesPhotos() {
        // Without this permission the ask could not start location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        String answer = ((TextView) ask(activity, "附近有什么好吃的").findViewById(R.id.output_answer)).getText().toString();
        // With no fix yet, the answer asks for the location.
        assertTrue(answer, answer.contains("位置"));
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // One GPS listener is registered for the ask.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
        // Delivers the fix to that listener, so the next ask has coordinates.
        shadowOf(locations).simulateLocation(here);

        // Asked again, the ask carries "116.4,39.9": three places, each with its photos.
        ViewGroup answerWithPhotos = ask(activity, "附近有什么好吃的").findViewById(R.id.layout_TextAndImage);
        int photos = 0;
        for (int i = 0; i < answerWithPhotos.getChildCount(); i++) {
            if (answerWithPhotos.getChildAt(i) instanceof HorizontalScrollView scroll) {
                ViewGroup placePhotos = (ViewGroup) scroll.getChildAt(0);
                photos += placePhotos.getChildCount();
                assertTrue(placePhotos.getChildAt(0) instanceof ImageView);
            }
        }
        // Six photos in all, counted across the places' scroll rows.
        assertEquals(6, photos);
    }

    @Test
    public void aSecondLocationRequestKeepsOneListenerAndNoScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // With no fix yet, both asks get the location request.
        ask(activity, "附近有什么好吃的");
        ask(activity, "附近有什么好玩的");
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Two asks before any fix still leave a single GPS listener.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // The location callback holds a context that is not an Activity, so it keeps no screen
        // alive.
        assertFalse(DispatchCallback.instance.context instanceof Activity);
    }

    @Test
    public void aPictureRequestShowsTheImageGrid() {
        View row = ask(Robolectric.buildActivity(MessageActivity.class).setup().get(), "画一只猫");
        RecyclerView grid = row.findViewById(R.id.rv_images);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());
        String url = (String) ((ImageGridAdapter) grid.getAdapter()).imageUrls.get(0);
        assertTrue(url, url.startsWith(ApiEndpoints.server + "/images/"));
    }

    /** Collects the PCM that the AudioTrack is given from now on. */
    private static ByteArrayOutputStream played() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.write(pcm, 0, pcm.length));
        return played;
    }

    /** The stand-in's speech for a text, as the app asks for it. */
    private byte[] speech(String text) throws Exception {
        // Asks for speech the same way the app does: the apiKey header and {"text": ...} as JSON.
        Request request = new Request.Builder().url(ApiEndpoints.ttsUrl).header("apiKey", apiKey)
                .post(RequestBody.create(new JSONObject().fluentPut("text", text).toJSONString(), MediaType.get("application/json")))
                .build();
        return client.newCall(request).execute().body().bytes();
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static void await(CountDownLatch latch) {
        try {
            // Waits at most 20 s and ignores the outcome; an interrupt is passed on to the thread.
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of cutting the sleep short.
            throw new AssertionError(e);
        }
    }

    /** Types and sends a question once the welcome is in, and returns its answered row. */
    private static View ask(MessageActivity activity, String question) {
        // The welcome must be in and no answer pending. The current count is the position the new
        // row will take.
        until(() -> activity.adapter.getItemCount() >= 2 && !activity.busy);
        int position = activity.adapter.getItemCount();
        ((EditText) activity.recorderView.findViewById(R.id.recoder_edite_btn)).setText(question);
        activity.recorderView.findViewById(R.id.recoder_send).performClick();
        until(() -> !activity.busy);
        return row(activity, position);
    }

    private static View row(MessageActivity activity, int position) {
        return row(activity.adapter, activity.recyclerView, position);
    }

    /** The row at position, made and bound by the list's adapter. */
    private static View row(RecyclerView.Adapter adapter, RecyclerView list, int position) {
        // Each call makes and binds a new holder outside the list, so rows are read without
        // scrolling or layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String questionAt(MessageActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.input_question)).getText().toString();
    }
}
