/*
 * Starts the process, then one thread each for stdout and stderr passes text of up to 4096 chars
 * to the processor. The callbacks run on those threads, so the two streams can report at the same
 * time. A waiter thread waits for the exit, then joins both pumps, so processEnded comes after all
 * output.
 */
package uk.org.minerio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs an external process and passes what it writes to its standard output and error, and then
 * its exit value, to an ExecProcessor.
 */
public final class ExecHelper {

    private final Process process;
    private final Thread waiter;

    private ExecHelper(final Process process, final ExecProcessor processor) {
        this.process = process;
        // The pumps start at once, so the process does not block on a full pipe buffer.
        final Thread out = pump(process.getInputStream(), processor, false);
        final Thread err = pump(process.getErrorStream(), processor, true);
        waiter = new Thread("ExecHelper") {
            @Override
            public void run() {
                try {
                    int exitValue = process.waitFor();
                    // The joins hold back processEnded until both streams are drained.
                    out.join();
                    err.join();
                    processor.processEnded(exitValue);
                } catch (InterruptedException e) {
                    process.destroy();
                }
            }
        };
        waiter.start();
    }

    public static ExecHelper exec(ExecProcessor processor, String... command) throws IOException {
        return new ExecHelper(new ProcessBuilder(command).start(), processor);
    }

    /**
     * Waits until the process has ended and the processor has been told.
     */
    public void waitFor() throws InterruptedException {
        waiter.join();
    }

    public void destroy() {
        // Does not wait. The waiter still reports the exit value once the process has ended.
        process.destroy();
    }

    private static Thread pump(final InputStream stream, final ExecProcessor processor, final boolean error) {
        Thread t = new Thread("ExecHelper " + (error ? "stderr" : "stdout")) {
            @Override
            public void run() {
                char[] buf = new char[4096];
                // Decodes with the platform's default charset.
                try (Reader r = new InputStreamReader(stream)) {
                    int n;
                    // read gives -1 at the end of the stream, which ends the loop.
                    while ((n = r.read(buf)) > 0) {
                        String s = new String(buf, 0, n);
                        if (error)
                            processor.processNewError(s);
                        else
                            processor.processNewInput(s);
                    }
                } catch (IOException ignored) {
                    // the stream closes when the process is destroyed
                }
            }
        };
        t.start();
        return t;
    }
}
