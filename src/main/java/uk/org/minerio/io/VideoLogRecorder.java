package uk.org.minerio.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import uk.org.minerio.control.LayoutPlugin;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.PartitionFile;

/**
 * Records the frames shown in the viewer, with the viewer's layout, as a video log in PAR files.
 * A file is named either as set, or after the local or UTC time the recording (or its split)
 * started, with an optional prefix. A file that would pass the size limit is split.
 */
public class VideoLogRecorder {
    /** Partition offsets are unsigned 32-bit, so a file is split before it grows past this. */
    static long maxFileSize = 4000000000L;
    /**
     * A log keeps every record on one channel, layouts included: its replay serves one channel and
     * places each image by its segment (the camera stays in the image's comment).
     */
    private static final int LOG_CHANNEL = 1;

    private File recordPath = defaultRecordPath();
    private String fileName;
    private String prefix = "";
    private boolean utcNames;
    private PARFile parFile;
    private File currentFile;
    private final List<File> parFiles = new ArrayList<File>();
    private Object[] stored;
    private long lastRecordTime;
    private int splitCount;
    private LayoutPlugin layoutPlugin;

    private static File defaultRecordPath() {
        return new File(System.getProperty("user.home"));
    }

    public File getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(File recordPath) {
        this.recordPath = recordPath;
    }

    public void setDefaultRecordPath() {
        recordPath = defaultRecordPath();
    }

    /** Records to a file of this name (".PAR" is added when missing). */
    public void setParFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setParLocalTimeFileName() {
        fileName = null;
        prefix = "";
        utcNames = false;
    }

    public void setParUTCTimeFileName() {
        fileName = null;
        prefix = "";
        utcNames = true;
    }

    /** Names files by this prefix followed by the UTC time. */
    public void appendParUTCTimeFileName(String prefix) {
        setParUTCTimeFileName();
        this.prefix = prefix;
    }

    public boolean isDefaultRecordFile() {
        return fileName == null && !utcNames && prefix.isEmpty();
    }

    public void setDefaultRecordFile() {
        setParLocalTimeFileName();
    }

    /** Keeps the folder and naming, to be put back by {@link #restoreVideoLogStatus()}. */
    public void storeVideoLogStatus() {
        stored = new Object[] { recordPath, fileName, prefix, utcNames };
    }

    public void restoreVideoLogStatus() {
        if (stored != null) {
            recordPath = (File) stored[0];
            fileName = (String) stored[1];
            prefix = (String) stored[2];
            utcNames = (Boolean) stored[3];
            stored = null;
        }
    }

    public synchronized void startRecording(LayoutPlugin layoutPlugin) throws IOException {
        if (parFile == null) {
            splitCount = 0;
            openFile();
            changeLayout(layoutPlugin);
        }
    }

    /** Records the layout the viewer now shows. */
    public synchronized void changeLayout(LayoutPlugin layoutPlugin) throws IOException {
        this.layoutPlugin = layoutPlugin;
        if (parFile != null) {
            String layout = "[layout]\nplugin=" + layoutPlugin.getClass().getName() + "\nlayout="
                    + layoutPlugin.getLayout() + "\n";
            parFile.addLayoutData(layout.getBytes(StandardCharsets.UTF_8), LOG_CHANNEL, System.currentTimeMillis());
        }
    }

    /** Closes the current file and goes on recording into a new one. */
    public synchronized void splitRecording() {
        if (parFile != null) {
            closeFile();
            try {
                openFile();
                changeLayout(layoutPlugin);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public synchronized void stopRecording() {
        if (parFile != null) {
            closeFile();
        }
    }

    public synchronized boolean isRecording() {
        return parFile != null;
    }

    /**
     * Records one frame: data type 8 (JPEG), 16 (MPEG-4 I) or 32 (MPEG-4 P), shown at the given
     * viewer position, with its comment text.
     */
    public synchronized void recordImage(int dataType, byte[] data, int width, int height, int position, String comment)
            throws IOException {
        if (parFile == null) {
            return;
        }
        if (parFile.getPARFileSizeInBytes() + data.length > maxFileSize) {
            splitRecording();
        }
        // A log is indexed by the time it recorded each image (the image keeps its own time in its
        // comment); with every camera on one channel, no two records may share a time.
        long time = Math.max(System.currentTimeMillis(), lastRecordTime + 1);
        lastRecordTime = time;
        if (dataType == PartitionFile.DATATYPE_VIDEO_LOG_JPEG) {
            parFile.addJPEGVideoLogData(data, LOG_CHANNEL, position, time, width, height, 0);
        } else {
            parFile.addMPEG4VideoLogData(dataType, data, LOG_CHANNEL, position, time, width, height,
                    comment == null ? null : comment.getBytes(StandardCharsets.UTF_8), 0);
        }
    }

    /** The file being (or last) recorded. */
    public File getPARFile() {
        return currentFile;
    }

    public List<File> getPARFiles() {
        return parFiles;
    }

    public void resetPARFiles() {
        parFiles.clear();
    }

    public boolean isPARFileset() {
        return currentFile != null;
    }

    private void openFile() throws IOException {
        String name;
        if (fileName != null) {
            String base = fileName.toUpperCase().endsWith(".PAR") ? fileName.substring(0, fileName.length() - 4) : fileName;
            name = splitCount == 0 ? base : base + '_' + splitCount;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
            if (utcNames) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            name = prefix + format.format(new Date()) + (splitCount == 0 ? "" : "_" + splitCount);
        }
        splitCount++;
        recordPath.mkdirs(); // a first log goes into a folder that may not exist yet (the ARC log folder)
        currentFile = new File(recordPath, name + ".PAR");
        parFile = new PARFile(currentFile, true, 3);
        parFiles.add(currentFile);
    }

    private void closeFile() {
        try {
            parFile.closeOutputFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            parFile = null;
        }
    }
}
