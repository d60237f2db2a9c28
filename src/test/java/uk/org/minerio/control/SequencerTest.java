/*
 * Plays sequence files through a Sequencer and records the preset, max and status events it fires.
 * Separate tests cover a full run, a run stopped and restarted, and a sequence saved and read back
 * through the shared Sequence instance.
 */
package uk.org.minerio.control;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** A sequence file's presets shown in turn, each for its dwell time. */
public class SequencerTest {

    @Test
    public void stepsThroughThePresetsWithTheirDwellTimes() throws Exception {
        File dir = Files.createTempDirectory("seq").toFile();
        // A sequence file is a loop flag followed by one name,dwell-seconds line per preset.
        Files.write(new File(dir, "tour.ops").toPath(), "loop=false\nfront.odp,1\nyard.odp,2\n".getBytes());
        final List<String> shown = new ArrayList<String>();
        final List<Long> at = new ArrayList<Long>();
        final List<Object> ends = new ArrayList<Object>();
        Sequencer sequencer = new Sequencer();
        sequencer.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (SequencerProperties.preset.matches(evt)) {
                    shown.add(SequencerProperties.preset.newValue(evt).some().getName());
                    at.add(System.currentTimeMillis());
                } else if (SequencerProperties.max.matches(evt)) {
                    ends.add(SequencerProperties.max.newValue(evt).some());
                } else if (SequencerProperties.status.matches(evt)
                        && SequencerProperties.status.newValue(evt).some() == SequencerControl.SequencerStatus.TERMINATE) {
                    ends.add("end");
                }
            }
        });
        sequencer.setPresetDirectoryname(dir.getAbsolutePath());
        sequencer.setSequenceFilename("tour.ops");
        assertEquals(2, sequencer.loadSequence().size());
        sequencer.start();
        // 4.5 s covers front's 1 s and yard's 2 s with room for the terminate event.
        Thread.sleep(4500);
        sequencer.stop();
        assertEquals("[front.odp, yard.odp]", shown.toString());
        // Yard follows front after front's 1 s dwell, allowing 300 ms either way.
        assertEquals(1000, at.get(1) - at.get(0), 300);
        // The two max values are the same numbers as the two dwell times and come before the
        // terminate status.
        assertEquals("[1, 2, end]", ends.toString());
    }

    @Test
    public void savedSequenceLoadsBackWithDwellTimesKeptInRange() throws Exception {
        File file = new File(Files.createTempDirectory("seq").toFile(), "s.ops");
        // Sequence is a shared instance, so it is reset first so that presets from other tests do
        // not carry over.
        Sequence.getInstance().resetSequence();
        Sequencer.setSequence(Sequence.getInstance().updateSequence("/presets", java.util.Arrays.asList("a.odp", "b.odp")));
        Sequencer.getSequence().get(1).setPresetDwellTime(99999);
        Sequence.setLooping(true);
        Sequencer.saveSequence(file.getPath());
        List<Sequence.Preset> loaded = Sequence.getInstance().loadSequence(file);
        assertEquals("a", loaded.get(0).getID());
        // The first preset keeps the default dwell, 10000 ms.
        assertEquals(10000L, loaded.get(0).getDTMilliseconds());
        // The saved 99999 comes back capped at 3600.
        assertEquals(3600, loaded.get(1).getPresetDwellTime());
        assertEquals(true, Sequence.isLooping());
    }

    @Test
    public void aSequenceStoppedDuringAPresetRunsAgainToItsEnd() throws Exception {
        File dir = Files.createTempDirectory("seq").toFile();
        Files.write(new File(dir, "tour.ops").toPath(), "loop=false\nfront.odp,1\n".getBytes());
        final List<Object> seen = new CopyOnWriteArrayList<Object>();
        Sequencer sequencer = new Sequencer();
        sequencer.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (SequencerProperties.preset.matches(evt)) {
                    seen.add(SequencerProperties.preset.newValue(evt).some().getName());
                } else if (SequencerProperties.status.matches(evt)
                        && SequencerProperties.status.newValue(evt).some() == SequencerControl.SequencerStatus.TERMINATE) {
                    seen.add("end");
                }
            }
        });
        sequencer.setPresetDirectoryname(dir.getAbsolutePath());
        sequencer.setSequenceFilename("tour.ops");
        sequencer.loadSequence();
        sequencer.start();
        Thread.sleep(500);
        // Stopped 500 ms into front's 1 s dwell, before the sequence could end.
        sequencer.stop(); // within front's dwell
        sequencer.start();
        Thread.sleep(3000);
        sequencer.stop();
        // After the restart, front is shown again from the beginning and the sequence ends
        // normally, with no event left from the first run.
        assertEquals("[front.odp, front.odp, end]", seen.toString());
    }
}
