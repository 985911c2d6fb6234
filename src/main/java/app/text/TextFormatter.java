/*
 * Holds a static helper that concatenates two strings for callers building names.
 */
package app.text;

/**
 * String helpers shared by the launcher-icon switch and the role catalogue.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    /**
     * Returns a followed by b, e.g. join("pkg", ".activity.SplashActivity").
     */
    public static String join(String a, String b) {
        // No separator is inserted, and a null part becomes the text "null".
        return a + b;
    }
}
