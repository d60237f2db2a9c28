package uk.org.minerio.swing;

/**
 * The server refused a request (any reply other than 200).
 */
public class ForbiddenException extends Exception {

    public ForbiddenException(String message) {
        super(message);
    }
}
