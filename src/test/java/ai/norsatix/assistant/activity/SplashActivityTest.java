/*
 * Robolectric tests of the splash screen. One test checks that the stored icon choice decides
 * which loading image is shown. The other advances the looper clock to show that the main screen
 * opens only after a fixed delay and that the splash then finishes.
 */
package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;


import app.support.ApiEndpoints;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private int shownImage(int selectedIcon) {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the activity's onCreate
        // reads it; returns the resource id the displayed drawable was created from.
        context.getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE).edit().putInt("selected_icon", selectedIcon).commit();
        SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
        ImageView image = activity.findViewById(R.id.loadimg);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheImageOfTheSelectedIcon() {
        // Choice 1 gives loading_m and 0 gives loading; no other values are checked.
        assertEquals(R.mipmap.loading_m, shownImage(1));
        assertEquals(R.mipmap.loading, shownImage(0));
    }

    @Test
    public void opensTheMainScreenAfterTheSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        // Nothing may start by 1400 ms, but something must by 1500 ms, which pins the splash delay
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes after starting the main screen, so it is not left behind in the back
        // stack.
        assertEquals(true, activity.isFinishing());
    }
}
