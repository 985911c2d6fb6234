/*
 * Robolectric tests of the floating-bubble service. The first starts it with a role, session and
 * icon, checks that the bubble window shows that icon, and waits for reply audio after a scripted
 * spoken burst. Closing the bubble must then stop the service and remove its window. The others
 * check that a socket the server never answers ends in a request-failure toast, and that a sticky
 * restart with no intent falls back to a default role and icon. The audio listener and audio
 * source are static, so tearDown removes both.
 */
package ai.norsatix.assistant.service;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.SpokenBurst;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.support.ApiEndpoints;

import floatwindow.FloatWindowHolder;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {
    private final AtomicInteger playedBytes = new AtomicInteger();
    /**
     * Adds up the bytes written to any AudioTrack, so a positive total means some reply audio was
     * played.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> playedBytes.addAndGet(data.length);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(counter);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void theBubbleShowsTheRoleAnswersASpokenBurstAndClosesTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAudioTrack.addAudioDataListener(counter);
        ShadowAudioRecord.setSource(new SpokenBurst(300, 1800));
        Intent start = new Intent(app, FloatWindowService.class).putExtra("roleId", ApiEndpoints.clientId)
                .putExtra("sessionId", "float-1").putExtra("iconUrl", R.mipmap.robot);
        ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class, start).create().startCommand(0, 1);
        FloatWindowHolder bubble = controller.get().floatWindow;
        // The window manager's shadow records added views, which shows whether the bubble is
        // currently attached.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(bubble));
        assertEquals(R.mipmap.robot, shadowOf(bubble.iconView.getDrawable()).getCreatedFromResId());

        // Advances the paused looper clock by 500 ms, then waits in real time for playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        until("the stand-in's PCM reply is played", () -> playedBytes.get() > 0);

        bubble.closeButton.performClick();
        // Closing the bubble asks for the service to stop; destroy is still called by hand to run
        // onDestroy, which detaches the window.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertFalse(windows.getViews().contains(bubble));
    }

    @Test
    public void aSocketTheServerNeverAnswersIsToldAsARequestFailure() throws Exception {
        // Created without a start command, so no bubble or session state is set up before the
        // socket is opened.
        FloatWindowService service = Robolectric.buildService(FloatWindowService.class).create().get();
        // Mode 1 is this service's listener mode, and the callback stores the socket in the
        // service's field.
        SilentServer.connectAndAwaitToast(service, 1, socket -> service.webSocket = socket);
        assertEquals(service.getString(R.string.requestFailureTips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickyRestartWithoutAnIntentShowsXiaosi() {
        ServiceController<FloatWindowService> controller = Robolectric.buildService(FloatWindowService.class).create();
        FloatWindowService service = controller.get();
        // A null intent with START_FLAG_RETRY is what the system delivers when restarting a sticky
        // service.
        service.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 1);
        assertEquals(ApiEndpoints.clientId, service.roleId);
        // With no intent, the role falls back to ApiEndpoints.clientId and the icon to
        // R.mipmap.icon.
        assertEquals(R.mipmap.icon, shadowOf(service.floatWindow.iconView.getDrawable()).getCreatedFromResId());
        controller.destroy();
    }
}
