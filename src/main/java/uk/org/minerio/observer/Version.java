/*
 * Wraps a dotted version string so one version can be tested as strictly later than another by
 * comparing their dot-separated parts in order.
 */
package uk.org.minerio.observer;

public final class Version {
    private final String wrapped;
    private Version(final String wrapped) {
        this.wrapped = wrapped;
    }
    public static Version version(final String wrapped) {
        return new Version(wrapped);
    }
    /**
     * Numeric parts compare as integers, so 1.10 is later than 1.9. A part that equals the other
     * part plus "-SNAPSHOT" counts as earlier, so 2.0 is later than 2.0-SNAPSHOT. If one version
     * runs out of parts first, the longer one wins. A non-numeric mismatch gives false.
     */
    public boolean isLaterThan(final Version other) {
        final String[] ourParts = wrapped.split("\\.");
        final String[] theirParts = other.wrapped.split("\\.");
        for (int a = 0; a < Math.max(ourParts.length, theirParts.length); a++) {
            if (a >= ourParts.length) {
                // "they" must have longer
                return false;
            }
            if (a >= theirParts.length) {
                // "we" must have longer
                return true;
            }
            final String ours = ourParts[a];
            final String theirs = theirParts[a];
            if (!ours.equals(theirs)) {
                if (theirs.equals(ours + "-SNAPSHOT")) {
                    return true;
                }
                if (ours.equals(theirs + "-SNAPSHOT")) {
                    return false;
                }
                final int result;
                try {
                    result = Integer.valueOf(ours).compareTo(Integer.valueOf(Integer.parseInt(theirs)));
                } catch (final NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
                if (result < 0) {
                    return false;
                } else if (result > 0) {
                    return true;
                }
            }
        }
        // Reached when every part matched or was numerically equal, as with "1.01" and "1.1";
        // plain string order then decides, and equal strings give false.
        return wrapped.compareTo(other.wrapped) > 0;
    }
}
