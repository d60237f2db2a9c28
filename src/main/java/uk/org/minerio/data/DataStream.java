package uk.org.minerio.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stream of {@link DataBuffer}s from one source; listeners hear of each change of its state.
 */
public abstract class DataStream {
    public enum State {
        STARTED, STOPPED, FAILED
    }

    private final List<DataStreamListener> listeners = new CopyOnWriteArrayList<DataStreamListener>();
    private volatile State state = State.STOPPED;

    public void addDataStreamListener(DataStreamListener listener) {
        listeners.add(listener);
    }

    public State getState() {
        return state;
    }

    protected void setState(State state) {
        this.state = state;
        DataStreamEvent event = new DataStreamEvent(this);
        for (DataStreamListener listener : listeners) {
            listener.processDataStreamEvent(event);
        }
    }
}
