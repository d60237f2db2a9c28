package uk.org.minerio.codecs;

import uk.org.minerio.graphics.PixMap;

/**
 * Decodes a stream of MPEG-4 (or H.264) frames into PixMaps. Each stream has its own context,
 * since P-frames depend on the frames before them.
 */
public interface IMPEG4Decoder {
    /** The decoder state of one stream. */
    interface Context {
    }

    Context createContext();

    /** @return true if a picture was decoded into the PixMap */
    boolean decodeMPEG4(Context context, byte[] mpeg4Data, int length, PixMap pixMap);

    /** @return null once the context is released, else the context unchanged */
    Context destroyContext(Context context);
}
