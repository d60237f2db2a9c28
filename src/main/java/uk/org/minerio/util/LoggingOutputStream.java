package uk.org.minerio.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An OutputStream that writes each line given to it to a log4j Logger at a fixed level, so
 * System.out and System.err can be redirected into the log.
 */
public class LoggingOutputStream extends OutputStream {

    private final Logger logger;
    private final Level level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LoggingOutputStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public synchronized void write(int b) {
        if (b == '\n') {
            String text = line.toString();
            line.reset();
            if (text.endsWith("\r"))
                text = text.substring(0, text.length() - 1);
            if (!text.isEmpty())
                logger.log(level, text);
        } else {
            line.write(b);
        }
    }
}
