/*
 * Starts the whole program once, with user.home pointed at a new temporary folder, and every test
 * works against that same running frame. The tests find components by walking container trees with
 * find, press buttons on the event thread with click, and use waitFor to poll until a window,
 * dialog or saved setting appears, failing after about twenty seconds. They cover the menu bar and
 * the Ctrl+1 to Ctrl+6 bindings, options kept on OK and dropped on Cancel, saving and loading a
 * display preset, the message for an empty preset file, and which drives newDrives reports as new.
 */
package uk.org.minerio.observer;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.org.minerio.control.Layout;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.swing.JSiteTreePanel;
import uk.org.minerio.swing.JViewer;

/** The program as started from main, with its settings folder in a fresh home folder. */
public class MineRioObserVerTest {
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("observer-home").toFile();
        // Set before main runs, so the .ObserVer folder checked later is made inside the temporary
        // folder.
        System.setProperty("user.home", home.getPath());
        MineRioObserVer.main(new String[]{"--disableThreadDumps", "--stdRedirectOff"});
        waitFor(() -> MineRioObserVer.frame.isShowing());
    }

    @Test
    public void theWindowOpensWithItsMenusAndHotkeys() {
        assertEquals("MineRio ObserVer", MineRioObserVer.frame.getTitle());
        JMenuBar bar = MineRioObserVer.frame.getJMenuBar();
        // Four menus, with File first and Help last. The menu at index 2 is the one openOptions
        // searches for the Options... item.
        assertEquals(4, bar.getMenuCount());
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Help", bar.getMenu(3).getText());
        // Each of Ctrl+1 to Ctrl+6 must have an entry in the window-wide input map of the root
        // pane.
        for (int key = KeyEvent.VK_1; key <= KeyEvent.VK_6; key++) {
            assertNotNull(MineRioObserVer.frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .get(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK)));
        }
        assertTrue(new File(home, ".ObserVer").isDirectory());
    }

    @Test
    public void optionsAreKeptOnOkAndNotOnCancel() throws Exception {
        // Four rounds on the auto-play box, each in a freshly opened Options dialog: change then
        // Cancel, change then OK, change then Cancel, and a last look then Cancel.
        AbstractButton autoPlay = autoPlayBox(openOptions());
        boolean before = autoPlay.isSelected();
        click(autoPlay);
        click(find(autoPlay.getTopLevelAncestor(), c -> c instanceof AbstractButton && "Cancel".equals(((AbstractButton) c).getText())));

        autoPlay = autoPlayBox(openOptions());
        assertEquals(before, autoPlay.isSelected());
        click(autoPlay);
        click(find(autoPlay.getTopLevelAncestor(), c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())));
        // Polls the saved file until its autoPlay entry reads the flipped value, written as "true"
        // or "false" just as String.valueOf gives it.
        waitFor(() -> String.valueOf(!before).equals(savedProperties().getProperty("autoPlay")));

        autoPlay = autoPlayBox(openOptions());
        assertEquals(!before, autoPlay.isSelected());
        click(autoPlay);
        click(find(autoPlay.getTopLevelAncestor(), c -> c instanceof AbstractButton && "Cancel".equals(((AbstractButton) c).getText())));

        autoPlay = autoPlayBox(openOptions());
        // Cancel after a change leaves the value that OK saved.
        assertEquals(!before, autoPlay.isSelected());
        click(find(autoPlay.getTopLevelAncestor(), c -> c instanceof AbstractButton && "Cancel".equals(((AbstractButton) c).getText())));
    }

    @Test
    public void aDisplayPresetIsSavedAndLoaded() throws Exception {
        JViewer viewer = (JViewer) find(MineRioObserVer.frame, c -> c instanceof JViewer);
        File preset = new File(home, "quad.odp");
        // The layout is saved as QUAD and changed to SINGLE before loading, so only the load can
        // bring QUAD back.
        viewer.getLayoutPlugin().setLayout(Layout.QUAD);
        PresetIO.saveTo(viewer, preset);
        viewer.getLayoutPlugin().setLayout(Layout.SINGLE);
        PresetIO.loadFrom(viewer, preset, JSiteTreePanel.getJSiteTree());
        assertEquals(Layout.QUAD, viewer.getLayoutPlugin().getLayout());
    }

    @Test
    public void anEmptyPresetFileIsReported() throws Exception {
        JViewer viewer = (JViewer) find(MineRioObserVer.frame, c -> c instanceof JViewer);
        File empty = new File(home, "empty.odp");
        assertTrue(empty.createNewFile());
        // PresetIO is started on an empty file and must report the failure in a dialog with the
        // unable-to-load title.
        new PresetIO(MineRioObserVer.frame, viewer, new ObserverProperties(), JSiteTreePanel.getJSiteTree(), empty).start();
        final Window message = waitForDialog(MineRioObserVer.UNABLE_TO_LOAD_DISPLAY_PRESET);
        SwingUtilities.invokeAndWait(message::dispose);
    }

    @Test
    public void aNewDriveIsNewToOnlyOnePoll() {
        File c = new File("/c"), d = new File("/d");
        // A growable list, so newDrives can add to it; the second call with the same drives must
        // then report nothing new.
        List<File> known = new ArrayList<File>(Arrays.asList(c));
        assertEquals(Arrays.asList(d), MineRioObserVer.newDrives(known, Arrays.asList(c, d)));
        assertTrue(MineRioObserVer.newDrives(known, Arrays.asList(c, d)).isEmpty());
    }

    private static AbstractButton autoPlayBox(Window options) {
        return (AbstractButton) find(options, c -> c instanceof AbstractButton && Common.AUTOMATICALLY_PLAY_VIDEO_FROM_NEW_DRIVES.equals(((AbstractButton) c).getText()));
    }

    /**
     * A menu's items live in its popup menu, so the search starts there. The item is clicked with
     * invokeLater so the test thread stays free to wait for the dialog by its title.
     */
    private static Window openOptions() throws Exception {
        JMenu tools = MineRioObserVer.frame.getJMenuBar().getMenu(2);
        final AbstractButton options = (AbstractButton) find(tools.getPopupMenu(), c -> c instanceof AbstractButton && "Options...".equals(((AbstractButton) c).getText()));
        SwingUtilities.invokeLater(options::doClick);
        return waitForDialog("Options");
    }

    private static Properties savedProperties() throws Exception {
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(new File(new File(home, ".ObserVer"), "observer.properties"))) {
            saved.load(in);
        }
        return saved;
    }

    /**
     * Keeps the last showing dialog with this title; because it goes through waitFor, it fails
     * after about twenty seconds.
     */
    private static Window waitForDialog(final String title) throws Exception {
        final Window[] found = new Window[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) found[0] = w;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(final Component button) throws Exception {
        // Casts to AbstractButton, so any other component fails with ClassCastException. The click
        // runs on the event thread, and this call waits for it to finish.
        SwingUtilities.invokeAndWait(((AbstractButton) button)::doClick);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 tries 50 ms apart, about twenty seconds, before fail.
        for (int i = 0; i < 400; i++) {
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /**
     * Searches depth-first in component order and returns the first match, or null.
     */
    private static Component find(Container container, Predicate<Component> wanted) {
        for (Component component : container.getComponents()) {
            if (wanted.test(component)) return component;
            if (component instanceof Container) {
                Component inner = find((Container) component, wanted);
                if (inner != null) return inner;
            }
        }
        return null;
    }
}
