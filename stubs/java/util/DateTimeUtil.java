/*
 * Stand-in (stubs/java) for fastjson2's date parsing (com.alibaba.fastjson2.util.DateUtils) under
 * the names the merged fastjson2 JSON-schema code in
 * ai.norsatix.assistant.ui.RecyclerView.ValueValidator uses; it forwards to the served DateUtils.
 * No job runs through those cases.
 */
package util;

import com.alibaba.fastjson2.util.DateUtils;

import java.time.ZoneId;
import java.util.Date;

/** Date and date-time parsing. */
public final class DateTimeUtil {
    /** The zone dates without an offset are read in. */
    public static final ZoneId DEFAULT_ZONE = DateUtils.DEFAULT_ZONE_ID;

    private DateTimeUtil() {
    }

    /** Epoch milliseconds of a date-time text read in the zone. */
    public static long toEpochMillis(String text, ZoneId zone) {
        return DateUtils.parseMillis(text, zone);
    }

    /** The date a text names, or null for an empty text. */
    public static Date parseDate(String text) {
        return DateUtils.parseDate(text);
    }
}
