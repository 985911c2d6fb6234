package ai.norsatix.assistant.ui.RecyclerView;

import static org.junit.Assert.assertEquals;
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
        RecyclerView list = activity.recyclerView;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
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
}
