/*
 * Drives a JNewSequencePanel and its NewSequenceTableModel through saving, loading and running a
 * sequence of preset files. Files passed to setFiles reach the table later and on the event
 * thread, so the tests poll the row count before going on. The first test saves two presets as a
 * sequence, reloads it from the .ops file, then presses Start and waits for the first preset to be
 * announced through a property change. The second test checks that table-model events are fired on
 * the event thread.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.control.SequencerProperties;

/**
 * Presets are small property files written by preset; a button is found by its label with a
 * depth-first search.
 */
public class JNewSequencePanelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aSequenceOfTwoPresetsIsSavedLoadedAndRun() throws Exception {
        File dir = tmp.getRoot();
        File a = preset(dir, "a.odp"), b = preset(dir, "b.odp");
        final JNewSequencePanel panel = new JNewSequencePanel();
        panel.setPresetDirectory(dir);
        panel.newSequenceTableModel.setSequenceDirectory(dir);
        panel.newSequenceTableModel.setFiles(new File[]{a, b});
        // Rows are added asynchronously, so this waits up to 100 × 20 ms, or 2 s, for both presets
        // to appear.
        for (int i = 0; i < 100 && panel.newSequenceTableModel.getRowCount() < 2; i++) Thread.sleep(20);
        panel.setSequenceControls(true);
        // The sequence is saved under the name "patrol" and read back from "patrol.ops", with the
        // extension added.
        panel.saveSequence(new File(dir, "patrol"));

        NewSequenceTableModel loaded = new NewSequenceTableModel(new File(dir, "patrol.ops"));
        assertEquals(2, loaded.getRowCount());
        // Column 0 holds each preset's name without its ".odp" extension, in the order the files
        // were given.
        assertEquals("a", loaded.getValueAt(0, 0));
        assertEquals("b", loaded.getValueAt(1, 0));

        final BlockingQueue<Object> shown = new LinkedBlockingQueue<Object>();
        // Only preset property changes are queued, so the first item polled is the first preset
        // the sequencer shows.
        panel.addPropertyChangeListener(e -> {
            if (SequencerProperties.preset.matches(e)) shown.add(e.getNewValue());
        });
        panel.getSequencer(); // made when a sequence is opened, before any Start
        final AbstractButton start = button(panel, "Start");
        SwingUtilities.invokeAndWait(start::doClick);
        // Waits up to 5 s; a null poll would fail on the cast-and-getName line rather than on the
        // assertion.
        assertEquals("a.odp", ((File) shown.poll(5, TimeUnit.SECONDS)).getName());
        // A second click stops the run, and the button's label returns to "Start".
        SwingUtilities.invokeAndWait(start::doClick);
        assertEquals("Start", start.getText());
    }

    @Test
    public void presetsAddedFromTheirFilesReachTheTableOnTheEventThread() throws Exception {
        final NewSequenceTableModel model = new NewSequenceTableModel();
        model.setSequenceDirectory(tmp.getRoot());
        final List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        model.addTableModelListener(e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
        final File[] files = { preset(tmp.getRoot(), "a.odp") };
        // setFiles is called from the event thread, while the rows themselves arrive later.
        SwingUtilities.invokeAndWait(() -> model.setFiles(files));
        for (int i = 0; i < 100 && model.getRowCount() < 1; i++) Thread.sleep(20);
        assertEquals(1, model.getRowCount());
        // Exactly one table event is expected, and it must have fired on the event thread.
        assertEquals(Collections.singletonList(true), onEventThread);
    }

    private static File preset(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileWriter out = new FileWriter(file)) {
            // One layout line is enough content for a preset file here.
            out.write("layout=SINGLE\n");
        }
        return file;
    }

    /**
     * Searches nested containers depth first and returns the first button with the given label, or
     * null if none has it.
     */
    private static AbstractButton button(java.awt.Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
            if (c instanceof java.awt.Container) {
                AbstractButton inner = button((java.awt.Container) c, text);
                if (inner != null) return inner;
            }
        }
        return null;
    }
}
