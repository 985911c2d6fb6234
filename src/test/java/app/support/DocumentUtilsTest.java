/*
 * Exercises document handling under Robolectric against the server ApiEndpoints points at. An
 * uploaded PDF becomes a chat attachment, and clicking it downloads the file and starts a view
 * intent. A missing file fails its download without leaving a file, and a picked content uri is
 * copied into the cache with its stream closed. A helper turns callback-style HttpUtil calls into
 * blocking ones, and FileProvider's static cache is cleared around every test.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.activity.MessageActivity;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.net.HttpUtil;

import app.account.AccountUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J12: a document link is downloaded from the backend and handed to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentUtilsTest {

    /** The body of one asynchronous call's reply. */
    private static String reply(Consumer<Callback> call) throws Exception {
        // The callback may run on another thread, so a future carries either the body or the
        // failure back to the test thread.
        CompletableFuture<String> body = new CompletableFuture<>();
        call.accept(new Callback() {
            public void onFailure(Call c, IOException e) { body.completeExceptionally(e); }
            public void onResponse(Call c, Response response) throws IOException {
                body.complete(response.body().string());
            }
        });
        // A failure comes back wrapped in ExecutionException, and a server that never answers ends
        // in TimeoutException after ten seconds instead of hanging the run.
        return body.get(10, TimeUnit.SECONDS);
    }

    /**
     * FileProvider keeps the roots it parsed for an authority in a static cache for the whole JVM,
     * while Robolectric gives every test new file directories: roots cached by an earlier test
     * (e.g. a camera photo) would refuse this test's files, and ours would refuse a later test's.
     */
    @Before
    @After
    public void forgetFileProviderRoots() {
        // The field is FileProvider's private cache, reached by reflection; clearing it under its
        // own lock keeps a concurrent lookup from seeing it half cleared.
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        synchronized (roots) {
            roots.clear();
        }
    }

    @Test
    public void aDocumentLinkIsDownloadedAndOpenedInAViewer() throws Exception {
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The file is plain text behind a PDF header, written into the activity's cache directory
        // and compared byte for byte at the end.
        File pdf = new File(chat.getCacheDir(), "report.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.ISO_8859_1));
        HttpUtil.getInstance();
        // Registering with an empty JSON object gets an apiKey from the server's data object, and
        // it is stored through AccountUtil before the upload is made.
        String apiKey = JSON.parseObject(reply(cb -> HttpUtil.postJsonAsync(ApiEndpoints.registryUrl, new JSONObject(), cb)))
                .getJSONObject("data").getString("apiKey");
        AccountUtil.save(chat, "apiKey", apiKey);
        String url = JSON.parseObject(reply(cb -> HttpUtil.uploadFile(chat, pdf, cb))).getJSONObject("data").getString("url");
        // One dialog entry with input type text/file and the uploaded url as its attachment, so
        // position 0 is a row with a file_name view to click.
        chat.adapter.addItems(DialogContext.parseDialogContexts("[{\"question\":\"总结\",\"inputType\":\"text/file\",\"attachment\":\"" + url + "\",\"outputType\":\"text\",\"answer\":\"好\"}]"));
        // Idling the main looper lets the RecyclerView lay out the new item; before that,
        // findViewByPosition(0) has no view to return.
        shadowOf(Looper.getMainLooper()).idle();
        chat.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.file_name).performClick();
        Intent viewer = null;
        // The download completes asynchronously, so this polls up to 50 times at 100 ms, about
        // five seconds, idling the looper each time so posted work can start the viewer.
        for (int i = 0; i < 50 && viewer == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(chat).getNextStartedActivity();
        }
        // If nothing started within the loop, viewer is still null and this line throws
        // NullPointerException.
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The read-grant flag lets an outside viewer open the content uri it is handed.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver shows the uri resolves to the downloaded copy
        // holding the original bytes.
        byte[] opened = chat.getContentResolver().openInputStream(viewer.getData()).readAllBytes();
        assertEquals("%PDF-1.4 report", new String(opened, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aMissingDocumentFailsItsDownloadAndLeavesNoFile() {
        Context context = RuntimeEnvironment.getApplication();
        // The target sits in the external files pdf directory; since the download fails, the file
        // must not exist afterwards, whether it was deleted or never created.
        File pdf = new File(context.getExternalFilesDir("pdf"), "gone.pdf");
        // The stand-in answers 404 with a JSON body for a file it does not hold.
        assertThrows(IOException.class, () -> HttpUtil.downloadToFile(context, ApiEndpoints.server + "/files/none/gone.pdf", pdf));
        assertFalse(pdf.exists());
    }

    @Test
    public void aPickedImageIsCopiedToTheCacheAndItsStreamClosed() throws Exception {
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class).setup().get();
        AtomicBoolean closed = new AtomicBoolean();
        Uri picked = Uri.parse("content://media/external/images/media/photo.jpg");
        // Overriding close records the call, which is how the test sees that copyToCache releases
        // the picked stream.
        shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("jpeg".getBytes(StandardCharsets.ISO_8859_1)) {
            @Override
            public void close() {
                closed.set(true);
            }
        });
        // The copy's bytes must match the four registered ones exactly.
        File copy = DocumentUtils.copyToCache(chat, picked);
        assertEquals("jpeg", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.ISO_8859_1));
        assertTrue(closed.get());
    }
}
