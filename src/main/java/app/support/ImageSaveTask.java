/*
 * Splits into two jobs by kind. Kind 0 fetches the URL in text with the auth header, stores the
 * bytes in a new MediaStore image entry, and reports success or failure by toast. Kind 1 just
 * shows text as a short toast. Because kind 0 calls OkHttp's blocking execute, it must be started
 * off the main thread.
 */
package app.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.net.HttpUtil;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Kind 0 downloads the image at text and saves it to the gallery (MediaStore), then toasts where it
 * went; it runs on a worker thread. Kind 1 shows text as a short toast; it runs on the UI thread.
 */
public final class ImageSaveTask implements Runnable {
    /**
     * Only 0 selects the download; any other value shows a toast.
     */
    public final int kind;
    public final Context context;
    /** The image URL (kind 0) or the toast message (kind 1). */
    public final String text;

    public ImageSaveTask(int kind, Context context, String text) {
        this.kind = kind;
        this.context = context;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Blocking network call; run on the main thread, Android throws
                // NetworkOnMainThreadException, which the catch in saveImage turns into the
                // failure toast.
                saveImage();
                return;
            default:
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                return;
        }
    }

    /** Downloads the image and writes it into a new MediaStore entry under Pictures. */
    private void saveImage() {
        try {
            // A malformed URL makes url() throw IllegalArgumentException, handled by the catch at
            // the end.
            Request.Builder builder = new Request.Builder().url(text);
            HttpUtil.addAuthHeader(context, builder);
            // Its result is not kept; the request goes through the static HttpUtil.client read on
            // the next line.
            HttpUtil.getInstance();
            byte[] bytes;
            String mimeType;
            // Both the header and the body are read before the response is closed by the
            // try-with-resources.
            try (Response response = HttpUtil.client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    // Any non-2xx status becomes an IOException and ends in the failure toast,
                    // e.g. a 404 gives "HTTP 404" in the log.
                    throw new IOException("HTTP " + response.code());
                }
                // Falls back to image/jpeg when the server sends no Content-Type; a present header
                // is stored as sent, parameters included.
                mimeType = response.header("Content-Type", "image/jpeg");
                bytes = response.body().bytes();
            }
            ContentValues values = new ContentValues();
            // The current time in milliseconds gives each download its own name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            // RELATIVE_PATH exists only from API 29, so older devices store the image in
            // MediaStore's default location.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the entry cannot be created; this is turned into the
            // failure path.
            if (uri == null) {
                throw new IOException("Failed to insert a MediaStore entry");
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(bytes);
            }
            DocumentUtils.showToast(context, "图片已保存至: " + uri);
        } catch (Exception e) {
            Log.e("ImageSliderActivity", "save image failed: " + e);
            DocumentUtils.showToast(context, "图片保存失败");
        }
    }
}
