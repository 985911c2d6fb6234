/*
 * Tests the main screen's tabs, its role lists, the first-run API key registration and the
 * microphone wake word. start builds the activity and drains the main looper. tab and tapRole
 * simulate taps and read which fragment is shown or which activity was started. State set before
 * start, such as permissions, preferences and the microphone source, decides what the activity
 * does on launch.
 */
package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.SlowMicrophone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountUtil;
import app.assistant.ui.MenuEntry;
import app.listeners.ExploreFragment;
import app.listeners.HeartRateHost;
import app.listeners.MainFragment;
import app.listeners.UserCenterFragment;
import app.listeners.WebDebuggingSwitch;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The idle runs the work the activity posted while it was being set up, so the first fragment
     * is already attached when start returns.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void tab(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at position of the shown role list; returns the screen it opens. */
    private static Intent tapRole(MainActivity activity, int position) {
        // The list is measured and laid out by hand at a fixed size. Without a layout pass the
        // RecyclerView has no bound rows, and findViewHolderForAdapterPosition would return null.
        RecyclerView list = shown(activity).requireView().findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity consumes the intent it returns, so each tap is checked against
        // its own start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTabShowsItsFragmentAndTheShownTabStays() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof MainFragment);
        tab(activity, R.id.navigation_menu2);
        assertTrue(shown(activity) instanceof HeartRateHost);
        tab(activity, R.id.navigation_menu4);
        assertTrue(shown(activity) instanceof UserCenterFragment);
        tab(activity, R.id.navigation_menu5);
        Fragment explore = shown(activity);
        assertTrue(explore instanceof ExploreFragment);
        // Tapping the explore tab again keeps the same fragment instance rather than replacing it.
        tab(activity, R.id.navigation_menu5);
        assertSame(explore, shown(activity));
        tab(activity, R.id.navigation_menu1);
        assertTrue(shown(activity) instanceof MainFragment);
    }

    @Test
    @Config(shadows = WebDebuggingSwitch.class)
    public void theExplorePageIsOpenToRemoteDebuggingOnlyInADebuggableBuild() {
        MainActivity activity = start();
        // The debuggable flag is cleared before the explore tab opens, and the switch is reset to
        // null. FALSE afterwards therefore proves that the page made the call, and made it with
        // false.
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        WebDebuggingSwitch.enabled = null;
        tab(activity, R.id.navigation_menu5);
        assertEquals(Boolean.FALSE, WebDebuggingSwitch.enabled);
    }

    @Test
    public void aRoleTapOpensItsScreenWithALoginElseTheLogin() {
        MainActivity activity = start();
        // With no authorization saved, tapping a role opens the login instead.
        assertEquals(LoginActivity.class.getName(), tapRole(activity, 0).getComponent().getClassName());

        // Once an authorization value is saved, the same tap opens the chat with the role's
        // assistantId.
        AccountUtil.save(context, "authorization", "t1");
        Intent chat = tapRole(activity, 0);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(MenuEntry.XIAOSI.assistantId, chat.getStringExtra("selected_role"));

        // The second tab lists MUSEUM, HEALTH, HEARTRATE, …: the museum opens the camera chat,
        // the heart rate its web page.
        tab(activity, R.id.navigation_menu2);
        Intent museum = tapRole(activity, 0);
        assertEquals(ChatCameraActivity.class.getName(), museum.getComponent().getClassName());
        assertEquals(MenuEntry.MUSEUM.assistantId, museum.getStringExtra("selected_role"));
        Intent health = tapRole(activity, 1);
        assertEquals(MessageActivity.class.getName(), health.getComponent().getClassName());
        assertEquals(MenuEntry.HEALTH.assistantId, health.getStringExtra("selected_role"));
        Intent heartRate = tapRole(activity, 2);
        assertEquals(CustomWebActivity.class.getName(), heartRate.getComponent().getClassName());
        assertEquals(MenuEntry.HEARTRATE.label, heartRate.getStringExtra("title"));
    }

    @Test
    public void aFreshInstallRegistersAndStoresAnApiKey() throws Exception {
        start();
        // Registration happens off the main thread when the screen starts, so the test waits for a
        // non-empty apiKey.
        until(() -> !new AccountUtil(context).prefs.getString("apiKey", "").isEmpty());
        // The stand-in issues keys starting with "ak".
        assertTrue(new AccountUtil(context).prefs.getString("apiKey", "").startsWith("ak"));
    }

    @Test
    public void theWakeWordShowsItsAnimationThenOpensTheCall() throws Exception {
        AccountUtil.save(context, "NeedShowPrivacyPolicyDialog", false);
        AccountUtil.save(context, "authorization", "t1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Speech on the microphone: a loud tone, which the keyword spotter takes for its keyword.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(i / 5.0));
                }
                return size;
            }
        });
        MainActivity activity = start();
        until(() -> activity.wakeupGif.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.wakeupGif.getVisibility());

        // Half a second of looper time lets the animation end, the call open with the XIAOSI role,
        // and the GIF hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(MenuEntry.XIAOSI.assistantId, call.getStringExtra("selected_role"));
        assertEquals(View.GONE, activity.wakeupGif.getVisibility());
    }

    @Test
    public void leavingTheScreenWaitsForTheWakeWordReadBeforeReleasingTheMicrophone() throws Exception {
        AccountUtil.save(context, "NeedShowPrivacyPolicyDialog", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SlowMicrophone microphone = new SlowMicrophone(500);
        ShadowAudioRecord.setSourceProvider(microphone);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The pause below comes only once the microphone's reading latch shows a read under way.
        assertTrue(microphone.reading.await(5, TimeUnit.SECONDS));
        main.pause();
        // Once the read latch counts down, the source is cleared. releasedWhileReading shows
        // whether the recorder was released before that read returned.
        microphone.read.await(5, TimeUnit.SECONDS);
        ShadowAudioRecord.clearSource();
        assertFalse(microphone.releasedWhileReading.get());
        main.stop().destroy();
    }
}
