package uk.org.minerio.util;

import java.util.EventListener;

/**
 * Receives the output of an external process run by ExecHelper.
 */
public interface ExecProcessor extends EventListener {

    void processNewInput(String input);

    void processNewError(String error);

    void processEnded(int exitValue);
}
