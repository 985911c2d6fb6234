package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.AccountUtil;
import app.support.ApiEndpoints;
import app.support.DocumentUtils;
import app.support.LoginSmsCallback;
import app.ui.adapter.ImageGridAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** Text chat (J6): history, pull for older pages, asking by text and the streamed answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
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
        apiKey = JSON.parseObject(post(ApiEndpoints.registryUrl, new JSONObject())).getJSONObject("data").getString("apiKey");
        AccountUtil.save(context, "apiKey", apiKey);
    }

    /** The location singleton keeps the app that started it: the next test's screen starts its own. */
    @After
    public void tearDown() {
        LoginSmsCallback.instance = null;
    }

    /** POSTs JSON to the stand-in and returns the reply's text. */
    private String post(String url, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(body.toJSONString(), MediaType.get("application/json")));
        if (apiKey != null) {
            request.header("apiKey", apiKey);
        }
        return client.newCall(request.build()).execute().body().string();
    }

    @Test
    public void historyFillsTheListAndAPullLoadsTheOlderPage() throws Exception {
        String sessionId = DocumentUtils.getUniqueId(context);
        for (int i = 1; i <= 12; i++) {
            post(ApiEndpoints.appAskUrl, new JSONObject().fluentPut("question", "问题" + i)
                    .fluentPut("sessionId", sessionId).fluentPut("roleId", "r"));
        }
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
        String page = ApiEndpoints.server + "/static/a.html";
        input.setText("这一页讲什么 " + page);
        activity.recorderView.findViewById(R.id.recoder_send).performClick();
        // A second question while the first is answered is refused.
        input.setText("第二个问题");
        activity.recorderView.findViewById(R.id.recoder_send).performClick();
        assertEquals(activity.getString(R.string.isGeneratingTips), ShadowToast.getTextOfLatestToast());

        until(() -> !activity.busy);
        assertEquals(3, activity.adapter.getItemCount());
        View row = row(activity, 2);
        assertEquals("这一页讲什么 " + page, ((TextView) row.findViewById(R.id.input_question)).getText().toString());
        String answer = ((TextView) row.findViewById(R.id.output_answer)).getText().toString();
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

        AccountUtil.save(context, "authorization", "");
        String answer = ((TextView) ask(activity, "现在呢").findViewById(R.id.output_answer)).getText().toString();
        assertTrue(answer, answer.startsWith("收到你的问题"));
    }

    @Test
    public void theTtsButtonPlaysTheAnswersSpeechFromTheServer() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, pcm, format) -> played.write(pcm, 0, pcm.length));
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        until(() -> activity.adapter.getItemCount() == 2);
        View welcome = row(activity, 1);
        String text = ((TextView) welcome.findViewById(R.id.output_answer)).getText().toString();
        welcome.findViewById(R.id.btn_tts).performClick();
        // The stand-in speaks 160 ms of 16 kHz 16-bit PCM per character.
        int expected = text.codePointCount(0, text.length()) * 2560 * 2;
        until(() -> played.size() >= expected);
        assertEquals(expected, played.size());
    }

    @Test
    public void aWeatherQuestionShowsThePlacesCardWithTheTemperatureRange() {
        View row = ask(Robolectric.buildActivity(MessageActivity.class).setup().get(), "北京今天天气怎么样");
        assertEquals(View.VISIBLE, row.findViewById(R.id.output_weather_layout).getVisibility());
        assertEquals("北京", ((TextView) row.findViewById(R.id.area)).getText().toString());
        String range = ((TextView) row.findViewById(R.id.temperature_range)).getText().toString();
        assertTrue(range, range.matches("-?\\d+° ~ -?\\d+°"));
        String answer = ((TextView) row.findViewById(R.id.output_answer)).getText().toString();
        assertTrue(answer, answer.startsWith("北京今天") && answer.contains(range.replace(" ~ ", "到")));
    }

    @Test
    public void aNearbyQuestionStartsTheLocationUpdatesAndWithTheLocationShowsThePlacesPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        String answer = ((TextView) ask(activity, "附近有什么好吃的").findViewById(R.id.output_answer)).getText().toString();
        assertTrue(answer, answer.contains("位置"));
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(116.4);
        here.setLatitude(39.9);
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
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertFalse(LoginSmsCallback.instance.context instanceof Activity);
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

    /** Types and sends a question once the welcome is in, and returns its answered row. */
    private static View ask(MessageActivity activity, String question) {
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
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String questionAt(MessageActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.input_question)).getText().toString();
    }
}
