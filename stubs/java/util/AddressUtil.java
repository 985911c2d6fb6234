/*
 * Stand-in (stubs/java) for fastjson2's address checks (com.alibaba.fastjson2.util.TypeUtils
 * validateIPv4 / validateIPv6) under the names the merged fastjson2 JSON-schema code in
 * ai.norsatix.assistant.ui.RecyclerView.ValueValidator uses; it forwards to the served TypeUtils.
 * No job runs through those cases.
 */
package util;

import com.alibaba.fastjson2.util.TypeUtils;

import java.util.UUID;

/** IP address checks. */
public final class AddressUtil {
    /** The value type of the UUID format check. */
    public static final Class VALUE_CLASS = UUID.class;

    private AddressUtil() {
    }

    /** Whether the text is a dotted IPv4 address; offset is where the address starts. */
    public static boolean isIpv4(int offset, String text) {
        return text != null && TypeUtils.validateIPv4(text.substring(offset));
    }

    /** Whether the text is an IPv6 address. */
    public static boolean isIpv6(String text) {
        return text != null && TypeUtils.validateIPv6(text);
    }
}
