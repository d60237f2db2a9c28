package uk.org.minerio.util;

/**
 * Null-safe, locale-independent string comparisons.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * True when both are null, or both are non-null and equal ignoring case.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Orders ignoring case, with null before any string.
     */
    public static int compareToIgnoreCase(String a, String b) {
        if (a == null || b == null)
            return a == b ? 0 : a == null ? -1 : 1;
        return a.compareToIgnoreCase(b);
    }
}
