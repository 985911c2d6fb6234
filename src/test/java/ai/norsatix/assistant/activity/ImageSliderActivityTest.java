/*
 * Checks that tapping an image in a chat answer opens the slider on that image with only that
 * answer's images, and that the slider saves it to the gallery. The image URLs are files on the
 * app's own server, found from privacyUrl. The saved bytes are captured through a stream
 * registered on the gallery Uri the resolver assigns.
 */
package ai.norsatix.assistant.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.norsatix.assistant.R;
import ai.norsatix.assistant.ui.RecyclerView.DialogContext;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.support.ApiEndpoints;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: an answer's image opens the slider at its position, and the slider saves that image. */
@RunWith(RobolectricTestRunner.class)
public class ImageSliderActivityTest {

    /** A history entry whose answer is the given images. */
    private static String imageAnswer(String... urls) {
        // This builds a history entry whose answer is itself a JSON string,
        // {"content":[{"localUrl":…},…]}, escaped inside the outer JSON. The comma is added only
        // when content already holds an entry.
        StringBuilder content = new StringBuilder();
        for (String url : urls) {
            content.append(content.length() == 0 ? "" : ",").append("{\\\"localUrl\\\":\\\"").append(url).append("\\\"}");
        }
        return "{\"question\":\"画图\",\"inputType\":\"text\",\"outputType\":\"image\",\"answer\":\"{\\\"content\\\":[" + content + "]}\"}";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAtTheTappedImageOfItsAnswerAndSavesIt() throws Exception {
        // Stripping the privacy page's path leaves the server's base URL, so both GIFs are fetched
        // from the same server.
        String server = ApiEndpoints.privacyUrl.replace("/static/privacy.html", "");
        String first = server + "/static/loading.gif";
        String second = server + "/static/loading_image.gif";
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Two answers with images: the older one's images must stay its own.
        chat.adapter.addItems(DialogContext.parseDialogContexts(
                "[" + imageAnswer(first, second) + "," + imageAnswer(server + "/static/privacy.html") + "]"));
        // Idling lets the list bind and lay out both answers before their rows are looked up.
        idle();
        // Row 0 is the older answer. Tapping position 1 of its grid picks the second GIF.
        RecyclerView olderGrid = chat.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.rv_images);
        olderGrid.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_grid_image).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        // Only the older answer's two URLs are passed, not the newer answer's, and the tapped
        // index is 1.
        assertEquals(List.of(first, second), opened.getStringArrayListExtra("image_urls"));
        assertEquals(1, opened.getIntExtra("current_position", -1));

        ImageSliderActivity slider = Robolectric.buildActivity(ImageSliderActivity.class, opened).setup().get();
        ViewPager2 pager = slider.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        idle();
        // A ViewPager2's first child is its internal RecyclerView, and position 1 is the page
        // shown.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(1);
        // The first entry the app inserts into the gallery.
        Uri entry = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(slider.getContentResolver()).registerOutputStream(entry, saved);
        page.findViewById(R.id.layout_download).performClick();
        // The download runs off the main thread, so this polls for up to 5 s until any toast
        // appears, then checks its text.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("图片已保存至: " + entry, ShadowToast.getTextOfLatestToast());
        // ISO-8859-1 maps each byte to one character, so the first three characters are the file's
        // GIF signature.
        assertEquals("GIF", saved.toString("ISO-8859-1").substring(0, 3));
    }
}
