/*
 * Sends HTTP requests through one shared OkHttpClient: asynchronous GET, JSON POST, image upload
 * and server-sent-event POST, plus a synchronous multipart POST, a synchronous download to a file
 * and a WebSocket opener. Most of these add an auth header taken from the stored login token or,
 * failing that, a saved api key. The static client is set only by the no-argument constructor, so
 * getInstance must run before any static request method except downloadToFile, which builds its
 * own client. The same class also carries unrelated helpers: parsing a number with a trailing
 * unit, Okio ByteString conversions, several Glide and androidx callback implementations, a
 * calendar item style reader, a line Path builder and deletion of whole emoji spans around the
 * cursor.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import androidx.arch.core.util.Function;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiSpan;

import app.account.AccountUtil;

import app.support.ApiEndpoints;

import com.alibaba.fastjson.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.util.ByteBufferUtil;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.ShapeAppearanceModel;

import io.noties.markwon.image.ImageSize;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import okio.ByteString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instances made through the int constructors only record kind and leave the shared client alone;
 * only the no-argument constructor builds a client.
 */
public class HttpUtil implements RequestManagerRetriever.RequestManagerFactory, RequestManagerTreeNode, ResourceEncoder<GifDrawable>, Function<Object, Object>, Option.CacheKeyUpdater<Object> {
    /**
     * Shared by every static request method except downloadToFile; each run of the no-argument
     * constructor replaces it.
     */
    public static OkHttpClient client;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    public static volatile HttpUtil instance;
    public static HttpUtil fallbackInstance;
    /**
     * 0 for the singleton and 11 for objects returned by createCalendarItemStyle.
     */
    public final int kind;

    public HttpUtil(int kind) {
        this.kind = kind;
    }

    public HttpUtil(int kind, Object extra) {
        this.kind = kind;
    }

    public HttpUtil() {
        this.kind = 0;
        // Timeouts are in milliseconds: 20 s to write a request, 60 s to connect and 60 s to read.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.writeTimeout(20000L, unit);
        builder.connectTimeout(60000L, unit);
        builder.readTimeout(60000L, unit);
        client = builder.build();
        Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);
    }

    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                // Checked again under the lock so two threads that both saw null do not each build
                // a client and overwrite the static field.
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The response or the failure is delivered to httpCallback on an OkHttp worker thread; if
     * building the request throws, for example on a malformed url, the error is only printed and
     * httpCallback is never called.
     */
    public static void getAsync(Context context, String url, Callback httpCallback) {
        Log.i("OkHttpUtil", url);
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            addAuthHeader(context, builder);
            Request request = builder.build();
            client.newCall(request).enqueue(httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike getAsync no auth header is added; a null jsonObject throws NullPointerException at
     * the log call, before the try block, so it reaches the caller.
     */
    public static void postJsonAsync(String url, JSONObject jsonObject, Callback httpCallback) {
        Log.i("OkHttpUtil", url);
        Log.i("OkHttpUtil", jsonObject.toString());
        try {
            MediaType type = MediaType.get("application/json");
            RequestBody requestBody = RequestBody.create(jsonObject.toString(), type);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method("POST", requestBody);
            Request request = builder.build();
            client.newCall(request).enqueue(httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadFile(Context context, File file, Callback httpCallback) {
        try {
            String randomUUID = UUID.randomUUID().toString();
            // A random UUID serves as the multipart boundary, so the boundary text changes on
            // every upload.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(randomUUID);
            MediaType multipartType = MultipartBody.FORM;
            multipartBuilder.setType(multipartType);
            String name = file.getName();
            MediaType imageType = MediaType.get("image/*");
            // The form field is named "file" and its filename is the local file's name.
            multipartBuilder.addFormDataPart("file", name, RequestBody.create(file, imageType));
            MultipartBody multipartBody = multipartBuilder.build();
            Request.Builder builder = new Request.Builder();
            builder.url(ApiEndpoints.uploadUrl);
            addAuthHeader(context, builder);
            builder.method("POST", multipartBody);
            Request request = builder.build();
            client.newCall(request).enqueue(httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs synchronously, so on Android it must be called off the main thread; it builds a fresh
     * client with 30 second timeouts on each call instead of using the shared one.
     */
    public static void downloadToFile(Context context, String url, File file) throws IOException {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.writeTimeout(30L, unit);
        clientBuilder.readTimeout(30L, unit);
        clientBuilder.connectTimeout(30L, unit);
        OkHttpClient downloadClient = clientBuilder.build();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        addAuthHeader(context, builder);
        Request request = builder.build();
        Response response = downloadClient.newCall(request).execute();
        // An error status throws before the file is written, so its body is not kept as the file.
        if (!response.isSuccessful()) {
            response.close();
            // The message carries only the status code, for example "HTTP 404".
            throw new IOException("HTTP " + response.code());
        }
        // The nested handlers close the output stream, then the input stream, then the response on
        // every path, adding any close failure as a suppressed exception to the error already in
        // flight.
        try {
            InputStream inputStream = response.body().byteStream();
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Copies up to 1024 bytes per pass until read returns -1 at the end of the
                        // body.
                        int read = inputStream.read(buffer);
                        if (read == -1) break;
                        outputStream.write(buffer, 0, read);
                    }
                } catch (Throwable th) {
                    try {
                        outputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                outputStream.close();
            } catch (Throwable th3) {
                try {
                    inputStream.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            inputStream.close();
        } catch (Throwable th5) {
            try {
                response.close();
            } catch (Throwable th7) {
                th5.addSuppressed(th7);
            }
            throw th5;
        }
        response.close();
    }

    /**
     * Returns null if building the request or calling client.newWebSocket fails, so callers must
     * check for it.
     */
    public static WebSocket openWebSocket(String url, WebSocketListener webSocketListener) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();
            // Uses the shared client, so the WebSocket gets the same timeouts and its listener is
            // called on OkHttp threads.
            return client.newWebSocket(request, webSocketListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Blocks until the reply arrives and returns the open Response, which the caller must close;
     * no auth header is added.
     */
    public static Response postMultipartSync(String url, Map params) throws IOException {
        String randomUUID = UUID.randomUUID().toString();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(randomUUID);
        MediaType multipartType = MultipartBody.FORM;
        multipartBuilder.setType(multipartType);

        if (params != null && !params.isEmpty()) {
            // Entries are added in the map's iteration order; a null or empty map adds no parts.
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                // Any MultipartBuilder value becomes a part named audio_file with filename
                // audio.pcm and its key is ignored, so two such entries add two parts of the same
                // name.
                if (entry.getValue() instanceof MultipartBuilder) {
                    MultipartBuilder value = (MultipartBuilder) entry.getValue();
                    multipartBuilder.addFormDataPart("audio_file", "audio.pcm", value.body);
                } else {
                    // Keys of text fields must be Strings or the cast throws ClassCastException; a
                    // null value is sent as the text "null".
                    String key = (String) entry.getKey();
                    String text = String.valueOf(entry.getValue());
                    multipartBuilder.addFormDataPart(key, text);
                }
            }
        }

        MultipartBody multipartBody = multipartBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", multipartBody);
        Request request = builder.build();
        return client.newCall(request).execute();
    }

    /**
     * Posts the JSON with the auth header and reads the reply as a server-sent event stream; each
     * event goes to listener.
     */
    public static void postJsonWithCallback(Context context, String url, JSONObject jsonObject, EventSourceListener listener) {
        try {
            MediaType type = MediaType.get("application/json");
            RequestBody requestBody = RequestBody.create(jsonObject.toString(), type);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            addAuthHeader(context, builder);
            builder.method("POST", requestBody);
            Request request = builder.build();
            // The request starts asynchronously; an error while building it is only printed, while
            // later connection or stream failures go to the listener.
            EventSources.createFactory(client).newEventSource(request, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-empty token wins and is sent as-is in Authorization; only when it is null or empty is
     * a non-empty saved apiKey sent in an apiKey header, and with neither nothing is added.
     */
    public static void addAuthHeader(Context context, Request.Builder builder) {
        String token = AccountUtil.getToken(context);
        SharedPreferences prefs = context.getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE);
        String apiKey = prefs.getString("apiKey", "");
        if (token != null && !token.isEmpty()) {
            builder.addHeader("Authorization", token);
        } else {
            if (apiKey != null && !apiKey.isEmpty()) {
                builder.addHeader("apiKey", apiKey);
            }
        }
    }


    /**
     * Scans from the end for the last digit; everything up to it is parsed as the number and
     * anything after it becomes the unit. "100px" gives 100 with unit "px", "50" gives 50 with a
     * null unit, and "px", "12px3" or an empty string give null.
     */
    public static ImageSize.Dimension parseNumberWithUnit(String input) {
        if (!TextUtils.isEmpty(input)) {
            for (int i = input.length() - 1; i > -1; --i) {
                if (Character.isDigit(input.charAt(i))) {
                    try {
                        float number = Float.parseFloat(input.substring(0, i + 1));
                        String unit = i != input.length() - 1 ? input.substring(i + 1) : null;
                        return new ImageSize.Dimension(number, unit);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public static ByteString decodeHex(String hex) {
        // Okio rejects odd-length or non-hex input with an exception.
        return ByteString.decodeHex(hex);
    }

    public static ByteString stringToByteString(String text) {
        // Encodes the text as UTF-8 bytes.
        return ByteString.encodeUtf8(text);
    }

    public static ByteString byteStringOf(byte[] bytes) {
        // Covers the whole array; a null array throws NullPointerException.
        int length = bytes.length;
        return ByteString.of(bytes, 0, length);
    }

    private final void consume(Object value) {}

    // Glide implementation
    @Override
    public boolean encode(Resource<GifDrawable> data, File file, Options options) {
        // Writes the GIF's raw byte buffer to the file and reports true; an IOException is logged
        // only when the GifEncoder tag is loggable at WARN, and false is returned.
        GifDrawable drawable = data.get();
        try {
            ByteBufferUtil.toFile(drawable.getBuffer(), file);
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public Object apply(Object input) {
        // Identity function: the input comes back unchanged.
        return input;
    }

    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        // Builds a plain RequestManager straight from the given Glide, lifecycle, tree node and
        // context.
        return new RequestManager(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public Set getDescendants() {
        // Reports no descendant request managers, as an empty immutable set.
        return Collections.emptySet();
    }

    @Override
    public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
    }

    @Override
    public EncodeStrategy getEncodeStrategy(Options options) {
        // SOURCE fits encode, which stores the GIF's original bytes.
        return EncodeStrategy.SOURCE;
    }

    public float getScale(float first, float second) {
        // Always 1.0 whatever the arguments.
        return 1.0f;
    }

    public Signature[] getSignatures(PackageManager manager, String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when no package of that name is installed.
        return manager.getPackageInfo(packageName, 64).signatures;
    }

    /**
     * Reads the MaterialCalendarItem attributes of styleResId, taking insets from indices 0, 2, 1
     * and 3 as left, top, right and bottom. A styleResId of 0 or any negative inset throws
     * IllegalArgumentException; otherwise an object with kind 11 is returned.
     */
    public static HttpUtil createCalendarItemStyle(Context context, int styleResId) {
        Preconditions.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray calendarItemStyle = context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem);
        int left = calendarItemStyle.getDimensionPixelOffset(0, 0);
        int top = calendarItemStyle.getDimensionPixelOffset(2, 0);
        int right = calendarItemStyle.getDimensionPixelOffset(1, 0);
        int bottom = calendarItemStyle.getDimensionPixelOffset(3, 0);
        Rect insets = new Rect(left, top, right, bottom);
        // The style is only read and validated; the resolved values are not kept
        MaterialResources.getColorStateList(context, calendarItemStyle, 4);
        MaterialResources.getColorStateList(context, calendarItemStyle, 9);
        MaterialResources.getColorStateList(context, calendarItemStyle, 7);
        calendarItemStyle.getDimensionPixelSize(8, 0);
        ShapeAppearanceModel.builder(context, calendarItemStyle.getResourceId(5, 0), calendarItemStyle.getResourceId(6, 0)).build();
        // Recycled before the inset checks, so the TypedArray is returned even when a check
        // throws.
        calendarItemStyle.recycle();
        HttpUtil style = new HttpUtil(11);
        Preconditions.checkArgumentNonnegative(insets.left);
        Preconditions.checkArgumentNonnegative(insets.top);
        Preconditions.checkArgumentNonnegative(insets.right);
        Preconditions.checkArgumentNonnegative(insets.bottom);
        return style;
    }


    public static Path createLinePath(float x1, float y1, float x2, float y2) {
        // Single straight segment from (x1, y1) to (x2, y2).
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        return path;
    }

    /**
     * Deletes text around a collapsed cursor, widened to cover every EmojiSpan it touches, inside
     * one batch edit. It returns false and leaves the text untouched for a null editable, negative
     * lengths, no selection, a non-empty selection, a broken surrogate pair when detectSurrogate
     * is set, or no emoji span in range.
     */
    public static boolean deleteEmojiRange(InputConnection connection, Editable editable, int beforeLength, int afterLength, boolean detectSurrogate) {
        int index;
        if (editable == null || beforeLength < 0 || afterLength < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        if (selectionStart == -1 || selectionEnd == -1) {
            return false;
        }
        if (selectionStart != selectionEnd) {
            return false;
        }
        if (detectSurrogate) {
            // Walk back over beforeLength code points; -1 marks a broken surrogate pair
            int remainingBefore = Math.max(beforeLength, 0);
            int textLength = editable.length();
            findStart:
            {
                if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                    invalidStart:
                    while (true) {
                        boolean pendingLowSurrogate = false;
                        while (true) {
                            if (remainingBefore == 0) {
                                break findStart;
                            }
                            // Running past the start with code points still to count stops at 0,
                            // unless a low surrogate is still waiting for its high half.
                            if (--selectionStart < 0) {
                                if (pendingLowSurrogate) {
                                    break invalidStart;
                                }
                                selectionStart = 0;
                                break findStart;
                            }
                            char ch = editable.charAt(selectionStart);
                            if (pendingLowSurrogate) {
                                if (!Character.isHighSurrogate(ch)) {
                                    break invalidStart;
                                }
                                remainingBefore--;
                                break;
                            }
                            if (!Character.isSurrogate(ch)) {
                                remainingBefore--;
                                continue;
                            }
                            // A high surrogate met while walking back has no low half after it, so
                            // the pair is broken.
                            if (Character.isHighSurrogate(ch)) {
                                break invalidStart;
                            }
                            pendingLowSurrogate = true;
                        }
                    }
                }
                // Reached only when the range check fails or a pair is broken; the -1 makes the
                // method return false below.
                selectionStart = -1;
            }
            // Walk forward over afterLength code points; -1 marks a broken surrogate pair
            int remainingAfter = Math.max(afterLength, 0);
            index = editable.length();
            findEnd:
            {
                if (selectionEnd >= 0 && index >= selectionEnd && remainingAfter >= 0) {
                    invalidEnd:
                    while (true) {
                        boolean pendingHighSurrogate = false;
                        while (true) {
                            if (remainingAfter == 0) {
                                index = selectionEnd;
                                break findEnd;
                            }
                            // Reaching the end of the text with code points still to count leaves
                            // the end at the text length, unless a high surrogate is still waiting
                            // for its low half.
                            if (selectionEnd >= index) {
                                if (pendingHighSurrogate) {
                                    break invalidEnd;
                                }
                                break findEnd;
                            }
                            char ch2 = editable.charAt(selectionEnd);
                            if (pendingHighSurrogate) {
                                if (!Character.isLowSurrogate(ch2)) {
                                    break invalidEnd;
                                }
                                remainingAfter--;
                                selectionEnd++;
                                break;
                            }
                            if (!Character.isSurrogate(ch2)) {
                                remainingAfter--;
                                selectionEnd++;
                                continue;
                            }
                            // A low surrogate met while walking forward has no high half before
                            // it, so the pair is broken.
                            if (Character.isLowSurrogate(ch2)) {
                                break invalidEnd;
                            }
                            selectionEnd++;
                            pendingHighSurrogate = true;
                        }
                    }
                }
                index = -1;
            }
            if (selectionStart == -1 || index == -1) {
                return false;
            }
        } else {
            // Without surrogate checks the range widens by raw char counts, clamped to the text;
            // cursor 5, before 2, after 10 in 8 chars gives [3, 8].
            index = Math.min(selectionEnd + afterLength, editable.length());
            selectionStart = Math.max(selectionStart - beforeLength, 0);
        }
        EmojiSpan[] emojiSpans = editable.getSpans(selectionStart, index, EmojiSpan.class);
        if (emojiSpans == null || emojiSpans.length <= 0) {
            return false;
        }
        // Each span stretches the range to its full extent, so part of an emoji is never left
        // behind; a range [3, 4] touching a span [2, 6] becomes [2, 6].
        for (EmojiSpan emojiSpan : emojiSpans) {
            int spanStart = editable.getSpanStart(emojiSpan);
            int spanEnd = editable.getSpanEnd(emojiSpan);
            selectionStart = Math.min(spanStart, selectionStart);
            index = Math.max(spanEnd, index);
        }
        int deleteFrom = Math.max(selectionStart, 0);
        int deleteTo = Math.min(index, editable.length());
        // Wrapping the delete in a batch edit lets the editor report it to the input method as one
        // change.
        connection.beginBatchEdit();
        editable.delete(deleteFrom, deleteTo);
        connection.endBatchEdit();
        return true;
    }

}
