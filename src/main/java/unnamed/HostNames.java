/*
 * Host names in the form hosts are compared by: lower case, without scheme, port, path or a
 * leading "www.".
 */
package unnamed;

import java.util.Locale;

public final class HostNames {
    private HostNames() {
    }

    /** "https://WWW.Example.com:8080/x" and "example.com" both give "example.com". */
    public static String normalize(String address) {
        if (address == null) return "";
        String h = address.trim().toLowerCase(Locale.ROOT);
        int scheme = h.indexOf("://");
        if (scheme >= 0) h = h.substring(scheme + 3);
        int at = h.lastIndexOf('@');
        if (at >= 0) h = h.substring(at + 1);
        for (char c : new char[]{'/', '?', '#'}) {
            int i = h.indexOf(c);
            if (i >= 0) h = h.substring(0, i);
        }
        if (!h.startsWith("[")) {
            int colon = h.indexOf(':');
            if (colon >= 0) h = h.substring(0, colon);
        }
        return h.startsWith("www.") ? h.substring(4) : h;
    }
}
