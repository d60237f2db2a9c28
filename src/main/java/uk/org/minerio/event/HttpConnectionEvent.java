package uk.org.minerio.event;

import uk.org.minerio.control.ConnectionFactory;

/**
 * The state of an HTTP request or stream. Types: 0 a message only (see getMessage), 1 stream
 * stalled or timed out, 2 resumed, 3 timed out or refused, 4 failed, 5 starting, 6 succeeded,
 * 8 stream finished, 9 failed after authorisation was tried.
 */
public class HttpConnectionEvent {

    public static final int MESSAGE = 0;

    private final ConnectionFactory url;
    private final int type;
    private final String message;

    public HttpConnectionEvent(ConnectionFactory url, int type) {
        this.url = url;
        this.type = type;
        this.message = null;
    }

    public HttpConnectionEvent(ConnectionFactory url, String message) {
        this.url = url;
        this.type = MESSAGE;
        this.message = message;
    }

    public ConnectionFactory getURL() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
