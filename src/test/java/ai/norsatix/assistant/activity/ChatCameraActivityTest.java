/*
 * Runs the camera chat screen against StubServer with a silent microphone and granted camera and
 * mic permissions. setUp registers with the server for an apiKey and stores it before the activity
 * is built, so the screen's requests carry a key. Each test then works on the same resumed
 * activity. tearDown stops and destroys it before clearing the microphone source, which ends the
 * recorder loop first.
 */
package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import app.account.AccountUtil;
import app.support.ApiEndpoints;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatCameraActivityTest {
    private ActivityController<ChatCameraActivity> controller;
    private ChatCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before the activity is built, so it is not left waiting on
        // a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AccountUtil.save(app, "NeedShowPrivacyPolicyDialog", false);
        // The registry call is a synchronous POST with an empty body. data.apiKey from its JSON
        // reply is saved before the activity reads it, and try-with-resources closes the response.
        Request registry = new Request.Builder().url(ApiEndpoints.registryUrl).post(RequestBody.create(new byte[0])).build();
        try (Response reply = new OkHttpClient().newCall(registry).execute()) {
            AccountUtil.save(app, "apiKey", JSON.parseObject(reply.body().string()).getJSONObject("data").getString("apiKey"));
        }
        // A quiet room: the microphone hears silence.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // setup takes the activity through create, start and resume, and the idle then runs
        // whatever those steps posted.
        controller = Robolectric.buildActivity(ChatCameraActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Pausing stops the recorder's loop, which would otherwise keep reading the microphone
        // of the tests that follow.
        if (controller != null) {
            // This is skipped when a test has already destroyed the activity and set controller to
            // null.
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void introduceUploadsTheFrameAndTheAnswerAboutItFillsABubble() throws Exception {
        // The first press takes the photo and starts the upload. The second press only produces
        // the toast checked below.
        activity.findViewById(R.id.btn_introduce).performClick();
        // A second press within 3 s takes no photo.
        activity.findViewById(R.id.btn_introduce).performClick();
        assertEquals("正在准备介绍，请稍后", ShadowToast.getTextOfLatestToast());
        String answer = "";
        // This polls for about 10 s in 10 ms steps, running the main looper each time.
        // assistantBubble stays null until the answer starts to arrive.
        for (int i = 0; i < 1000 && !answer.contains("这是替身服务器的回答"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            answer = activity.assistantBubble == null ? "" : activity.assistantBubble.getText().toString();
        }
        // The photo's URL must point under StubServer's /files/, which shows the frame was
        // uploaded before it was asked about.
        assertTrue(activity.photoUrl, activity.photoUrl.startsWith(StubServer.shared().url() + "/files/"));
        assertTrue(answer, answer.contains("简单介绍一下"));
        assertTrue(answer, answer.contains("附件1：《camera_"));
        assertTrue(answer, answer.contains("按规则imageToDesc2处理"));
        // One photo, one question, one answer.
        assertEquals(1, activity.binding.messageContent.getChildCount());
    }

    @Test
    public void thePhotoButtonSavesAJpegToTheMediaStore() {
        // Robolectric's content resolver returns id 1 for the first insert, so registering a
        // stream on that Uri captures the bytes the app writes.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(saved, image);
        activity.findViewById(R.id.btn_save_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("image/jpeg", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The bytes are read little-endian, so 0xD8FF means the file starts with 0xFF 0xD8, the
        // JPEG start-of-image marker.
        assertEquals(0xD8FF, (image.toByteArray()[1] & 0xFF) << 8 | (image.toByteArray()[0] & 0xFF));
        assertEquals("图片已保存至: " + saved, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingGivesTheDeviceItsAudioModeBack() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Building the screen switches the device to communication mode. Destroying it must
        // restore normal mode and turn the speakerphone off.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        controller.pause().stop().destroy();
        // Clearing the controller keeps tearDown from stopping and destroying the activity a
        // second time.
        controller = null;
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }
}
