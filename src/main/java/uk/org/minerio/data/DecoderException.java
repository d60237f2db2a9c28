package uk.org.minerio.data;

/**
 * Thrown when data cannot be decoded by the decoder it was given to.
 */
public class DecoderException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DecoderException(String message) {
        super(message);
    }
}
