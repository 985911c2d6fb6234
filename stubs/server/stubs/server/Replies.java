/*
 * Stand-in for what the app's backend and iFlytek compute (stubs/server): plain answers, weather
 * cards, emotion labels, speech PCM and a voiced-audio measure, each derived from its input.
 * Nothing here understands language; the text only quotes and counts what it was given, and the
 * weather is a number game on the place and the date.
 */
package stubs.server;

import static stubs.server.StubServer.obj;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns requests into the stand-in's answers, emotions and sounds. */
final class Replies {
    /** Sample rate of every PCM stream: 16 kHz mono, signed 16-bit little-endian. */
    static final int RATE = 16000;
    /** Speech time given to each character of a text. */
    static final int MS_PER_CHAR = 160;

    /** Emotion labels the app shows, each followed by the words that pick it, in checking order. */
    private static final String[][] EMOTIONS = {
            {"开心", "开心", "高兴", "快乐", "哈哈", "太好了", "喜欢"},
            {"悲伤", "难过", "伤心", "悲伤", "哭", "失望"},
            {"愤怒", "生气", "愤怒", "气死", "可恶"},
            {"恐惧", "害怕", "恐惧", "担心"},
            {"厌恶", "讨厌", "恶心", "厌恶"},
            {"惊讶", "惊讶", "居然", "竟然", "天哪"}};
    /** A place named before "天气", past the time words around it: "北京今天天气怎么样" gives 北京. */
    private static final Pattern WEATHER_PLACE =
            Pattern.compile("(?:今天|明天|现在)?(?!今天|明天|现在)(\\p{IsHan}{2,}?)(?:今天|明天|现在|的)*天气");
    private static final String[] WEATHERS = {"晴", "多云", "阴", "小雨", "中雨", "雷阵雨", "小雪", "雾"};
    private static final String[] WINDS = {"东风", "南风", "西风", "北风", "东北风", "东南风", "西南风", "西北风"};
    private static final String[] QUALITIES = {"优", "良", "中", "轻"};

    private Replies() {
    }

    /** The welcome of a role: it names the role. */
    static String welcome(String roleName) {
        return "你好，我是" + roleName + "，有什么可以帮你？";
    }

    /**
     * The answer to a question: it quotes the question, counts its characters and lists the
     * attachments (described by the caller), then names the rule when one was asked for.
     */
    static String answer(String question, List<String> attachments, String rule) {
        StringBuilder answer = new StringBuilder("收到你的问题「").append(question).append("」，共")
                .append(question.codePointCount(0, question.length())).append("个字。");
        for (int i = 0; i < attachments.size(); i++) {
            answer.append("附件").append(i + 1).append("：").append(attachments.get(i)).append("。");
        }
        if (rule != null && !rule.isEmpty()) {
            answer.append("按规则").append(rule).append("处理。");
        }
        return answer.append("这是替身服务器的回答。").toString();
    }

    /** The place whose weather the question asks for, or null when it asks for none. */
    static String weatherPlace(String question) {
        Matcher place = WEATHER_PLACE.matcher(question);
        return place.find() ? place.group(1) : null;
    }

    /** True for a question about what is nearby (附近, 周边). */
    static boolean nearby(String question) {
        return question.contains("附近") || question.contains("周边");
    }

    /** True for a location "longitude,latitude" that carries both numbers (the app sends "," without one). */
    static boolean located(String location) {
        return location != null && location.matches("-?[\\d.]+,-?[\\d.]+");
    }

    /**
     * A weather card as the app reads it, {showapi_res_body: {now, f1 … f7}}: each day's weather,
     * wind and night-to-day temperatures come from the place and that day's date.
     */
    static JSONObject weatherCard(String place, LocalDate today) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i);
            int seed = (place + date).hashCode() & 0x7fffffff;
            int night = seed % 25 - 5;
            body.put("f" + (i + 1), obj("day", date.toString().replace("-", ""),
                    "weekday", String.valueOf(date.getDayOfWeek().getValue()),
                    "day_weather", WEATHERS[seed % WEATHERS.length], "day_wind_direction", WINDS[seed % WINDS.length],
                    "day_wind_power", (1 + seed % 5) + "级", "day_air_temperature", String.valueOf(night + 4 + seed % 9),
                    "night_air_temperature", String.valueOf(night)));
        }
        JSONObject first = body.getJSONObject("f1");
        body.put("now", obj("aqiDetail", obj("area", place, "quality", QUALITIES[(place + today).hashCode() & 3]),
                "weather", first.getString("day_weather"), "wind_direction", first.getString("day_wind_direction"),
                "wind_power", first.getString("day_wind_power"), "temperature", first.getString("day_air_temperature")));
        return obj("showapi_res_body", body);
    }

    /** The text of a weather card: the place, today's weather, temperature range and wind. */
    static String forecast(JSONObject card) {
        JSONObject body = card.getJSONObject("showapi_res_body");
        JSONObject today = body.getJSONObject("f1");
        return body.getJSONObject("now").getJSONObject("aqiDetail").getString("area") + "今天"
                + today.getString("day_weather") + "，" + today.getString("night_air_temperature") + "°到"
                + today.getString("day_air_temperature") + "°，" + today.getString("day_wind_direction")
                + today.getString("day_wind_power") + "。";
    }

    /** Splits a text after each Chinese clause mark, the way an answer streams in. */
    static List<String> chunks(String text) {
        List<String> chunks = new ArrayList<>();
        for (String chunk : text.split("(?<=[，。：；！？])")) {
            if (!chunk.isEmpty()) {
                chunks.add(chunk);
            }
        }
        return chunks;
    }

    /** The first label one of whose words occurs in the text, else the neutral "中立". */
    static String emotion(String text) {
        for (String[] emotion : EMOTIONS) {
            for (int i = 1; i < emotion.length; i++) {
                if (text != null && text.contains(emotion[i])) {
                    return emotion[0];
                }
            }
        }
        return "中立";
    }

    /**
     * Speech for a text: MS_PER_CHAR of PCM per character, a tone whose pitch follows the
     * character for letters, digits and ideographs, silence for the rest.
     */
    static byte[] pcm(String text) {
        int[] chars = text.codePoints().toArray();
        int perChar = RATE * MS_PER_CHAR / 1000;
        int fade = RATE / 100;
        byte[] pcm = new byte[chars.length * perChar * 2];
        for (int c = 0; c < chars.length; c++) {
            if (!Character.isLetterOrDigit(chars[c])) {
                continue;
            }
            double hertz = 180 + chars[c] % 220;
            for (int i = 0; i < perChar; i++) {
                double envelope = Math.min(1.0, Math.min(i, perChar - 1 - i) / (double) fade);
                int sample = (int) (8000 * envelope * Math.sin(2 * Math.PI * hertz * i / RATE));
                int at = (c * perChar + i) * 2;
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
        }
        return pcm;
    }

    /**
     * Samples of voiced audio in PCM: 20 ms windows whose RMS level reaches 500 (about -36 dBFS)
     * count as voiced.
     */
    static int voicedSamples(byte[] pcm) {
        int samples = pcm.length / 2;
        int window = RATE / 50;
        int voiced = 0;
        for (int start = 0; start < samples; start += window) {
            int n = Math.min(window, samples - start);
            double sum = 0;
            for (int i = start; i < start + n; i++) {
                int sample = (pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8);
                sum += (double) sample * sample;
            }
            if (Math.sqrt(sum / n) >= 500) {
                voiced += n;
            }
        }
        return voiced;
    }
}
