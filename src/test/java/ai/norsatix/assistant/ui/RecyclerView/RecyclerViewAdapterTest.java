package ai.norsatix.assistant.ui.RecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.CustomWebActivity;
import ai.norsatix.assistant.activity.MessageActivity;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

import io.noties.markwon.core.spans.StrongEmphasisSpan;
import com.alibaba.fastjson.JSONObject;

import app.ui.adapter.ImageListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat list's rows as a history turn from the server draws them. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewAdapterTest {
    private final MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();

    /** The row of one history turn with this answer and these resources, made and bound. */
    private View turn(String answer, JSONObject... resources) {
        JSONObject turn = new JSONObject().fluentPut("question", "问").fluentPut("inputType", "text")
                .fluentPut("answer", answer).fluentPut("outputType", "text")
                .fluentPut("resources", new JSONArray(java.util.Arrays.asList((Object[]) resources)));
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        adapter.addItems(DialogContext.parseDialogContexts(new JSONArray(java.util.List.of(turn)).toJSONString()));
        return row(adapter, 0);
    }

    /** The row at position, made and bound by the adapter. */
    private View row(RecyclerViewAdapter adapter, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** History turns, each given as question, input type, answer, output type and attachment. */
    private static List<DialogContext> turns(String... fields) {
        JSONArray turns = new JSONArray();
        for (int i = 0; i < fields.length; i += 5) {
            turns.add(new JSONObject().fluentPut("question", fields[i]).fluentPut("inputType", fields[i + 1])
                    .fluentPut("answer", fields[i + 2]).fluentPut("outputType", fields[i + 3]).fluentPut("attachment", fields[i + 4]));
        }
        return DialogContext.parseDialogContexts(turns.toJSONString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aMarkdownAnswerShowsItsCitationAsAClickableNumber() {
        String page = "http://127.0.0.1/page.html";
        View row = turn("**要点**见[[1]]", new JSONObject().fluentPut("resourceType", "web")
                .fluentPut("title", "网页").fluentPut("url", page));
        TextView answer = row.findViewById(R.id.output_answer);
        Spanned text = (Spanned) answer.getText();
        assertEquals("要点见[1]", text.toString());
        assertEquals(1, text.getSpans(0, 2, StrongEmphasisSpan.class).length);
        ClickableSpan[] citation = text.getSpans(3, 6, ClickableSpan.class);
        assertEquals(1, citation.length);
        citation[0].onClick(answer);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("url"));
    }

    @Test
    public void aWeatherResourceShowsItsCard() {
        JSONObject body = new JSONObject().fluentPut("now", new JSONObject().fluentPut("weather", "多云")
                .fluentPut("wind_direction", "东风").fluentPut("wind_power", "3级").fluentPut("temperature", "18")
                .fluentPut("aqiDetail", new JSONObject().fluentPut("area", "杭州").fluentPut("quality", "良")));
        for (int day = 1; day <= 3; day++) {
            body.put("f" + day, new JSONObject().fluentPut("day", "2025010" + day).fluentPut("weekday", day)
                    .fluentPut("day_weather", "晴").fluentPut("day_wind_direction", "北风").fluentPut("day_wind_power", "2级")
                    .fluentPut("day_air_temperature", String.valueOf(20 + day)).fluentPut("night_air_temperature", String.valueOf(10 + day)));
        }
        String card = new JSONObject().fluentPut("showapi_res_body", body).toJSONString();
        View row = turn("天气如下", new JSONObject().fluentPut("resourceType", "weather").fluentPut("card", card));
        assertEquals(View.VISIBLE, row.findViewById(R.id.output_weather_layout).getVisibility());
        assertEquals("杭州", ((TextView) row.findViewById(R.id.area)).getText().toString());
        assertEquals("18°", ((TextView) row.findViewById(R.id.temperature)).getText().toString());
        assertEquals("11° ~ 21°", ((TextView) row.findViewById(R.id.temperature_range)).getText().toString());
        RecyclerView days = row.findViewById(R.id.horizontalRecyclerView);
        assertEquals(3, days.getAdapter().getItemCount());
    }

    @Test
    public void aBatchOfHistoryIsAnnouncedAsOneRangeAndTheFormerLastRowIsRedrawn() {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        adapter.addItems(turns("一", "text", "答一", "text", null));
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                events.add("changed " + start + "+" + count);
            }
        });
        adapter.addItems(turns("二", "text", "答二", "text", null, "三", "text", "答三", "text", null));
        assertEquals(List.of("inserted 1+2", "changed 0+1"), events);
    }

    @Test
    public void theTopHintGoesWhenHiddenOrCleared() {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        adapter.setShowTopHint(true);
        adapter.setShowTopHint(false);
        assertEquals(0, adapter.getItemCount());
        // After a clear the first dialog row is drawn as a dialog row, not as the hint.
        adapter.setShowTopHint(true);
        adapter.clear();
        adapter.addItems(turns("问", "text", "答", "text", null));
        assertEquals("问", text(row(adapter, 0), R.id.input_question));
    }

    @Test
    public void olderHistoryGoesBelowTheHintAndTheStreamingAnswerKeepsItsRow() {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        adapter.setShowTopHint(true);
        DialogContext asked = new DialogContext();
        asked.setQuestion("新问题");
        asked.setInputType("text");
        adapter.appendStreamText(asked);
        adapter.insertItemsAtTop(turns("旧问题", "text", "旧答案", "text", null));
        DialogContext chunk = new DialogContext();
        chunk.setAnswer("新答案");
        chunk.setOutputType("text");
        adapter.appendStreamText(chunk);
        assertEquals("旧问题", text(row(adapter, 1), R.id.input_question));
        assertEquals("旧答案", text(row(adapter, 1), R.id.output_answer));
        assertEquals("新答案", text(row(adapter, 2), R.id.output_answer));
    }

    @Test
    public void eachRowKeepsItsOwnInputImages() {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        adapter.addItems(turns("这是什么", "image", "猫", "text", "http://127.0.0.1/a.png",
                "那这个呢", "image", "狗", "text", "http://127.0.0.1/b.png"));
        View older = row(adapter, 0);
        row(adapter, 1);
        RecyclerView images = older.findViewById(R.id.rv_input_images);
        assertEquals(List.of("http://127.0.0.1/a.png"), ((ImageListAdapter) images.getAdapter()).imageUrls);
    }

    @Test
    public void aRowReboundToAnotherTurnShowsWhatThatTurnShows() {
        // From a text-and-image answer to a text answer: the answer text shows again.
        View answer = rebound(turns("附近", "text", "图文答案", "text/image", null, "再问", "text", "文字答案", "text", null));
        assertEquals(View.VISIBLE, answer.findViewById(R.id.output_answer).getVisibility());
        // From the welcome (no question) to an image question: the question shows again.
        View question = rebound(turns("", "text", "你好", "text", null, "这是什么", "image", "猫", "text", "http://127.0.0.1/a.png"));
        assertEquals(View.VISIBLE, question.findViewById(R.id.input_question).getVisibility());
    }

    /** One row bound to the first of two turns, then recycled for the second. */
    private View rebound(List<DialogContext> twoTurns) {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        adapter.addItems(twoTurns);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.recyclerView, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        return holder.itemView;
    }

    @Test
    public void aDateWithANonDigitIsNotValid() {
        ValueValidator date = new ValueValidator(10);
        assertTrue(date.test("2025-01-15"));
        assertFalse(date.test("abcd-01-15"));
        assertFalse(date.test("2025-/1-/5"));
    }

    @Test
    public void aRainRangeShowsTheIconOfItsHeavierRain() {
        assertEquals(R.drawable.weather_zhongyu, WeatherHorizontalAdapter.getWeatherIcon("小雨到中雨"));
    }
}
