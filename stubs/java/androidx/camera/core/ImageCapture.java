/*
 * Stand-in (stubs/java) for CameraX's ImageCapture, which no registry here serves. Its camera
 * sees one solid colour: every picture is a 640x480 JPEG of that colour, handed over in memory
 * as an ImageProxy or written to the MediaStore.
 */
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/** The picture-taking use case. */
public final class ImageCapture extends UseCase {
    /** The colour the stand-in camera sees (PreviewView shows the same). */
    private static final int FRAME_COLOR = 0xFF607D8B;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    /** ImageCapture.ERROR_FILE_IO: the picture could not be saved. */
    private static final int ERROR_FILE_IO = 1;

    private ImageCapture() {
    }

    /** Takes a picture in memory and hands it to the callback on the executor. */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        // Always succeeds here, bound or not; CameraX instead calls onError with
        // ERROR_INVALID_CAMERA when the ImageCapture is bound to no camera.
        executor.execute(() -> callback.onCaptureSuccess(new JpegImage(jpeg())));
    }

    /** Takes a picture, saves it where the options say, and tells the callback on the executor. */
    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        // Likewise needs no binding here, where CameraX reports an unbound ImageCapture through
        // onError; only the MediaStore insert or write can fail it.
        executor.execute(() -> {
            Uri uri = options.contentResolver.insert(options.saveCollection, options.contentValues);
            if (uri == null) {
                callback.onError(new ImageCaptureException(ERROR_FILE_IO,
                        "Failed to insert a MediaStore URI.", null));
                return;
            }
            try (OutputStream out = options.contentResolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("No output stream for " + uri);
                }
                out.write(jpeg());
            } catch (IOException e) {
                callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write the image.", e));
                return;
            }
            callback.onImageSaved(new OutputFileResults(uri));
        });
    }

    /** Returns a JPEG of the camera's solid colour. */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** A picture held in memory as JPEG. */
    private static final class JpegImage implements ImageProxy {
        private byte[] jpeg;

        JpegImage(byte[] jpeg) {
            this.jpeg = jpeg;
        }

        @Override
        public synchronized void close() {
            jpeg = null;
        }

        @Override
        public synchronized PlaneProxy[] getPlanes() {
            // After close the bytes are null, so wrap throws NullPointerException here; a closed
            // Android Image throws IllegalStateException from getPlanes instead.
            ByteBuffer buffer = ByteBuffer.wrap(jpeg);
            return new PlaneProxy[]{() -> buffer};
        }
    }

    /** Builds an ImageCapture. */
    public static final class Builder {
        /** Returns the use case. */
        public ImageCapture build() {
            return new ImageCapture();
        }
    }

    /** Receives a picture taken in memory. */
    public abstract static class OnImageCapturedCallback {
        /** The picture was taken; close it when done. */
        public void onCaptureSuccess(ImageProxy image) {
        }

        /** The picture could not be taken. */
        public void onError(ImageCaptureException exception) {
        }
    }

    /** Receives the outcome of saving a picture. */
    public interface OnImageSavedCallback {
        /** The picture was saved. */
        void onImageSaved(OutputFileResults outputFileResults);

        /** The picture could not be taken or saved. */
        void onError(ImageCaptureException exception);
    }

    /** Where a picture is saved: a new MediaStore entry. */
    public static final class OutputFileOptions {
        private final ContentResolver contentResolver;
        private final Uri saveCollection;
        private final ContentValues contentValues;

        private OutputFileOptions(ContentResolver contentResolver, Uri saveCollection,
                ContentValues contentValues) {
            this.contentResolver = contentResolver;
            this.saveCollection = saveCollection;
            this.contentValues = contentValues;
        }

        /** Returns the resolver the picture is saved through. */
        public ContentResolver getContentResolver() {
            return contentResolver;
        }

        /** Returns the values of the new MediaStore entry. */
        public ContentValues getContentValues() {
            return contentValues;
        }

        /** Builds OutputFileOptions. */
        public static final class Builder {
            private final ContentResolver contentResolver;
            private final Uri saveCollection;
            private final ContentValues contentValues;

            /** Saves into the collection (e.g. Images.Media.EXTERNAL_CONTENT_URI) with the values. */
            public Builder(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
                this.contentResolver = contentResolver;
                this.saveCollection = saveCollection;
                this.contentValues = contentValues;
            }

            /** Returns the options. */
            public OutputFileOptions build() {
                return new OutputFileOptions(contentResolver, saveCollection, contentValues);
            }
        }
    }

    /** Where a picture was saved. */
    public static final class OutputFileResults {
        private final Uri savedUri;

        private OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        /** Returns the saved picture's uri. */
        public Uri getSavedUri() {
            return savedUri;
        }
    }
}
