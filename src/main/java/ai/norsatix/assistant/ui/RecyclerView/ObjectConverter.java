/*
 * Converts an input according to kind, as one Function class serving many conversions. Kinds 0 to
 * 10 turn JSON objects into dialog contexts or resource classes, or just cast to a resource type.
 * Kinds 11 to 27 turn strings, longs and primitive arrays into JDK value types. Kinds 2 and 3
 * delegate to kind 10, and only kinds 11 and 12 reach the final return of the input. URL and
 * host-name failures are rethrown as fastjson2 JSONException; other JDK parse errors propagate
 * unchanged.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import ai.norsatix.assistant.activity.MessageActivity;

import com.alibaba.fastjson.JSONObject;

import com.alibaba.fastjson2.JSONException;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Shared function whose conversion is selected by {@link #kind}.
 */
public final class ObjectConverter implements Function {
    /**
     * Any value without its own case, such as 8, 9, or anything above 27, falls to the default
     * branch.
     */
    public final int kind;

    public ObjectConverter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                return DialogContext.parseHotSearchDialogContext(o);
            case 1:
                return ((JSONObject) o).toJavaObject(DefaultResource.class);
            case 2:
                // Each call builds a fresh kind-10 converter, so kinds 2 and 3 give the same
                // result as kind 10.
                return new ObjectConverter(10).apply(o);
            case 3:
                return new ObjectConverter(10).apply(o);
            case 4:
                // Kinds 4 to 7 only cast: null passes through, and a wrong type throws
                // ClassCastException.
                return (AroundResource) o;
            case 5:
                return (DefaultResource) o;
            case 6:
                return (WeatherResource) o;
            case 7:
                return (DefaultResource) o;
            case 10:
                {
                    JSONObject object = (JSONObject) o;
                    // A missing "resourceType" gives null, which matches neither literal, so the
                    // object becomes a DefaultResource.
                    String resourceType = object.getString("resourceType");
                    // pick the concrete resource class from its declared type
                    return "weather".equals(resourceType) ? (Resource) object.toJavaObject(WeatherResource.class)
                            : "around".equals(resourceType) ? (Resource) object.toJavaObject(AroundResource.class)
                            : (Resource) object.toJavaObject(DefaultResource.class);
                }
            case 11:
                break;
            case 12:
                // The buffer wraps the array itself, so later writes to either one show in the
                // other.
                o = ByteBuffer.wrap((byte[]) o);
                break;
            case 13:
                return new AtomicBoolean(((Boolean) o).booleanValue());
            case 14:
                return URI.create((String) o);
            case 15:
                return Charset.forName((String) o);
            case 16:
                return new File((String) o);
            case 17:
                {
                    String s = (String) o;
                    try {
                        return new URL(s);
                    } catch (MalformedURLException e) {
                        throw new JSONException("read URL error", e);
                    }
                }
            case 18:
                return Pattern.compile((String) o);
            case 19:
                return ZoneId.of((String) o);
            case 20:
                // Unlike ZoneId.of in kind 19, an unknown ID here yields the GMT zone instead of
                // an exception.
                return TimeZone.getTimeZone((String) o);
            case 21:
                // Null, the string "null" and Long 0 all map to null. Any other value must be a
                // Long of epoch milliseconds, read in the system zone: 86400000 gives
                // 1970-01-02T00:00 when the zone is UTC.
                return o != null && !"null".equals(o) && !o.equals(Long.valueOf(0L))
                        ? LocalDateTime.ofInstant(Instant.ofEpochMilli(((Long) o).longValue()), ZoneId.systemDefault())
                        : null;
            case 22:
                // Null, "null" and the empty string map to null. Any other text must be a valid
                // UUID, or fromString throws.
                return o != null && !"null".equals(o) && !"".equals(o) ? UUID.fromString((String) o) : null;
            case 23:
                return Duration.parse((String) o);
            case 24:
                // Kinds 24 and 25 copy the array's elements into a new atomic array, so the source
                // stays independent.
                return new AtomicIntegerArray((int[]) o);
            case 25:
                return new AtomicLongArray((long[]) o);
            case 26:
                {
                    String s = (String) o;
                    try {
                        // For a host name this can block on a DNS lookup. An unresolvable host is
                        // rethrown as JSONException.
                        return InetAddress.getByName(s);
                    } catch (UnknownHostException e) {
                        throw new JSONException("create address error", e);
                    }
                }
            case 27:
                // Each call returns a new formatter that uses the default locale.
                return new SimpleDateFormat((String) o);
            default:
                {
                    // The input must be an Integer, or the cast throws. The result is always a new
                    // empty list.
                    Integer capacity = (Integer) o;
                    return new ArrayList<>();
                }
        }
        // Reached only by kinds 11 and 12.
        return o;
    }
}
