/*
 * Tests a value against a check picked by kind, so one Predicate class serves many validators.
 * Kinds 0 to 4 test the runtime type of a Resource or for a non-null WeatherItemInfo. Kinds 5 to
 * 13 check that a string has a format: e-mail, IPv4, IPv6, URI, date-time, date, time, duration or
 * UUID. Any other kind only tests for non-null. Apart from the two IP kinds, which delegate to
 * TypeUtils, the string checks return false for null and catch the parse exceptions they expect.
 * The date-time, date and time checks handle fixed-width input by character position and
 * arithmetic, and pass other shapes to a full parser.
 */
package ai.norsatix.assistant.ui.RecyclerView;

import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.util.DateUtils;
import com.alibaba.fastjson2.util.TypeUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import validation.DomainValidator;
import validation.NetPatterns;

/**
 * Shared predicate whose check is selected by {@link #kind}.
 */
public final class ValueValidator implements Predicate {
    /**
     * Fixed at construction; every call of test runs the same branch.
     */
    public final int kind;

    public ValueValidator(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object o) {
        switch (kind) {
            case 0:
                // The cast makes a non-Resource argument throw ClassCastException, while null
                // passes the cast and yields false.
                return (Resource) o instanceof AroundResource;
            case 1:
                // Kinds 1 and 4 run the identical DefaultResource test.
                return (Resource) o instanceof DefaultResource;
            case 2:
                return (Resource) o instanceof WeatherResource;
            case 3:
                // True for any non-null value; an argument of another type throws on the cast
                // first.
                return (WeatherItemInfo) o != null;
            case 4:
                return (Resource) o instanceof DefaultResource;
            case 5:
                {
                    // e-mail address: local part plus a domain name or a bracketed IP address
                    String value = (String) o;
                    if (value != null && !value.endsWith(".")) {
                        Matcher matcher = NetPatterns.EMAIL_PATTERN.matcher(value);
                        if (matcher.matches()) {
                            String localPart = matcher.group(1);
                            // The local part (group 1) may have at most 64 characters and must
                            // also match LOCAL_PART_PATTERN on its own.
                            if (localPart.length() <= 64 && NetPatterns.LOCAL_PART_PATTERN.matcher(localPart).matches()) {
                                String domain = matcher.group(2);
                                Matcher ipMatcher = NetPatterns.IP_DOMAIN_PATTERN.matcher(domain);
                                // A domain in the bracketed-IP form is decided only by whether its
                                // inner address is a valid IPv4 or IPv6 address. No
                                // top-level-domain check applies to it.
                                if (ipMatcher.matches()) {
                                    String address = ipMatcher.group(1);
                                    if (!TypeUtils.validateIPv4(address) && !TypeUtils.validateIPv6(address)) {
                                        return false;
                                    }
                                } else {
                                    boolean validDomain;
                                    if (domain == null) {
                                        validDomain = false;
                                    } else {
                                        // The name is converted to ASCII before the 253-character
                                        // limit is checked, so the limit applies to the converted
                                        // form.
                                        String asciiDomain = DomainValidator.toAscii(domain);
                                        if (asciiDomain.length() <= 253) {
                                            Matcher domainMatcher = DomainValidator.DOMAIN_PATTERN.matcher(asciiDomain);
                                            if (domainMatcher.matches()) {
                                                // Every captured group is copied, but only the first
                                                // one is passed to isValidTld.
                                                int groupCount = domainMatcher.groupCount();
                                                String[] groups = new String[groupCount];
                                                int next;
                                                for (int index = 0; index < groupCount; index = next) {
                                                    next = index + 1;
                                                    groups[index] = domainMatcher.group(next);
                                                }
                                                validDomain = DomainValidator.isValidTld(groups[0]);
                                            } else {
                                                validDomain = false;
                                            }
                                        } else {
                                            validDomain = false;
                                        }
                                    }
                                    // This is a fallback: a domain that fails the pattern path is
                                    // still accepted if the whole domain passes isValidTld.
                                    if (!validDomain && !DomainValidator.isValidTld(domain)) {
                                        return false;
                                    }
                                }
                                return true;
                            }
                        }
                    }
                    return false;
                }
            case 6:
                return TypeUtils.validateIPv4((String) o);
            case 7:
                return TypeUtils.validateIPv6((String) o);
            case 8:
                {
                    String value = (String) o;
                    if (value != null && !value.isEmpty()) {
                        try {
                            // The parsed URI is discarded; only whether the constructor throws
                            // matters. Relative references such as "abc" are accepted too.
                            new URI(value);
                            return true;
                        } catch (URISyntaxException e) {}
                    }
                    return false;
                }
            case 9:
                {
                    // date-time: fast path for "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-ddTHH:mm:ss", else full parse
                    String value = (String) o;
                    if (value != null && !value.isEmpty()) {
                        // The fast path needs 19 characters with dashes at positions 4 and 7 and,
                        // below, a space or 'T' at 10 and colons at 13 and 16. Any other shape
                        // skips to the full parse.
                        if (value.length() == 19 && value.charAt(4) == '-' && value.charAt(7) == '-') {
                            char separator = value.charAt(10);
                            if ((separator == ' ' || separator == 'T') && value.charAt(13) == ':' && value.charAt(16) == ':') {
                                char y0 = value.charAt(0);
                                char y1 = value.charAt(1);
                                char y2 = value.charAt(2);
                                char y3 = value.charAt(3);
                                char m0 = value.charAt(5);
                                char m1 = value.charAt(6);
                                char d0 = value.charAt(8);
                                char d1 = value.charAt(9);
                                char h0 = value.charAt(11);
                                char h1 = value.charAt(12);
                                char mi0 = value.charAt(14);
                                char mi1 = value.charAt(15);
                                char s0 = value.charAt(17);
                                char s1 = value.charAt(18);
                                // All 14 digit positions must be ASCII digits. If one is not, the
                                // result is false without trying the full parser.
                                if (y0 >= '0' && y0 <= '9' && y1 >= '0' && y1 <= '9'
                                        && y2 >= '0' && y2 <= '9' && y3 >= '0' && y3 <= '9'
                                        && m0 >= '0' && m0 <= '9' && m1 >= '0' && m1 <= '9'
                                        && d0 >= '0' && d0 <= '9' && d1 >= '0' && d1 <= '9'
                                        && h0 >= '0' && h0 <= '9' && h1 >= '0' && h1 <= '9'
                                        && mi0 >= '0' && mi0 <= '9' && mi1 >= '0' && mi1 <= '9'
                                        && s0 >= '0' && s0 <= '9' && s1 >= '0' && s1 <= '9') {
                                    // Subtracting 48, the code of '0', turns a character into its
                                    // digit: "2023" gives 3 + 20 + 0 + 2000 = 2023.
                                    int year = y3 - 48
                                            + (y2 - 48) * 10 + (y1 - 48) * 100 + (y0 - 48) * 1000;
                                    int month = m1 - 48 + (m0 - 48) * 10;
                                    int day = d1 - 48 + (d0 - 48) * 10;
                                    // Any day up to 28 passes; beyond that, months 4, 6, 9 and 11
                                    // allow 30, February allows 29 in a leap year and 28
                                    // otherwise, and other months allow 31. A leap year is
                                    // divisible by 4 ((year & 3) == 0) and not by 100 unless by
                                    // 400, so 2024 and 2000 allow 29 while 1900 allows 28. The
                                    // time parts are bounded at hour 24, minute 60 and second 61.
                                    return month <= 12 && (day <= 28 || day <= (month != 2
                                            ? month != 4 && month != 6 && month != 9 && month != 11 ? 31 : 30
                                            : (year & 3) == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28))
                                            && h1 - 48 + (h0 - 48) * 10 <= 24
                                            && mi1 - 48 + (mi0 - 48) * 10 <= 60
                                            && s1 - 48 + (s0 - 48) * 10 <= 61;
                                }
                                return false;
                            }
                        }
                        try {
                            // A value the full parser turns into 0 milliseconds counts as invalid,
                            // as does one that makes the parser throw.
                            return DateUtils.parseMillis(value, DateUtils.DEFAULT_ZONE_ID) != 0L;
                        } catch (DateTimeException | JSONException e) {}
                    }
                    return false;
                }
            case 10:
                {
                    // date: fast path for "yyyy-MM-dd", else full parse
                    String value = (String) o;
                    if (value != null && !value.isEmpty()) {
                        // A 10-character value with dashes at 4 and 7 is decided here alone. If
                        // a position is not a digit, or the month or day check fails, the full
                        // parser is not tried.
                        if (value.length() == 10 && value.charAt(4) == '-' && value.charAt(7) == '-') {
                            char y0 = value.charAt(0);
                            char y1 = value.charAt(1);
                            char y2 = value.charAt(2);
                            char y3 = value.charAt(3);
                            char m0 = value.charAt(5);
                            char m1 = value.charAt(6);
                            char d0 = value.charAt(8);
                            char d1 = value.charAt(9);
                            // These numbers are computed before the digit check, but the matches
                            // call below runs first in the condition, so non-digit input fails
                            // before they are used. For example, "2023-02-29" gives year 2023,
                            // which is not a leap year, so the limit is 28 and the result is
                            // false.
                            int year = y3 - 48
                                    + (y2 - 48) * 10 + (y1 - 48) * 100 + (y0 - 48) * 1000;
                            int month = m1 - 48 + (m0 - 48) * 10;
                            int day = d1 - 48 + (d0 - 48) * 10;
                            if (value.matches("\\d{4}-\\d{2}-\\d{2}") && month <= 12 && (day <= 28 || day <= (month != 2
                                    ? month != 4 && month != 6 && month != 9 && month != 11 ? 31 : 30
                                    : (year & 3) == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28))) {
                                return true;
                            }
                        } else if (value.length() >= 9 && value.length() <= 40) {
                            try {
                                if (DateUtils.parseDate(value) != null) {
                                    return true;
                                }
                            } catch (DateTimeException | JSONException e) {}
                        }
                    }
                    return false;
                }
            case 11:
                {
                    // time: fast path for "HH:mm:ss", else full parse
                    String value = (String) o;
                    if (value != null && !value.isEmpty()) {
                        // A value with the "HH:mm:ss" shape is decided by the fast path alone. If
                        // its digit checks fail, the result is false without LocalTime.parse.
                        if (value.length() == 8 && value.charAt(2) == ':' && value.charAt(5) == ':') {
                            char h0 = value.charAt(0);
                            char h1 = value.charAt(1);
                            char mi0 = value.charAt(3);
                            char mi1 = value.charAt(4);
                            char s0 = value.charAt(6);
                            char s1 = value.charAt(7);
                            // The leading digits are limited first: hour tens 0 to 2, minute and
                            // second tens 0 to 6. The full values are then capped at 24, 60 and
                            // 61, so "23:59:59" passes and "25:00:00" fails the hour cap.
                            if (h0 >= '0' && h0 <= '2' && h1 >= '0' && h1 <= '9' && mi0 >= '0'
                                    && mi0 <= '6' && mi1 >= '0' && mi1 <= '9' && s0 >= '0'
                                    && s0 <= '6' && s1 >= '0' && s1 <= '9'
                                    && h1 - 48 + (h0 - 48) * 10 <= 24
                                    && mi1 - 48 + (mi0 - 48) * 10 <= 60
                                    && s1 - 48 + (s0 - 48) * 10 <= 61) {
                                return true;
                            }
                        } else {
                            try {
                                // ISO local-time text such as "10:15" or "10:15:30.5" is accepted
                                // here.
                                LocalTime.parse(value);
                                return true;
                            } catch (DateTimeParseException e) {}
                        }
                    }
                    return false;
                }
            case 12:
                {
                    String value = (String) o;
                    if (value != null && !value.isEmpty()) {
                        try {
                            // ISO-8601 durations such as "PT15M" or "P2DT3H" pass; any other text
                            // throws and gives false.
                            Duration.parse(value);
                            return true;
                        } catch (DateTimeParseException e) {}
                    }
                    return false;
                }
            case 13:
                {
                    // UUID: 32 hex digits, or 36 characters with dashes at 8, 13, 18 and 23
                    String value = (String) o;
                    if (value != null) {
                        // The 32-character form must be all hexadecimal digits, in either case.
                        if (value.length() == 32) {
                            for (int i = 0; i < 32; i++) {
                                char c = value.charAt(i);
                                if ((c < '0' || c > '9') && (c < 'A' || c > 'F')
                                        && (c < 'a' || c > 'f')) {
                                    return false;
                                }
                            }
                            return true;
                        }
                        // Lengths other than 32 and 36 fall through to false.
                        if (value.length() == 36) {
                            int i = 0;
                            while (true) {
                                if (i >= 36) {
                                    return true;
                                }
                                char c = value.charAt(i);
                                // A dash is required exactly at positions 8, 13, 18 and 23, with
                                // hex digits everywhere else. The first wrong character breaks the
                                // loop and gives false, while a clean pass such as
                                // "123e4567-e89b-12d3-a456-426614174000" reaches 36 and returns
                                // true.
                                if (i != 8 && i != 13 && i != 18 && i != 23
                                        ? (c < '0' || c > '9') && (c < 'A' || c > 'F')
                                        && (c < 'a' || c > 'f') : c != '-') {
                                    break;
                                }
                                i++;
                            }
                        }
                    }
                    return false;
                }
            default:
                // Every kind without its own case only checks that the value is non-null.
                return Objects.nonNull(o);
        }
    }
}
