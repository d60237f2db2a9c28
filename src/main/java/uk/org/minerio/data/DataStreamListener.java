/*
 * DataStream.setState calls this once per listener for each change of state.
 */
package uk.org.minerio.data;

import java.util.EventListener;

public interface DataStreamListener extends EventListener {
    void processDataStreamEvent(DataStreamEvent event);
}
