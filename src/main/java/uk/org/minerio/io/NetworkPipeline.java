package uk.org.minerio.io;

import fj.data.Option;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.org.minerio.control.Connection;
import uk.org.minerio.event.HttpConnectionEvent;
import uk.org.minerio.event.HttpConnectionListener;

/**
 * Reads streams from the network, each in its own {@link ImageReaderThread}, and passes every
 * buffer through a chain of {@link PipelineStage}s.
 */
public class NetworkPipeline {
    private final List<PipelineStage> stages = new CopyOnWriteArrayList<PipelineStage>();
    private final List<ImageReaderThread> readers = new CopyOnWriteArrayList<ImageReaderThread>();
    private final List<HttpConnectionListener> listeners = new CopyOnWriteArrayList<HttpConnectionListener>();
    private volatile Option<Integer> throttleCpu;
    private volatile int timeout;

    /** A pipeline without stages; they are added with {@link #appendStage}. */
    public NetworkPipeline(Option<Integer> throttleCpu) {
        this.throttleCpu = throttleCpu;
    }

    /** A pipeline that decodes what it reads and hands it to the display stage. */
    public NetworkPipeline(final PipelineStage display, Option<Integer> throttleCpu) {
        this(throttleCpu);
        // The decoder passes on only what it decodes, so layout records (video logs) go round it.
        // The readers (one a host) hand their buffers on one at a time, as the decoder and the
        // display, and the comment listeners behind it, take them.
        appendStage(new PipelineStage() {
            @Override
            public synchronized void enqueue(ImageBuffer buffer) throws StopPipelineException {
                boolean layout = buffer.getMIMEType().startsWith(ImageBuffer.MIME_LAYOUT);
                for (PipelineStage stage : layout ? Option.some(display) : nextStage()) {
                    stage.enqueue(buffer);
                }
            }

            @Override
            public void close() {
            }
        });
        appendStage(new ImageDecoder());
        appendStage(display);
    }

    /** Adds a stage at the end of the chain. */
    public synchronized void appendStage(PipelineStage stage) {
        if (!stages.isEmpty()) {
            stages.get(stages.size() - 1).setNextStage(stage);
        }
        stages.add(stage);
    }

    /** Starts a thread that reads the connection's stream into the first stage. */
    public ImageReaderThread addNewImageReader(Connection http) {
        Option<PipelineStage> first = stages.isEmpty() ? Option.<PipelineStage>none() : Option.some(stages.get(0));
        ImageReaderThread reader = new ImageReaderThread(http, this, first, throttleCpu);
        readers.add(reader);
        reader.start();
        return reader;
    }

    public boolean hasActiveReaders() {
        for (ImageReaderThread reader : readers) {
            if (reader.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Closes every reader and every stage. */
    public void stopAll() {
        for (ImageReaderThread reader : readers) {
            reader.close();
        }
        readers.clear();
        for (PipelineStage stage : stages) {
            stage.close();
        }
    }

    /** Drops the MPEG-4 and H.264 decoder state, as after a jump in the stream. */
    public void flushMPEG4Contexts() {
        for (PipelineStage stage : stages) {
            if (stage instanceof ImageDecoder) {
                ((ImageDecoder) stage).destroyAllMPEG4Contexts();
            }
        }
    }

    /** The time in milliseconds the stream may stay silent. */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** The buffers per second that readers started from now on pass on, or none for no limit. */
    public void setThrottleCpu(Option<Integer> throttleCpu) {
        this.throttleCpu = throttleCpu;
    }

    public void addHttpConnectionListener(HttpConnectionListener listener) {
        listeners.add(listener);
    }

    public void fireHttpConnectionEvent(HttpConnectionEvent event) {
        for (HttpConnectionListener listener : listeners) {
            listener.processHttpConnectionEvent(event);
        }
    }
}
