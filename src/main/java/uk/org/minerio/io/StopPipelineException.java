package uk.org.minerio.io;

/**
 * Thrown by a pipeline stage that cannot take any more buffers; the stream feeding it stops.
 */
public class StopPipelineException extends Exception {
    private static final long serialVersionUID = 1L;

    public StopPipelineException(String message) {
        super(message);
    }
}
