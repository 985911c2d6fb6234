/*
 * Stand-in (stubs/java) for fastjson2's domain-name validator (com.alibaba.fastjson2.schema
 * .DomainValidator), a package-private class of the served fastjson2 jar; only the merged library
 * code in ValueValidator (case 5) uses it, and no job runs through it. The TLD check forwards to
 * fastjson2's own list.
 */
package validation;

import java.lang.reflect.Method;
import java.net.IDN;
import java.util.regex.Pattern;

/** Checks domain names and top-level domains. */
public final class DomainValidator {
    /** Labels separated by dots; group 1 is the top-level label. */
    public static final Pattern DOMAIN_PATTERN = Pattern.compile(
            "^(?:\\p{Alnum}(?>[\\p{Alnum}-]{0,61}\\p{Alnum})?\\.)+(\\p{Alpha}(?>[\\p{Alnum}-]{0,61}\\p{Alnum})?)\\.?$");

    private DomainValidator() {
    }

    /** The domain in ASCII (punycode) form; an unconvertible name is returned unchanged. */
    public static String toAscii(String domain) {
        try {
            return IDN.toASCII(domain);
        } catch (IllegalArgumentException e) {
            return domain;
        }
    }

    /** Whether the name is a known top-level domain, by fastjson2's TLD lists. */
    public static boolean isValidTld(String tld) {
        try {
            Class<?> validator = Class.forName("com.alibaba.fastjson2.schema.DomainValidator");
            Method method = validator.getDeclaredMethod("isValidTld", String.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(null, tld);
        } catch (ReflectiveOperationException e) {
            // Here a missing fastjson2 class or method, or a failure inside its check, ends in
            // IllegalStateException; fastjson2's own isValidTld just returns its answer.
            throw new IllegalStateException("fastjson2 DomainValidator unavailable", e);
        }
    }
}
