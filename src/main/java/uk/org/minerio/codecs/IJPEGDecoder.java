package uk.org.minerio.codecs;

import uk.org.minerio.graphics.PixMap;

/**
 * Decodes a JPEG into a PixMap.
 */
public interface IJPEGDecoder {
    /** @return true if the image was decoded into the PixMap */
    boolean decodeJPEG(byte[] jpegData, PixMap pixMap);
}
