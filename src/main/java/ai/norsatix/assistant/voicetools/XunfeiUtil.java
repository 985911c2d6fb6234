/*
 * Produces the authenticated dictation URL by signing the host, the current GMT date and the
 * request line, then carrying that signature in query parameters. A new URL is built on every call
 * because the date is part of the signature.
 */
package ai.norsatix.assistant.voicetools;

import app.support.ApiEndpoints;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;

/**
 * Builds the signed websocket URL of iFlytek's streaming dictation (IAT) on the host of
 * ApiEndpoints.server.
 */
public final class XunfeiUtil {
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String API_SECRET = "YOUR_API_SECRET";
    /**
     * Built once when the class loads, so later changes to ApiEndpoints.server are not picked up.
     */
    private static final String IAT_URL = ApiEndpoints.server + "/v2/iat";

    private XunfeiUtil() {
    }

    /**
     * Signs "host: …\ndate: …\nGET /v2/iat HTTP/1.1" with HMAC-SHA256 under the API secret and
     * returns the ws/wss URL with the authorization, date and host query parameters.
     */
    public static String getAsrUrl() throws Exception {
        HttpUrl url = HttpUrl.get(IAT_URL);
        // Locale.US keeps day and month names in English whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        // The three lines match the "host date request-line" list declared in the authorization
        // below.
        String signed = "host: " + url.host() + "\ndate: " + date + "\nGET " + url.encodedPath() + " HTTP/1.1";
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(API_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Base64 of the raw 32-byte HMAC, not of hex text.
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        String authorization = String.format("api_key=\"%s\", algorithm=\"%s\", headers=\"%s\", signature=\"%s\"",
                API_KEY, "hmac-sha256", "host date request-line", signature);
        return url.newBuilder()
                .addQueryParameter("authorization", Base64.getEncoder().encodeToString(authorization.getBytes(StandardCharsets.UTF_8)))
                .addQueryParameter("date", date)
                .addQueryParameter("host", url.host())
                .build().toString().replaceFirst("^http", "ws");
    }
}
