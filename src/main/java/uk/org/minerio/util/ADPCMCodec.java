package uk.org.minerio.util;

/**
 * IMA ADPCM audio codec: 16-bit mono PCM to 4 bits a sample and back.
 * <p>
 * A block is a 4-byte header (the predicted sample as a big-endian int16, the step index, a zero
 * byte) holding the coder state at the block's start, then two samples a byte, the first in the
 * high nibble. A block of n bytes thus carries 2 * (n - 4) samples, and each block decodes alone.
 * The encoder takes little-endian PCM as the microphone line gives it; the decoder gives
 * big-endian PCM as the audio player plays it.
 */
public class ADPCMCodec {
    private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8 };

    private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
            37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878,
            2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493,
            10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 };

    /** The encoder's state carries on from one block to the next. */
    private int predicted;
    private int index;

    /** Encodes little-endian 16-bit PCM into one block. */
    public byte[] encode(byte[] pcm) {
        int samples = pcm.length / 2;
        byte[] out = new byte[4 + (samples + 1) / 2];
        out[0] = (byte) (predicted >> 8);
        out[1] = (byte) predicted;
        out[2] = (byte) index;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            int step = STEP_TABLE[index];
            int diff = sample - predicted;
            int code = 0;
            if (diff < 0) {
                code = 8;
                diff = -diff;
            }
            if (diff >= step) { code |= 4; diff -= step; }
            if (diff >= step >> 1) { code |= 2; diff -= step >> 1; }
            if (diff >= step >> 2) { code |= 1; }
            predicted = next(predicted, step, code);
            index = clampIndex(index + INDEX_TABLE[code & 7]);
            out[4 + i / 2] |= (i % 2 == 0) ? code << 4 : code;
        }
        return out;
    }

    /** Decodes the first len bytes of a block into big-endian 16-bit PCM. */
    public static byte[] decode(byte[] adpcm, int len) {
        int predicted = (short) (((adpcm[0] & 0xFF) << 8) | (adpcm[1] & 0xFF));
        int index = clampIndex(adpcm[2]);
        byte[] out = new byte[4 * (len - 4)];
        for (int i = 0; i < 2 * (len - 4); i++) {
            int code = (i % 2 == 0) ? (adpcm[4 + i / 2] >> 4) & 0xF : adpcm[4 + i / 2] & 0xF;
            predicted = next(predicted, STEP_TABLE[index], code);
            index = clampIndex(index + INDEX_TABLE[code & 7]);
            out[2 * i] = (byte) (predicted >> 8);
            out[2 * i + 1] = (byte) predicted;
        }
        return out;
    }

    private static int next(int predicted, int step, int code) {
        int diff = step >> 3;
        if ((code & 4) != 0) diff += step;
        if ((code & 2) != 0) diff += step >> 1;
        if ((code & 1) != 0) diff += step >> 2;
        int value = (code & 8) != 0 ? predicted - diff : predicted + diff;
        return Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }

    private static int clampIndex(int index) {
        return Math.max(0, Math.min(STEP_TABLE.length - 1, index));
    }
}
