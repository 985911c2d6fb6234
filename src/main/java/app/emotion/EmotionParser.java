/*
 * Splits off an optional leading bracketed label: for "[happy]How are you", ']' is at 6, "happy"
 * is returned and the caller drops 7 characters.
 */
package app.emotion;

/**
 * Reads the emotion tag that leads a recognised question, written "[label]question".
 */
public final class EmotionParser {

    private EmotionParser() {
    }

    /**
     * Returns the label of a leading "[label]" tag, or null when the text has none; callers drop
     * label.length() + 2 characters to get the question.
     */
    public static String parseEmotion(String text) {
        if (text == null || !text.startsWith("[")) {
            return null;
        }
        // Because text starts with '[', a ']' is always at index 1 or later, so "[]x" gives an
        // empty label.
        int end = text.indexOf(']');
        return end > 0 ? text.substring(1, end) : null;
    }
}
