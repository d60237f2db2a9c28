package uk.org.minerio.data;

import java.util.EventObject;

/**
 * Tells that a {@link DataStream} changed its state.
 */
public class DataStreamEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public DataStreamEvent(DataStream source) {
        super(source);
    }

    @Override
    public DataStream getSource() {
        return (DataStream) super.getSource();
    }
}
