package uk.org.minerio.data;

import java.nio.charset.StandardCharsets;

/**
 * Decodes text data (UTF-8).
 */
public class TextDecoder {
    public String decodeText(DataBuffer buffer) {
        return StandardCharsets.UTF_8.decode(buffer.getData().duplicate()).toString();
    }
}
