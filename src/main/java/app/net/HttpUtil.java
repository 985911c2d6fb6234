package app.net;

import ai.norsatix.assistant.ui.RecyclerView.GlideRequests;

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

import androidx.emoji2.text.EmojiSpan;

import app.account.AccountUtil;

import app.listeners.SpeechBaseActivity;

import app.support.ApiEndpoints;

import com.alibaba.fastjson.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.manager.m;

import m3.q_2;

import o8.b0_2;
import o8.e_2;
import o8.h0_2;
import o8.r_2;
import o8.t;
import o8.u_2;
import o8.v_2;
import o8.x_2;
import o8.y_2;

import q3.h_2;
import q3.j_2;

import s8.i_2;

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

public class HttpUtil implements m, RequestManagerTreeNode, q3.m, i2.d_2, z.a_2, h_2 {
    public static v_2 client;
    public static HttpUtil instance;
    public static HttpUtil fallbackInstance;
    public final int kind;

    /**
     * Sets only kind and leaves client as it is.
     */
    public HttpUtil(int kind) {
        this.kind = kind;
    }

    public HttpUtil(int kind, Object extra) {
        this.kind = kind;
    }

    /**
     * This constructor alone assigns the static client. Each run replaces it with a client built
     * from a 20000 ms value and two 60000 ms values. The static request methods that use client
     * need getInstance() to have run first.
     */
    public HttpUtil() {
        this.kind = 0;
        u_2 builder = new v_2(new u_2()).a();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        builder.v = p8.b_2.b(20000L, unit);
        builder.a(60000L, unit);
        builder.b(60000L, unit);
        client = new v_2(builder);
        Logger.getLogger(v_2.class.getName()).setLevel(Level.FINE);
    }

    public static HttpUtil getInstance() {
        if (instance == null) {
            synchronized (HttpUtil.class) {
                if (instance == null) {
                    instance = new HttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Failures while building or enqueueing are only printed, and the caller gets nothing back to
     * detect them.
     */
    public static void getAsync(Context context, String url, e_2 httpCallback) {
        Log.i("OkHttpUtil", url);
        try {
            a5.h_2 builder = new a5.h_2();
            builder.j(url);
            addAuthHeader(context, builder);
            c0.m request = builder.c();
            new i_2(client, request, false).e(httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * No auth header is added here. A null jsonObject throws from the log call, which sits before
     * the try, so the exception reaches the caller.
     */
    public static void postJsonAsync(String url, JSONObject jsonObject, e_2 httpCallback) {
        Log.i("OkHttpUtil", url);
        Log.i("OkHttpUtil", jsonObject.toString());
        try {
            r_2 type = l0.n_2.l("application/json");
            y_2 requestBody = n4.f1_2.c(jsonObject.toString(), type);
            a5.h_2 builder = new a5.h_2();
            builder.j(url);
            builder.i("POST", requestBody);
            c0.m request = builder.c();
            new i_2(client, request, false).e(httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void uploadFile(SpeechBaseActivity context, File file, e_2 httpCallback) {
        try {
            String randomUUID = UUID.randomUUID().toString();
            d9.l_2 boundary = stringToByteString(randomUUID);
            ArrayList parts = new ArrayList();
            r_2 multipartType = t.e;
            if (!multipartType.b.equals("multipart")) {
                throw new IllegalArgumentException("multipart != " + multipartType);
            }
            String name = file.getName();
            r_2 imageType = l0.n_2.l("image/*");
            parts.add(q_2.k("file", name, new x_2(imageType, file)));
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            t multipartBody = new t(boundary, multipartType, p8.b_2.x(parts));
            a5.h_2 builder = new a5.h_2();
            builder.j(ApiEndpoints.uploadUrl);
            addAuthHeader(context, builder);
            builder.i("POST", multipartBody);
            c0.m request = builder.c();
            new i_2(client, request, false).e(httpCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds its own client with 30-second values, so this method does not depend on the shared
     * client. The response body is copied in 1024-byte chunks.
     */
    public static void downloadToFile(Context context, String url, File file) throws IOException {
        u_2 clientBuilder = new u_2();
        TimeUnit unit = TimeUnit.SECONDS;
        clientBuilder.v = p8.b_2.b(30L, unit);
        clientBuilder.b(30L, unit);
        clientBuilder.a(30L, unit);
        v_2 downloadClient = new v_2(clientBuilder);
        a5.h_2 builder = new a5.h_2();
        builder.j(url);
        addAuthHeader(context, builder);
        c0.m request = builder.c();
        b0_2 response = new i_2(downloadClient, request, false).f();
        try {
            InputStream inputStream = response.g.F().A();
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    while (true) {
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
     * Returns null if building the request or calling client.b fails, so callers must check for
     * it.
     */
    public static c9.g_2 getSync(String url, h0_2 webSocketListener) {
        try {
            a5.h_2 builder = new a5.h_2();
            builder.j(url);
            c0.m request = builder.c();
            return client.b(request, webSocketListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * A null or empty params map leaves no parts and throws IllegalStateException. Keys must be
     * Strings. Values of type MultipartBuilder each become an "audio_file" part named "audio.pcm",
     * so several of them share one name. Any other value, null included, is sent as its
     * String.valueOf text. Exceptions are not caught.
     */
    public static b0_2 postMultipartSync(String url, Map params) {
        String randomUUID = UUID.randomUUID().toString();
        d9.l_2 boundary = stringToByteString(randomUUID);
        ArrayList parts = new ArrayList();
        r_2 multipartType = t.e;
        if (!multipartType.b.equals("multipart")) {
            throw new IllegalArgumentException("multipart != " + multipartType);
        }

        if (params != null && !params.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                if (entry.getValue() instanceof MultipartBuilder) {
                    MultipartBuilder value = (MultipartBuilder) entry.getValue();
                    parts.add(q_2.k("audio_file", "audio.pcm", value.body));
                } else {
                    String key = (String) entry.getKey();
                    String text = String.valueOf(entry.getValue());
                    parts.add(q_2.k(key, null, n4.f1_2.c(text, null)));
                }
            }
        }

        if (parts.isEmpty()) {
            throw new IllegalStateException("Multipart body must have at least one part.");
        }
        t multipartBody = new t(boundary, multipartType, p8.b_2.x(parts));

        a5.h_2 builder = new a5.h_2();
        builder.j(url);
        builder.i("POST", multipartBody);
        c0.m request = builder.c();
        return new i_2(client, request, false).f();
    }

    public static void postJsonWithCallback(SpeechBaseActivity context, String url, JSONObject jsonObject, a9.a_2 listener) {
        try {
            r_2 type = l0.n_2.l("application/json");
            y_2 requestBody = n4.f1_2.c(jsonObject.toString(), type);
            a5.h_2 builder = new a5.h_2();
            builder.j(url);
            addAuthHeader(context, builder);
            builder.i("POST", requestBody);
            c0.m request = builder.c();
            a9.a_2 eventSource = new a9.a_2(request, listener);
            u_2 clientBuilder = client.a();
            clientBuilder.e = new m3.l_2(15);
            v_2 eventClient = new v_2(clientBuilder);
            i_2 call = new i_2(eventClient, request, false);
            // Assigned before enqueueing so the callback object holds the call as soon as
            // callbacks start.
            eventSource.call = call;
            call.e(eventSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one header is sent. A non-empty token wins as "Authorization". Otherwise a non-empty
     * stored apiKey goes as "apiKey". With neither, no header is added.
     */
    public static void addAuthHeader(Context context, a5.h_2 builder) {
        String token = AccountUtil.getToken(context);
        SharedPreferences prefs = context.getSharedPreferences(ApiEndpoints.prefsName, Context.MODE_PRIVATE);
        String apiKey = prefs.getString("apiKey", "");
        if (token != null && !token.isEmpty()) {
            g4.b_2 headers = (g4.b_2) builder.d;
            k8.e_2.b("Authorization");
            k8.e_2.c(token, "Authorization");
            headers.a("Authorization", token);
        } else {
            if (apiKey != null && !apiKey.isEmpty()) {
                g4.b_2 headers = (g4.b_2) builder.d;
                k8.e_2.b("apiKey");
                k8.e_2.c(apiKey, "apiKey");
                headers.a("apiKey", apiKey);
            }
        }
    }


    /**
     * The text up to the last digit is parsed as a float and the rest becomes the unit. "12.5px"
     * gives 12.5 and "px", and "7" gives 7 with a null unit. Input with no digit, or with a prefix
     * such as "1a2" that does not parse, gives null.
     */
    public static r7.d_2 parseNumberWithUnit(String input) {
        if (!TextUtils.isEmpty(input)) {
            for (int i = input.length() - 1; i > -1; --i) {
                if (Character.isDigit(input.charAt(i))) {
                    try {
                        float number = Float.parseFloat(input.substring(0, i + 1));
                        String unit = i != input.length() - 1 ? input.substring(i + 1) : null;
                        return new r7.d_2(unit, number);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tag names are compared case-sensitively. An img with no alt or an empty alt yields U+FFFC,
     * the object replacement character. Tags not listed yield null.
     */
    public static String getHtmlTagText(l7.g_2 element) {
        String tagName = element.a;
        if ("br".equals(tagName)) {
            return "\n";
        } else if ("img".equals(tagName)) {
            String alt = (String) element.a().get("alt");
            return alt == null || alt.length() == 0 ? "\uFFFC" : alt;
        } else if ("iframe".equals(tagName)) {
            return "\u00A0";
        } else {
            return null;
        }
    }

    /**
     * An odd length throws. Each byte is (first digit value << 4) + second digit value, so digit
     * values 1 and 15 give 31.
     */
    public static d9.l_2 decodeHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Unexpected hex string: ".concat(hex));
        }
        int size = hex.length() / 2;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            int charIndex = i * 2;
            int high = e9.b_2.a(hex.charAt(charIndex)) << 4;
            bytes[i] = (byte) (e9.b_2.a(hex.charAt(charIndex + 1)) + high);
        }
        return new d9.l_2(bytes);
    }

    public static d9.l_2 stringToByteString(String text) {
        byte[] bytes = text.getBytes(n8.a_2.a);
        d9.l_2 byteString = new d9.l_2(bytes);
        // Keeps the source text next to its bytes.
        byteString.c = text;
        return byteString;
    }

    public static d9.l_2 byteStringOf(byte[] bytes) {
        int length = bytes.length;
        d9.b_2.d(bytes.length, 0, length);
        return new d9.l_2(x7.f_2.m(length, bytes));
    }

    private final void consume(Object value) {}

    // Glide implementation
    @Override
    public boolean a(Object data, File file, j_2 options) {
        d4.d_2 drawable = (d4.d_2) ((s3.z_2) data).get();
        try {
            // asReadOnlyBuffer gives a separate position, so writing the file leaves the
            // drawable's buffer position unchanged.
            l4.b_2.d(((d4.i_2) drawable.a.b).a.d.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException e) {
            // A failed write returns false. The warning is logged only when WARN is enabled for
            // "GifEncoder".
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
            }
            return false;
        }
    }

    @Override
    public Object apply(Object input) {
        return input;
    }

    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        return new GlideRequests(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public Set getDescendants() {
        return Collections.emptySet();
    }

    @Override
    public void e(byte[] keyBytes, Object value, MessageDigest messageDigest) {
    }

    @Override
    public int f(j_2 options) {
        return 1;
    }

    public float getScale(float first, float second) {
        return 1.0f;
    }

    @Override
    public void p() {}

    public Signature[] getSignatures(PackageManager manager, String packageName) throws PackageManager.NameNotFoundException {
        // 64 is PackageManager.GET_SIGNATURES, which is needed for signatures to be filled in.
        return manager.getPackageInfo(packageName, 64).signatures;
    }

    @Override
    public void r(int index, Object value) {}

    public static HttpUtil createCalendarItemStyle(Context context, int styleResId) {
        l0.n_2.b("Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0);
        // Attribute indices are not in left/top/right/bottom order. Left is 0, right is 1, top is
        // 2 and bottom is 3.
        TypedArray calendarItemStyle = context.obtainStyledAttributes(styleResId, p5.a_2.p);
        int left = calendarItemStyle.getDimensionPixelOffset(0, 0);
        int top = calendarItemStyle.getDimensionPixelOffset(2, 0);
        int right = calendarItemStyle.getDimensionPixelOffset(1, 0);
        int bottom = calendarItemStyle.getDimensionPixelOffset(3, 0);
        Rect insets = new Rect(left, top, right, bottom);
        // The style is only read and validated; the resolved values are not kept
        x4.n_2.f(context, calendarItemStyle, 4);
        x4.n_2.f(context, calendarItemStyle, 9);
        x4.n_2.f(context, calendarItemStyle, 7);
        calendarItemStyle.getDimensionPixelSize(8, 0);
        n6.k_2.a(context, calendarItemStyle.getResourceId(5, 0), calendarItemStyle.getResourceId(6, 0), new n6.a_2(0)).a();
        // Must follow every read from the array, because a recycled TypedArray cannot be read.
        calendarItemStyle.recycle();
        // The object returned holds only kind 11.
        HttpUtil style = new HttpUtil(11);
        l0.n_2.e(insets.left);
        l0.n_2.e(insets.top);
        l0.n_2.e(insets.right);
        l0.n_2.e(insets.bottom);
        return style;
    }


    public static Path createLinePath(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        return path;
    }

    /**
     * Deletes a whole emoji when a delete would cut into it. Returns false without editing when
     * editable is null, a length is negative, there is no selection, or the selection is not
     * collapsed. Each EmojiSpan found widens the range so that it is removed entirely.
     */
    public static boolean deleteEmojiRange(c2.b_2 connection, Editable editable, int beforeLength, int afterLength, boolean detectSurrogate) {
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
                        // The outer loop is re-entered after each complete pair so that this flag
                        // starts false for the next code point.
                        boolean pendingLowSurrogate = false;
                        while (true) {
                            if (remainingBefore == 0) {
                                break findStart;
                            }
                            if (--selectionStart < 0) {
                                if (pendingLowSurrogate) {
                                    break invalidStart;
                                }
                                // Running out of text before beforeLength is used up clamps the
                                // start to 0. This does not apply when a low surrogate is still
                                // waiting for its high half.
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
                            if (Character.isHighSurrogate(ch)) {
                                break invalidStart;
                            }
                            pendingLowSurrogate = true;
                        }
                    }
                }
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
                            if (selectionEnd >= index) {
                                if (pendingHighSurrogate) {
                                    break invalidEnd;
                                }
                                // Running out of text here leaves index at editable.length(), so
                                // the end is clamped to the text.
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
            // Without surrogate detection the lengths count chars and are clamped to the text
            // bounds.
            index = Math.min(selectionEnd + afterLength, editable.length());
            selectionStart = Math.max(selectionStart - beforeLength, 0);
        }
        EmojiSpan[] emojiSpans = editable.getSpans(selectionStart, index, EmojiSpan.class);
        // Without an EmojiSpan in range nothing is deleted and false is returned.
        if (emojiSpans == null || emojiSpans.length <= 0) {
            return false;
        }
        for (EmojiSpan emojiSpan : emojiSpans) {
            int spanStart = editable.getSpanStart(emojiSpan);
            int spanEnd = editable.getSpanEnd(emojiSpan);
            selectionStart = Math.min(spanStart, selectionStart);
            index = Math.max(spanEnd, index);
        }
        int deleteFrom = Math.max(selectionStart, 0);
        int deleteTo = Math.min(index, editable.length());
        // The batch edit makes the deletion reach the connection as one edit.
        connection.beginBatchEdit();
        editable.delete(deleteFrom, deleteTo);
        connection.endBatchEdit();
        return true;
    }

}
