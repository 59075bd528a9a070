/*
 * Screens the host of a panel list URL before it is contacted. normalizeHost reduces the URL to a
 * lowercase host and returns an empty string for anything it refuses. checkPanelAddress resolves
 * that host and throws if any resolved address lies in a private, reserved or special IPv4 or IPv6
 * range, or inside a subnet of one of this device's active interfaces. IPv6 forms that carry an
 * IPv4 address are unwrapped and judged by the IPv4 rules.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class HostValidator {

    public static final TrackingHub helper = new TrackingHub();

    /**
     * Reads three bytes from offset o, so the array needs at least o+3 bytes. Matches 0/8, 10/8,
     * 127/8, 100.64/10, 169.254/16, 172.16/12, 192.168/16, 192.0.0/24, 192.0.2/24, 192.88.99/24,
     * 198.51.100/24, 203.0.113/24 and everything from 224 up. Masks test prefixes shorter than a
     * byte: for 172.20, 20 & 0xF0 = 16 blocks it, while 172.32 gives 32 and passes.
     */
    public static boolean isPrivateAddress(byte[] a, int o) {
        int A = a[o] & 0xFF, B = a[o + 1] & 0xFF, C = a[o + 2] & 0xFF;
        return A == 0 ||
                A == 10 ||
                A == 127 ||
                (A == 100 && (B & 0xC0) == 64) ||
                (A == 169 && B == 254) ||
                (A == 172 && (B & 0xF0) == 16) ||
                (A == 192 && B == 168) ||
                (A == 192 && B == 0 && (C == 0 || C == 2)) ||
                (A == 192 && B == 88 && C == 99) ||
                (A == 198 && B == 51 && C == 100) ||
                (A == 203 && B == 0 && C == 113) ||
                A >= 224;
    }

    public static boolean isZeroRange(byte[] a, int from, int to) {
        // Covers the half-open range [from, to); an empty range counts as all zero.
        for (int i = from; i < to; i++) if (a[i] != 0) return false;
        return true;
    }

    // IPv6 forms that embed an IPv4 address (mapped, NAT64, 6to4, Teredo) are checked against the IPv4 ranges.
    private static boolean isPrivateV6(byte[] a) {
        // ::ffff:a.b.c.d, the IPv4-mapped form.
        if (isZeroRange(a, 0, 10) && a[10] == (byte) 0xFF && a[11] == (byte) 0xFF)
            return isPrivateAddress(a, 12);
        // ::ffff:0:a.b.c.d, the IPv4-translated form.
        if (isZeroRange(a, 0, 8) && a[8] == (byte) 0xFF && a[9] == (byte) 0xFF &&
                isZeroRange(a, 10, 12))
            return isPrivateAddress(a, 12);
        // IPv4-compatible ::a.b.c.d. The extra zero test on bytes 12 to 14 also blocks :: and ::1,
        // since ::1 has those bytes all zero.
        if (isZeroRange(a, 0, 12))
            return isPrivateAddress(a, 12) || isZeroRange(a, 12, 15);
        // 64:ff9b::/96 NAT64 with the IPv4 address in the last four bytes; the branch below
        // handles the 64:ff9b:1::/48 local-use prefix.
        if (a[0] == 0 && a[1] == 0x64 && a[2] == (byte) 0xFF && a[3] == (byte) 0x9B) {
            if (isZeroRange(a, 4, 12))
                return isPrivateAddress(a, 12);
            if (a[4] == 0 && a[5] == 1) {
                if (isZeroRange(a, 6, 12))
                    return isPrivateAddress(a, 12);
                // In the /48 embedding byte 8 must be zero and the IPv4 bytes sit at 6, 7, 9 and
                // 10, so a nonzero byte 8 is refused outright.
                if (a[8] != 0)
                    return true;
                return isPrivateAddress(new byte[]{a[6], a[7], a[9], a[10]}, 0);
            }
        }
        // 6to4, 2002::/16, carries the IPv4 address in bytes 2 to 5.
        if (a[0] == 0x20 && a[1] == 0x02) return isPrivateAddress(a, 2);
        // Teredo, 2001:0::/32, stores the client IPv4 address bit-inverted in the last four bytes,
        // so each byte is flipped back before the check.
        if (a[0] == 0x20 && a[1] == 0x01 && a[2] == 0 && a[3] == 0)
            return isPrivateAddress(new byte[]{(byte) ~a[12], (byte) ~a[13],
                    (byte) ~a[14], (byte) ~a[15]}, 0);
        // 2001:db8::/32 documentation prefix.
        if (a[0] == 0x20 && a[1] == 0x01 && (a[2] & 0xFF) == 0x0D && (a[3] & 0xFF) == 0xB8)
            return true;
        // 100::/64 discard-only prefix.
        if (a[0] == 1 && a[1] == 0 && isZeroRange(a, 2, 8))
            return true;
        int a0 = a[0] & 0xFF;
        // fc00::/7 unique local, fe80::/10 link-local, fec0::/10 site-local and ff00::/8
        // multicast.
        return (a0 & 0xFE) == 0xFC ||
                (a0 == 0xFE && (a[1] & 0xC0) == 0x80) ||
                (a0 == 0xFE && (a[1] & 0xC0) == 0xC0) ||
                a0 == 0xFF;
    }

    public static String normalizeHost(String url) {
        if (url == null) return "";
        url = url.trim();
        if (url.indexOf('\\') >= 0) return "";
        try {
            URL u = new URL(url);
            String proto = u.getProtocol() == null ? "" : u.getProtocol().toLowerCase(Locale.ROOT);
            if (!proto.equals("http") && !proto.equals("https")) return "";
            if (u.getUserInfo() != null) return "";
            String host = u.getHost() == null ? "" : u.getHost();
            if (host.startsWith("[") && host.endsWith("]")) host = host.substring(1, host.length() - 1);
            host = host.toLowerCase(Locale.ROOT);
            if (HOST_PATTERN.matcher(host).matches()) return host;
        } catch (MalformedURLException e) { }
        return "";
    }

    /**
     * Matches either a hostname of 1 to 253 letters, digits, dots, underscores and hyphens, or an
     * address literal of 2 to 45 hex digits, colons and dots.
     */
    public static final Pattern HOST_PATTERN =
            Pattern.compile("[a-z0-9._-]{1,253}|[0-9a-f:.]{2,45}");

    public static boolean isHttpUrl(String url) {
        // Case-insensitive scheme prefix test after trimming; null gives false.
        if (url == null) return false;
        url = url.trim().toLowerCase(Locale.ROOT);
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void checkPanelAddress(String host) throws java.io.IOException {
        try {
            host = normalizeHost(host);
            if (host.isEmpty()) throw new BlockedAddressException("endereço da lista do painel que não se lê");
            // Every resolved address is checked, so one blocked answer among several public ones
            // still blocks the host.
            InetAddress[] addrs = InetAddress.getAllByName(host);
            if (addrs == null || addrs.length == 0) throw new UnknownHostException("sem endereço");
            List<ByteChunk> localNets = null;
            for (InetAddress a : addrs) {
                byte[] r = a == null ? null : a.getAddress();
                // Null addresses, and lengths other than 4 or 16 bytes, are refused as well.
                if (r == null || (r.length == 4 ? isPrivateAddress(r, 0)
                        : r.length == 16 ? isPrivateV6(r) : true))
                    throw new BlockedAddressException(
                            "o endereço da lista do painel cai numa rede de dentro (casa/empresa)");
                // Interface subnets are gathered once, on the first address, skipping interfaces
                // that are down, loopback or point-to-point. An enumeration failure keeps the
                // networks listed so far.
                if (localNets == null) {
                    localNets = new ArrayList<ByteChunk>();
                    try {
                        for (Enumeration<NetworkInterface> it =
                                     NetworkInterface.getNetworkInterfaces();
                             it != null && it.hasMoreElements();) {
                            NetworkInterface nif = it.nextElement();
                            try {
                                if (!nif.isUp() || nif.isLoopback() || nif.isPointToPoint()) continue;
                            } catch (SocketException se) { continue; }
                            for (InterfaceAddress ia : nif.getInterfaceAddresses())
                                if (ia != null && ia.getAddress() != null)
                                    localNets.add(new ByteChunk(
                                            ia.getAddress().getAddress(), ia.getNetworkPrefixLength()));
                        }
                    } catch (SocketException e) {
                        // keep whatever networks were listed so far
                    } catch (RuntimeException e) {
                        // keep whatever networks were listed so far
                    }
                }
                boolean onMyNet = false;
                if (a != null) {
                    byte[] bb = a.getAddress();
                    scan: for (ByteChunk n : localNets) {
                        // Entries of the other address family fail the length test and are
                        // skipped.
                        if (n == null || n.bytes == null || n.bytes.length != bb.length) continue;
                        int floor = bb.length == 4 ? 16 : 48, bits = n.length;
                        if (bits < floor || bits > bb.length * 8) continue;
                        int i = 0;
                        while (bits >= 8) { if (bb[i] != n.bytes[i]) continue scan; bits -= 8; i++; }
                        if (bits != 0) { int m = (0xFF << (8 - bits)) & 0xFF;
                            if ((bb[i] & m) != (n.bytes[i] & m)) continue scan; }
                        onMyNet = true;
                        break;
                    }
                }
                if (onMyNet)
                    throw new BlockedAddressException("o endereço da lista do painel cai na rede da própria TV");
            }
        } catch (Throwable t) {
            // Every failure leaves through sneakyThrow unchanged, checked or not, so callers see
            // BlockedAddressException or UnknownHostException even though no throws clause is
            // declared.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
        // return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
