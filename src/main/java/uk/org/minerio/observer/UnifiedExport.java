/*
 * Builds the export-format panel, with its evidence disc, AVI file and DVD-Video options, and
 * turns the ticked options into one background export job. Change listeners keep the evidence disc
 * and DVD options mutually exclusive, and enable the PAL/NTSC, writer and filename controls only
 * while their option is ticked. worker() burns the evidence disc first and stops if that fails,
 * then runs the AVI and DVD exports through ParExportWorker, then may delete the index's partition
 * files. The evidence path finds writers, builds an ISO with MkIsoFs from copied files, burns it
 * with CdRecord, and repeats while the user asks for another copy.
 */
package uk.org.minerio.observer;

import fj.Effect;
import fj.P2;
import fj.data.Option;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import uk.org.minerio.control.BitMask;
import uk.org.minerio.dvd.CdRecord;
import uk.org.minerio.dvd.MkIsoFs;
import uk.org.minerio.export.AviFormat;
import uk.org.minerio.export.ExportFormat;
import uk.org.minerio.export.Mpeg2Format;
import uk.org.minerio.export.PalOrNtsc;
import uk.org.minerio.export.media.WindowsMediaExportHandler;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.swing.EDT;
import uk.org.minerio.swing.JFilename;
import uk.org.minerio.swing.ParExportWorker;
import uk.org.minerio.swing.UserNotification;
import uk.org.minerio.swing.Worker;
import uk.org.minerio.util.OperatingSystem;
import uk.org.minerio.util.ResourceHelper;

public final class UnifiedExport {
    /**
     * Outer panel for callers to embed; the constructor adds every other control to it through a
     * titled two-row panel.
     */
    public final JPanel newDownloadButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    public final JCheckBox dvd = new JCheckBox("DVD-Video");
    public final JRadioButton pal;
    public final JRadioButton ntsc;
    public final JLabel selectDvdWriter;
    public final JComboBox dvdWriterSelector;
    public final JCheckBox evidenceDisc;
    public final JCheckBox avi;
    /**
     * Wrapped in EDT and read from the background export through an EDT.Task in aviOrDvd.
     */
    public final EDT<JFilename> filename;

    /**
     * Returns true once a disc is burned and the user declines further copies, and false when no
     * drive is found, no writer is chosen, or an IOException occurs. Only partition files whose
     * names end in .par or .vid, in any letter case, are put on the disc.
     */
    private static boolean evidenceDisc(final MasterIndexFile index,
        final UserNotification user,
        final Component component) {
        final PartitionFile[] vdf = index.getFiles();
        final List<String> files = new ArrayList<String>();
        for (final PartitionFile df : vdf) {
            if (df.getName() != null &&
                (df.getName().toLowerCase(Locale.ENGLISH).endsWith(".par") ||
                df.getName().toLowerCase(Locale.ENGLISH).endsWith(".vid"))) {
                files.add(df.getAbsolutePath());
            }
        }
        try {
            // Progress is split so that scanning and ISO building fill 0 to 33 and burning fills
            // 33 to 100; the effect forwards each progress and action pair into that sub-range.
            final UserNotification subProgress = user.subProgress(0, 33);
            final Effect<P2<Integer, String>> effect = new Effect<P2<Integer, String>>() {
                @Override
                public void e(final P2<Integer, String> progressAndAction) {
                    subProgress.progress(progressAndAction._1(), progressAndAction._2());
                }
            };
            user.progress(1, Common.SCANNING_FOR_DISC_WRITERS);
            final Map<String, String> drives = getDrives(component, effect);
            if (drives.isEmpty()) {
                user.notify("Cannot find any drives to write to.");
                user.progress(100, "Cannot find any drives to write to.");
                return false;
            }
            // The user picks by the map's display key, and the matching value, a device id, is
            // what gets passed to CdRecord.
            final Option<String> chosenOption = user.chooseOneOf(Common.SELECT_DISC_WRITER, drives.keySet().toArray(new String[0]));
            if (chosenOption.isNone()) {
                user.progress(100, "Aborted");
                return false;
            }
            final String chosen = drives.get(chosenOption.some());
            user.notify(Common.MAKE_SURE_THERE_IS_A_BLANK_DISC_IN_THE_DRIVE_BEFORE_PROCEEDING);
            System.out.println(drives);
            System.out.println("User chose " + chosen);
            final WindowsMediaExportHandler handler = new WindowsMediaExportHandler();
            final Map<File, String> locations = new HashMap<File, String>();
            // Maps each local file to its place on the disc; a later putAll replaces an earlier
            // entry for the same File.
            locations.putAll(handler.createObserver());
            locations.putAll(handler.copyVideoFiles(files));
            locations.putAll(handler.createWatermarkReport(files, InetAddress.getLocalHost().getHostName()));
            // Each copy gets its own temp ISO, which is removed once it has been burned.
            final File iso = File.createTempFile("evidence", ".iso");
            // Ensures the image is still removed at JVM exit if burning throws before the explicit
            // delete below runs.
            iso.deleteOnExit();
            MkIsoFs.mkIsoFs(effect,
                MkIsoFs.o(iso),
                MkIsoFs.r(),
                MkIsoFs.J(),
                MkIsoFs.from(locations));
            user.progress(33, Common.BURNING_DISC_IMAGE);
            final UserNotification subProgress2 = user.subProgress(33, 100);
            final Effect<P2<Integer, String>> effect2 = new Effect<P2<Integer, String>>() {
                @Override
                public void e(final P2<Integer, String> progressAndAction) {
                    subProgress2.progress(progressAndAction._1(), progressAndAction._2());
                }
            };
            final String result = CdRecord.cdRecord(component, effect2,
                CdRecord.eject,
                CdRecord.v,
                CdRecord.dev(chosen),
                CdRecord.iso(iso));
            iso.delete();
            System.out.println(result);
            user.progress(100, Common.COMPLETE);
            final Object[] optionTitle = {"Yes","No"};
            final int n = JOptionPane.showOptionDialog(
                component,
                Common.MAKE_ANOTHER_COPY,
                "Disk Copy Successful..",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                optionTitle,
                optionTitle[0]);
            // showOptionDialog returns 0 only for "Yes"; "No" or closing the dialog ends with
            // true, while "Yes" recurses and repeats the drive scan, ISO build and burn for one
            // more copy.
            if (n != 0) {
                return true;
            }
            return evidenceDisc(index, user, component);
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (final IOException e) {
            // String.valueOf guards a null message. Messages containing "failed with exit code"
            // skip the stack trace, but every IOException ends with its message shown as progress
            // and a false result.
            if (!String.valueOf(e.getMessage()).contains("failed with exit code")) {
                e.printStackTrace();
            }
            user.progress(100, e.getMessage());
            return false;
        } catch (final InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns writers keyed by display name, sorted by key through the TreeMap. On Windows a
     * bundled VBScript is copied to a temp file and run with cscript. If that finds nothing or
     * throws an IOException, control falls through, with no break, to the CdRecord scanbus path
     * that every other system uses.
     */
    private static Map<String, String> getDrives(final Component component, final Effect<P2<Integer, String>> effect) throws IOException, InterruptedException {
        final Map<String, String> drives = new HashMap<String, String>();
        String scsidev;
        switch (OperatingSystem.getOperatingSystem()) {
        case Windows:
            try {
                final InputStream is = ResourceHelper.getInputStream("uk/org/minerio/observer/Win_Drive_script.vbs");
                final BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                final File observerBat = File.createTempFile("Win_Drive_Script", ".vbs");
                String s;
                final PrintWriter fw = new PrintWriter(new FileWriter(observerBat));
                while ((s = br.readLine()) != null) {
                    fw.println(s);
                }
                br.close();
                fw.close();
                final Process p = Runtime.getRuntime().exec(new String[] {"cscript", "//Nologo", observerBat.getPath()});
                String driveLetter;
                final BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // the script prints a drive letter line followed by its device id line
                while ((driveLetter = input.readLine()) != null) {
                    scsidev = input.readLine();
                    if(scsidev != null) {
                        drives.put(driveLetter.trim(), scsidev.trim());
                    }
                }
                input.close();
                observerBat.deleteOnExit();
                // Only a non-empty result leaves the switch here; an empty one falls into the
                // default branch.
                if (!drives.isEmpty()) {
                    break;
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        // Keeps only scanbus lines containing "cd-rom". For example, a line with the text
        // "\t1,0,0\t 100) 'VEN' 'DVD-RW X' 'rev' Removable CD-ROM" gives the id "1,0,0" and the
        // key "DVD-RW X", which is the text after the first "' '" up to the next quote.
        default:
            final List<String> drivesString =
                new ArrayList<String>(Arrays.asList(CdRecord.cdRecord(component, effect, CdRecord.scanbus).split("\n")));
            final Iterator<String> iterator = drivesString.iterator();
            while (iterator.hasNext()) {
                final String drive = iterator.next();
                if (!drive.toLowerCase(Locale.ENGLISH).contains("cd-rom")) {
                    iterator.remove();
                    continue;
                }
                scsidev = extractDriveId(drive);
                final String temp = drive.substring(drive.indexOf("' '") + 3);
                final String driveLetter = temp.substring(0, temp.indexOf("'"));
                drives.put(driveLetter.trim(), scsidev.trim());
            }
            break;
        }
        return new TreeMap<String, String>(drives);
    }

    /**
     * Character 9 is the tab, so this returns the text between the first and second tabs; a line
     * with fewer than two tabs makes substring throw StringIndexOutOfBoundsException.
     */
    private static String extractDriveId(final String chosen) {
        return chosen.substring(chosen.indexOf(9) + 1,
            chosen.indexOf(9, chosen.indexOf(9) + 1));
    }

    public UnifiedExport(final JFileChooser fileChooser) {

        // Reads evidenceDisc only when the event fires, by which time the constructor has assigned
        // it; ticking DVD clears the evidence disc box.
        dvd.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(final ChangeEvent e) {
                if (dvd.isSelected() &&
                    evidenceDisc.isSelected()) {
                    evidenceDisc.setSelected(false);
                }
            }
        });
        pal = new JRadioButton("PAL");
        ntsc = new JRadioButton("NTSC");
        selectDvdWriter = new JLabel(Common.SELECT_DISC_WRITER);
        dvdWriterSelector = new JComboBox();
        // Lists every file-system root and selects the last one whose path starts with "D"; if
        // none does, the combo box keeps its default selection.
        for (final File root : File.listRoots()) {
            dvdWriterSelector.addItem(root.getAbsolutePath());
            if (root.getAbsolutePath().startsWith("D")) {
                dvdWriterSelector.setSelectedItem(root.getAbsolutePath());
            }
        }
        evidenceDisc = new JCheckBox(Common.EVIDENCE_CD_OR_DVD);
        // Mirror of the DVD listener: ticking the evidence disc clears DVD, so at most one of the
        // two stays selected.
        evidenceDisc.addChangeListener(new ChangeListener() {

                @Override
            public void stateChanged(final ChangeEvent e) {
                if (evidenceDisc.isSelected() &&
                    dvd.isSelected()) {
                    dvd.setSelected(false);
                }
            }
        });
        avi = new JCheckBox(Common.AVI_FOR_MEDIA_PLAYERS);
        // Defaults to export.avi; the chooser shows .avi files, in any letter case, and
        // directories, and ".avi" is passed as the file extension.
        filename = EDT.create(new JFilename("export.avi", new FileFilter() {
                @Override
                public boolean accept(final File f) {
                    return f.getName().toLowerCase(Locale.ENGLISH).endsWith(".avi") || f.isDirectory();
                }
    
                @Override
                public String getDescription() {
                    return Common.AVI;
                }
            }, fileChooser, ".avi"));
        final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topPanel.add(evidenceDisc);
        topPanel.add(avi);
        topPanel.add(filename.get().component);
        final JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottomPanel.add(dvd);
        bottomPanel.add(pal);
        // PAL starts selected, and the DVD-only controls start disabled until the DVD listener
        // below enables them.
        pal.setSelected(true);
        pal.setEnabled(false);
        bottomPanel.add(ntsc);
        ntsc.setEnabled(false);
        bottomPanel.add(selectDvdWriter);
        selectDvdWriter.setEnabled(false);
        bottomPanel.add(dvdWriterSelector);
        dvdWriterSelector.setEnabled(false);
        final JPanel titlePanel = new JPanel(new GridLayout(2, 1));
        titlePanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), Common.EXPORT_FORMAT));
        topPanel.setBorder(BorderFactory.createEmptyBorder());
        titlePanel.add(topPanel);
        titlePanel.add(bottomPanel);
        newDownloadButtonPanel.add(titlePanel);
        dvd.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                pal.setEnabled(dvd.isSelected());
                ntsc.setEnabled(dvd.isSelected());
                selectDvdWriter.setEnabled(dvd.isSelected());
                dvdWriterSelector.setEnabled(dvd.isSelected());
            }
        });
        // The filename field starts disabled and follows the AVI box through the listener below.
        filename.get().component.setEnabled(false);
        avi.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                filename.get().component.setEnabled(avi.isSelected());
            }
        });
        // The button group makes PAL and NTSC mutually exclusive.
        final ButtonGroup group = new ButtonGroup();
        group.add(pal);
        group.add(ntsc);
    }

    /**
     * The steps run in a fixed order within one background job: evidence disc, then AVI, then DVD.
     * A failed or cancelled evidence disc returns early, skipping the later exports and the
     * temp-file deletion. Deletion closes the index before removing each partition file.
     */
    public Worker worker(final MasterIndexFile index,
        final BitMask cameraMask,
        final UserNotification user,
        final Component component,
        final boolean isTempDelete) {
        return new Worker() {
            @Override
            protected void doInBackground() {
                if (evidenceDisc.isSelected()) {
                    if (!evidenceDisc(index, user, component)) {
                        user.notify(null);
                        return;
                    }
                }

                if (avi.isSelected()) {
                    aviOrDvd(index, cameraMask, new AviFormat(), user);
                }

                if (dvd.isSelected()) {
                    user.notify(Common.MAKE_SURE_THERE_IS_A_BLANK_DISC_IN_THE_DRIVE_BEFORE_PROCEEDING);
                    aviOrDvd(index, cameraMask, new Mpeg2Format(ntsc.isSelected() ? PalOrNtsc.NTSC : PalOrNtsc.PAL), user);
                }
                user.notify(Common.COMPLETE);
                if (isTempDelete) {
                    index.closeAll();
                    for (final PartitionFile file : index.getFiles()) {
                        final File f = new File(file.getAbsolutePath());
                        f.delete();
                    }
                }
            }
        };
    }

    private void aviOrDvd(final MasterIndexFile index,
        final BitMask cameraMask,
        final ExportFormat format,
        final UserNotification user) {
        final String name = new EDT.Task<String>() {
            @Override
            protected String runOnEdt() {
                return UnifiedExport.this.filename.get().getSelectedFile();
            }
        }.waitFor();
        // The chosen name loses a trailing .avi in any case and gains the format's extension, so
        // "Case1.AVI" becomes "Case1" plus that extension.
        final String aviFilename = name.replaceFirst("(?i)\\.avi$", "") + format.getExtension();
        final ParExportWorker.Parameters parameters = new ParExportWorker.Parameters(index,
            aviFilename,
            format,
            Option.some(Character.valueOf(dvdWriterSelector.getSelectedItem().toString().charAt(0))));
        // The range from 0 to Long.MAX_VALUE covers the whole index.
        parameters.setStartTime(0);
        parameters.setEndTime(Long.MAX_VALUE);
        try {
            // Calls doInBackground directly, so the export runs inside this worker's own thread
            // and finishes before the next format starts; any exception is rethrown unchecked.
            new ParExportWorker(parameters, user).doInBackground();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }
}
