package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.account.AccountUtil;
import app.support.ApiEndpoints;
import app.support.DocumentUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text chat (J6): history, pull for older pages, asking by text and the streamed answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final OkHttpClient client = new OkHttpClient();
    private Context context;
    private String apiKey;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        apiKey = post(ApiEndpoints.registryUrl, new JSONObject()).getJSONObject("data").getString("apiKey");
        AccountUtil.save(context, "apiKey", apiKey);
    }

    private JSONObject post(String url, JSONObject body) throws Exception {
        Request.Builder request = new Request.Builder().url(url)
                .post(RequestBody.create(body.toJSONString(), MediaType.get("application/json")));
        if (apiKey != null) {
            request.header("apiKey", apiKey);
        }
        String reply = client.newCall(request.build()).execute().body().string();
        return reply.startsWith("{") ? JSON.parseObject(reply) : null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        await(() -> activity.adapter.getItemCount() == 11);
        assertEquals(11, activity.adapter.getItemCount());
        assertEquals("问题3", questionAt(activity, 0));
        assertEquals("问题12", questionAt(activity, 9));
        assertTrue(answerAt(activity, 10).contains("小思"));

        // The pull: the layout hands the gesture to the listener the screen registered.
        Field registered = SwipeRefreshLayout.class.getDeclaredField("mListener");
        registered.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) registered.get(activity.swipeRefresh)).onRefresh();
        await(() -> activity.adapter.getItemCount() == 13);
        assertEquals("问题1", questionAt(activity, 0));
        assertEquals("问题2", questionAt(activity, 1));
    }

    private static View row(MessageActivity activity, int position) {
        RecyclerView.Adapter adapter = activity.adapter;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String questionAt(MessageActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.input_question)).getText().toString();
    }

    private static String answerAt(MessageActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.output_answer)).getText().toString();
    }
}
