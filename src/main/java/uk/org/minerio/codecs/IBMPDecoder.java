package uk.org.minerio.codecs;

import uk.org.minerio.graphics.PixMap;

/**
 * Decodes a BMP into a PixMap.
 */
public interface IBMPDecoder {
    /** @return true if the image was decoded into the PixMap */
    boolean decodeBMP(byte[] bmpData, PixMap pixMap);
}
