/*
 * Stand-in (stubs/java) for CameraX's internal ImageSaver, which no registry serves; the merged
 * CameraX code in DispatchRunnable (kinds 22 and 23) uses it, and no feature runs through it.
 */
package imageprocessing;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import androidx.camera.core.ImageCapture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.Executor;

/**
 * Saves a captured image where its options say: d the options, e the executor of the callback, f
 * the callback holder.
 */
public class ImageSaver {
    public ImageCapture.OutputFileOptions d;
    public Executor e;
    public Holder f;

    /** Copies the file to the uri; false when the uri has no output stream. */
    public boolean a(File file, Uri uri) throws IOException {
        try (OutputStream out = d.getContentResolver().openOutputStream(uri);
             InputStream in = Files.newInputStream(file.toPath())) {
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        }
    }

    /** Marks the row as no longer pending (API 29 and later). */
    public void d(Uri uri) {
        ContentResolver resolver = d.getContentResolver();
        if (android.os.Build.VERSION.SDK_INT >= 29 && resolver != null) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("is_pending", Integer.valueOf(0));
            resolver.update(uri, values, null, null);
        }
    }

    /** Reports a failed save. */
    public void c(int error, String message, Exception cause) {
        // This only logs the failure, whereas CameraX's ImageSaver posts the error to the
        // saved-image callback on executor e, so here the callback never hears of it.
        Log.e("ImageSaver", message + " (" + error + ")", cause);
    }

    /** Holds the saved-image callback (b). */
    public static class Holder {
        public Object b;
    }
}
