package uk.org.minerio.control;

import java.util.BitSet;

/**
 * A fixed-width set of bits, as sent in the event and activity queries (cammask, almmask, ...).
 * Bit 0 is the first camera (or type, or region) and the least significant bit of the hex form.
 */
public class BitMask extends BitSet {

    private final int nbits;

    public BitMask(int nbits) {
        super(nbits);
        this.nbits = nbits;
    }

    /** The width given at construction. */
    @Override
    public int size() {
        return nbits;
    }

    public void setAll() {
        set(0, nbits);
    }

    /** nbits/4 hex digits (rounded up), most significant first, e.g. "0005" for bits 0 and 2 of 16. */
    public String toHex() {
        return bitsToHexString(this, nbits);
    }

    /** Bits 0 to 63 as a long. */
    public long toLong() {
        long[] words = toLongArray();
        return words.length == 0 ? 0 : words[0];
    }

    /**
     * The first nbits bits of the set as (nbits + 3) / 4 hex digits, most significant first.
     */
    public static String bitsToHexString(BitSet bits, int nbits) {
        StringBuilder sb = new StringBuilder();
        for (int digit = (nbits + 3) / 4 - 1; digit >= 0; digit--) {
            int value = 0;
            for (int bit = 3; bit >= 0; bit--) {
                int i = digit * 4 + bit;
                value = value << 1 | (i < nbits && bits.get(i) ? 1 : 0);
            }
            sb.append(Character.forDigit(value, 16));
        }
        return sb.toString();
    }
}
