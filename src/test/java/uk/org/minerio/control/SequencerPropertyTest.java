package uk.org.minerio.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import uk.org.minerio.control.SequencerControl.SequencerStatus;

/**
 * A Sequencer fires its status, through its PropertyFirer, as a typed Property.
 */
public class SequencerPropertyTest {

    @Test
    public void statusChangeReachesListenersAsTypedProperty() {
        Sequencer sequencer = new Sequencer();
        final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
        sequencer.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                events.add(evt);
            }
        });
        sequencer.setStatus(SequencerStatus.PAUSE);
        assertEquals(1, events.size());
        assertTrue(SequencerProperties.status.matches(events.get(0)));
        assertEquals(SequencerStatus.PAUSE, SequencerProperties.status.newValue(events.get(0)).some());
        assertTrue(SequencerProperties.status.oldValue(events.get(0)).isNone());
    }
}
