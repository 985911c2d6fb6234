/*
 * Wraps the app's private preferences file: an instance opens it and keeps one editor. save and
 * getToken each build a fresh instance on every call, so callers never need to hold one.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import app.support.ApiEndpoints;

/**
 * The app's stored settings and account, all in the ApiEndpoints.prefsName file: privacy consent,
 * first-ask flags, TTS switch, location, apiKey, login token ("authorization") and user fields.
 */
public final class AccountUtil {
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public AccountUtil(Context context) {
        this.prefs = context.getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /** Stores a Boolean, Integer, Long, Float or, for anything else, its string form. */
    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = new AccountUtil(context).editor;
        // The chain picks the typed putter so the value can be read back with the matching getter.
        // For example, 5 (an Integer) goes to putInt, while 5.0 (a Double) falls through and is
        // stored as the string "5.0".
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // commit writes before it returns, so a read straight after, even through another
        // instance, sees the new value.
        editor.commit();
    }

    /** The login token, or "" when nobody is logged in. */
    public static String getToken(Context context) {
        return new AccountUtil(context).prefs.getString("authorization", "");
    }
}
