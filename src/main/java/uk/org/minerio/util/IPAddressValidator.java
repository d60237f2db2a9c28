/*
 * Classifies an address by trying three patterns in turn: dotted-quad IPv4 first, then IPv6, then
 * host name. The first match wins, and null or an unmatched string gives INVALID.
 */
package uk.org.minerio.util;

import java.util.regex.Pattern;

/**
 * Tells whether an address is a literal IPv4 or IPv6 address or a host name to be looked up.
 */
public final class IPAddressValidator {

    public enum ipFormat { IPV4, IPV6, DNS, INVALID }

    /**
     * One decimal octet from 0 to 255 with no leading zero: 250 takes the 25x branch, 199 takes
     * the 1xx branch, and 01 matches none.
     */
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");
    private static final Pattern IPV6 = Pattern.compile("[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*");
    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*\\.?");

    private IPAddressValidator() {
    }

    public static ipFormat validate(String address) {
        if (address == null)
            return ipFormat.INVALID;
        if (IPV4.matcher(address).matches())
            return ipFormat.IPV4;
        if (IPV6.matcher(address).matches())
            return ipFormat.IPV6;
        if (HOST.matcher(address).matches())
            return ipFormat.DNS;
        return ipFormat.INVALID;
    }
}
