/*
 * Gives every screen the font scale saved on the settings page and a callback-first registration
 * helper. The scale is applied in attachBaseContext, before any view exists.
 */
package base;

import android.content.Context;
import android.content.res.Configuration;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.appcompat.app.AppCompatActivity;

import app.prefs.PrefsUtil;

/**
 * Base of the app's screens: an AppCompatActivity with the callback-first form of
 * registerForActivityResult that the screens use, and the font size stored on the settings page.
 */
public class BaseActivity extends AppCompatActivity {

    /** A stored font size scales the screen's text: fontScale is it over 16, the page's default. */
    @Override
    protected void attachBaseContext(Context base) {
        // A stored value of zero or less means none was chosen, and the system font scale stays.
        int fontSize = PrefsUtil.getFontSize(base);
        if (fontSize > 0) {
            // The configuration is copied so the shared resources' configuration is left
            // untouched.
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            // The float divisor avoids integer division: a stored 20 gives 1.25, while 20 / 16
            // would give 1.
            configuration.fontScale = fontSize / 16f;
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    /** Registers an activity-result callback; the same as registerForActivityResult(contract, callback). */
    public final <I, O> ActivityResultLauncher<I> registerForResult(ActivityResultCallback<O> callback, ActivityResultContract<I, O> contract) {
        // Only reorders the arguments; like registerForActivityResult it throws
        // IllegalStateException if called once the activity is STARTED, so register during
        // construction or onCreate.
        return registerForActivityResult(contract, callback);
    }
}
