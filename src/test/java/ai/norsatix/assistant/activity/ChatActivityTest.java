package ai.norsatix.assistant.activity;

import static ai.norsatix.assistant.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.voicetools.PcmPlayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /** PCM the AudioTrack was given. */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener playedListener =
            (track, audio, format) -> {
                synchronized (played) {
                    played.write(audio, 0, audio.length);
                }
            };
    private ActivityController<ChatActivity> controller;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            controller.pause().destroy();
        }
    }

    /** A microphone that hears 0.3 s of quiet, then a loud tone for the given time, then quiet. */
    private static void speak(int speechMs) {
        AtomicInteger readBytes = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int at = readBytes.getAndAdd(size) / 32;
                boolean loud = at >= 300 && at < 300 + speechMs;
                for (int i = 0; i < size / 2; i++) {
                    short sample = (short) (loud ? (i % 16 < 8 ? 8000 : -8000) : 0);
                    data[offset + 2 * i] = (byte) sample;
                    data[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Opens a call with an unknown role, which falls back to 小思. */
    private ChatActivity openCall() {
        controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("selected_role", "unknown"));
        ChatActivity activity = controller.setup().get();
        assertEquals("小思", activity.titleView.getText().toString());
        return activity;
    }

    /** The microphone is asked for on resume; once it is granted, listening starts. */
    private static void grantMicrophone(ChatActivity activity) {
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1000, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.recorder.isListening());
    }

    /** Bytes of the stand-in's speech for a text: 160 ms of 16 kHz 16-bit PCM per character. */
    private static int speechBytes(CharSequence text) {
        return text.toString().codePointCount(0, text.length()) * 5120;
    }

    @Test
    public void aSpokenQuestionIsRecognisedAskedAndAnsweredInTheBubbleAndOnTheSpeaker() throws Exception {
        ShadowAudioTrack.addAudioDataListener(playedListener);
        speak(1000);
        ChatActivity activity = openCall();
        // The welcome comes first, text and speech, on a socket that brought no question.
        until(() -> activity.webSocket == null && played.size() == speechBytes(activity.displayTextView.getText()));
        assertEquals("你好，我是小思，有什么可以帮你？", activity.displayTextView.getText().toString());
        grantMicrophone(activity);
        // The recognised speech is the question, and the answer quoting it is shown in a bubble of
        // its own, under the question, and spoken.
        String question = "听到1.0秒语音";
        String welcome = "你好，我是小思，有什么可以帮你？";
        String answer = "收到你的问题「" + question + "」，共8个字。这是替身服务器的回答。";
        until(() -> activity.displayTextView.getText().toString().endsWith("这是替身服务器的回答。"));
        assertEquals(answer, activity.displayTextView.getText().toString());
        until(() -> played.size() == speechBytes(welcome + answer));
        assertEquals(welcome, ((TextView) activity.contentLayout.getChildAt(0)).getText().toString());
        TextView asked = (TextView) activity.contentLayout.getChildAt(1);
        assertEquals(question, asked.getText().toString());
        assertEquals(activity.displayTextView, activity.contentLayout.getChildAt(2));
        assertEquals("感知到您的情感：平静", activity.emotionText.getText().toString());
        assertTrue(activity.recorder.isListening());
    }

    @Test
    public void micOffStopsListeningAndInterruptStopsTheSpeech() throws Exception {
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch interrupted = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> {
            writing.countDown();
            try {
                interrupted.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playedListener.onAudioDataWritten(track, audio, format);
        });
        speak(0);
        ChatActivity activity = openCall();
        // The whole welcome has come in, and its speech is being written.
        until(() -> activity.webSocket == null && writing.getCount() == 0);
        assertEquals(View.VISIBLE, activity.sayingLayout.getVisibility());

        grantMicrophone(activity);
        activity.micButton.performClick();
        assertFalse(activity.recorder.isListening());
        assertEquals(R.mipmap.n, shadowOf(activity.micButton.getDrawable()).getCreatedFromResId());

        activity.interruptLayout.performClick();
        interrupted.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.sayingLayout.getVisibility());
        assertTrue(played.size() < speechBytes(activity.displayTextView.getText()));
        // With the mic off, the interrupt does not start listening again.
        assertFalse(activity.recorder.isListening());
    }

    @Test
    public void hangingUpEndsThePlayersLoop() {
        Set<Thread> others = playbackLoops();
        openCall();
        until(() -> !others.containsAll(playbackLoops()));
        Set<Thread> ours = playbackLoops();
        ours.removeAll(others);
        controller.pause().destroy();
        controller = null;
        until(() -> Collections.disjoint(playbackLoops(), ours));
    }

    /** The threads in a PcmPlayer's playback loop. */
    private static Set<Thread> playbackLoops() {
        Set<Thread> loops = new HashSet<>();
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(PcmPlayer.class.getName()) && frame.getMethodName().equals("runPlaybackLoop")) {
                    loops.add(thread);
                }
            }
        });
        return loops;
    }
}
