package uk.org.minerio.data;

/**
 * The decoder DecoderFactory shares among the buffers of text data.
 */
public class TextDecoder {
}
