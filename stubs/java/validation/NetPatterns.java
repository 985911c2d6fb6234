/*
 * Stand-in (stubs/java) for the e-mail patterns of fastjson2's JSON-schema string format check
 * (StringSchema), which fastjson2 keeps package-private; only the merged library code in
 * ValueValidator (case 5) uses them, and no job runs through it.
 */
package validation;

import java.util.regex.Pattern;

/** Patterns that split and check an e-mail address. */
public final class NetPatterns {
    /** Local part (group 1) and domain (group 2) around the last '@'. */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^\\s*?(.+)@(.+?)\\s*$");
    /** A bracketed IP address as domain; group 1 is the address. */
    public static final Pattern IP_DOMAIN_PATTERN = Pattern.compile("^\\[(.*)\\]$");
    /** Dot-separated atoms or quoted strings of the local part. */
    public static final Pattern LOCAL_PART_PATTERN = Pattern.compile(
            "^\\s*(((\\\\.)|[^\\s\\p{Cntrl}\\(\\)<>@,;:'\\\\\\\"\\.\\[\\]]|')+|(\"[^\"]*\"))"
                    + "(\\.(((\\\\.)|[^\\s\\p{Cntrl}\\(\\)<>@,;:'\\\\\\\"\\.\\[\\]]|')+|(\"[^\"]*\")))*$");

    private NetPatterns() {
    }
}
