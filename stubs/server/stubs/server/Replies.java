/*
 * Stand-in for what the app's backend and iFlytek compute (stubs/server): plain answers, emotion
 * labels, speech PCM and a voiced-audio measure, each derived from its input. Nothing here
 * understands language; the text only quotes and counts what it was given.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;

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
