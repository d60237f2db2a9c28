/*
 * site writes a siteinfo.ini with a [SITE] section naming the site and its address, plus any extra
 * sections, into a fresh temporary folder, and loads it as a MineRioDevice. The first test then
 * puts sitetext.rtf and siteplan.jpg beside it and reads the buttons, the text and the plan back.
 * The second test writes only the ini and expects none of the three.
 */
package uk.org.minerio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;

import org.junit.Test;

import uk.org.minerio.io.file.ControlButtonData;

/** The control toolbar's buttons, the site text and the site plan come from the site's own folder. */
public class SiteFolderTest {
    private static MineRioDevice site(String extraIni) throws Exception {
        File dir = Files.createTempDirectory("site").toFile();
        // Each section heading and key starts a new line, so extra sections follow [SITE]
        // directly.
        Files.write(new File(dir, "siteinfo.ini").toPath(), ("[SITE]\nName=Depot\nAddress=127.0.0.1:8081\n" + extraIni).getBytes());
        return new MineRioDevice(new File(dir, "siteinfo.ini"));
    }

    @Test
    public void readsButtonsTextAndPlanFromTheSiteFolder() throws Exception {
        // Two sections, button1 and button2, each with a caption and a send line.
        MineRioDevice device = site("[button1]\ncaption=Gate open\nsend=/aux.frm?relay_close=2\n[button2]\ncaption=Preset 3\nsend=*201~~*903\n");
        Files.write(new File(device.getDirectory(), "sitetext.rtf").toPath(), "{\\rtf1\\ansi Key holder: night office\\par}".getBytes());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(device.getDirectory(), "siteplan.jpg"));

        List<ControlButtonData> buttons = device.getControlButtons();
        assertEquals(2, buttons.size());
        assertEquals("Gate open", buttons.get(0).getLabel());
        // The leading slash of "/aux.frm?relay_close=2" is not in the action, while "*201~~*903"
        // comes back unchanged.
        assertEquals("aux.frm?relay_close=2", buttons.get(0).getAction());
        assertEquals("*201~~*903", buttons.get(1).getAction());
        JTextPane pane = new JTextPane();
        // getSiteText fills the pane from sitetext.rtf and returns true; a bare site gives false.
        assertTrue(device.getSiteText(pane));
        assertTrue(pane.getDocument().getText(0, pane.getDocument().getLength()).contains("Key holder: night office"));
        // The plan keeps the width of 40 it was written with.
        assertEquals(40, device.getSitePlanAsImage().getWidth(null));
    }

    @Test
    public void aBareSiteHasNoToolbarTextOrPlan() throws Exception {
        MineRioDevice device = site("");
        assertTrue(device.getControlButtons().isEmpty());
        assertFalse(device.getSiteText(new JTextPane()));
        assertNull(device.getSitePlanAsImage());
    }
}
