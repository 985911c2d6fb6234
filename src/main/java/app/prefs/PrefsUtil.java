/*
 * Reads and writes the font-size setting in AccountUtil's preferences file.
 */
package app.prefs;

import android.content.Context;

import app.account.AccountUtil;

/** The user's display settings, kept with the app's other settings. */
public final class PrefsUtil {
    private PrefsUtil() {
    }

    /** Stores the font size chosen on the settings page (key "fontSize"); it applies from the next start. */
    public static void setFontSize(Context context, int fontSize) {
        AccountUtil.save(context, "fontSize", fontSize);
    }

    /** The stored font size, or 0 when none is stored. */
    public static int getFontSize(Context context) {
        // save stores an int through putInt, so getInt reads it back; if the key held another
        // type, getInt would throw.
        return new AccountUtil(context).prefs.getInt("fontSize", 0);
    }
}
