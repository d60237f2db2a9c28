package uk.org.minerio.replayserver;

import fj.data.Option;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingDeque;

import uk.org.minerio.eventdb.EventDatabase;
import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.io.file.VIDFile;
import uk.org.minerio.util.Strings;

public class ReplayServerThread extends Thread {

    /**
     * Status of the server before it is run.
     */
    public static final int STATUS_NOT_STARTED = 0x0;

    /**
     * Status for when the server is importing video.
     */
    public static final int STATUS_IMPORTING_VIDEO = 0x10;

    /**
     * Status if the server fails to import any video from the specified source.
     */
    public static final int STATUS_IMPORT_FAILED = 0x20;

    /**
     * Status when the server is running.
     */
    public static final int STATUS_RUNNING = STATUS_IMPORTING_VIDEO + 0x1;

    /**
     * Status of the server once it stops running.
     */
    public static final int STATUS_COMPLETED = STATUS_RUNNING + 0x1;

    /**
     * Accept timeout of the server socket; zero means accept() blocks until a socket connects.
     */
    private static final int SOCKET_SO_TIMEOUT_MS = 0;

    /**
     * How long a client may take to send its request line; a client that sends nothing in that
     * time is closed, so the clients after it are served.
     */
    private static final int REQUEST_LINE_TIMEOUT_MS = 5000;

    public static final String ALARM_DOT_DBF = "alarm.dbf";

    public static final String DOT_IDX = ".idx";

    public static final String DOT_PAR = ".par";

    public static final String DOT_VID = ".vid";

    public static final String VIDCTRL_DOT_DAT = "vidctrl.dat";

    private static final class ValidFileFilter implements FileFilter {

        @Override
        public boolean accept(File f) {
            boolean accept = false;
            String filename = f.getName().toLowerCase(Locale.ENGLISH);
            // Directories pass the filter so that addFiles can descend into them. Matching ignores
            // case.
            if (f.isDirectory() || filename.endsWith(DOT_PAR) || filename.endsWith(DOT_VID) || filename.endsWith(DOT_IDX)
                    || filename.equals(ALARM_DOT_DBF) || filename.equals(VIDCTRL_DOT_DAT)) {
                accept = true;
            }
            return accept;
        }
    }

    private static final FileFilter FILE_FILTER = new ValidFileFilter();

    /**
     * The maximum number of partition files allowed in a folder of partition files.
     * See the <code>getPartitionFile()</code> method to see how this constant is used.
     */
    private static final int NUMBER_PARTITIONS_PER_FOLDER = 64;

    /**
     * The start of a GET request (upper case) for REPLAY_PIC.CGI from the client.
     */
    private static final String REPLAY_PIC = "GET /REPLAY_PIC.CGI";

    /**
     * The start of a GET request (upper case) for AD_REPLAY_PIC.CGI from the client.
     */
    private static final String AD_REPLAY_PIC = "GET /AD_REPLAY_PIC.CGI";

    /**
     * The start of a GET request (upper case) for DISPLAY_PIC.CGI from the client.
     */
    private static final String DISPLAY_PIC = "GET /DISPLAY_PIC.CGI";

    /**
     * The start of a GET request (upper case) for AD_DISPLAY_PIC.CGI from the client.
     */
    private static final String AD_DISPLAY_PIC = "GET /AD_DISPLAY_PIC.CGI";

    /**
     * The start of a GET request (upper case) for EVENTS.CGI from the client.
     */
    private static final String EVENTS = "GET /EVENTS.CGI";

    /**
     * The start of a GET request (upper case) for AD_EVENTS.CGI from the client.
     */
    private static final String AD_EVENTS = "GET /AD_EVENTS.CGI";

    /**
     * The start of a GET request (upper case) for VARIABLE.CGI from the client.
     */
    private static final String VARIABLE = "GET /VARIABLE.CGI";

    /**
     * The start of a GET request (upper case) for AD_VARIABLE.CGI from the client.
     */
    private static final String AD_VARIABLE = "GET /AD_VARIABLE.CGI";

    /**
     * The start of a GET request (upper case) for VPARTS.CGI from the client.
     */
    private static final String VPARTS = "GET /VPARTS.CGI";

    /**
     * The start of a GET request (upper case) for AD_VPARTS.CGI from the client.
     */
    private static final String AD_VPARTS = "GET /AD_VPARTS.CGI";

    /**
     * Simple HTTP String stripped from the requests from the client.
     */
    private static final String HTML_VERSION = "HTTP/N.N";

    /**
     * Queue of messages for the import thread to report back on the import status.
     */
    public final LinkedBlockingDeque<String> replayServerMessageQueue = new LinkedBlockingDeque<>();

    /**
     * Used to format the partition file name using this scheme: <path>/DIR<folder number>/VID<partition file number>.par
     */
    private final DecimalFormat fileNumberFormat = new DecimalFormat("00000");

    /**
     * Set of all filenames added to the index.
     */
    private final Set<String> importedFiles = new HashSet<>();

    /**
     * Index of video partitions that contains pointers to the video data of those files.
     */
    protected MasterIndexFile index = new MasterIndexFile(Option.some(replayServerMessageQueue));

    /**
     * Pool of ReplayContext objects to handle client requests.
     */
    private ReplayContextPool contextPool;

    /**
     * Parameters used to configure the server.
     */
    private final ReplayServerParameters parameters;

    /**
     * HTTP server socket.
     */
    private ServerSocket http;

    /**
     * Set to false to stop this server.
     */
    private volatile boolean keepServing = true;

    /**
     * Connection to the event database.
     */
    private EventDatabase eventDB;

    /**
     * All threads created when serving requests from web clients is
     * submitted to this group so that they can be interrupted when
     * this thread is forced to close.
     */
    private final ThreadGroup childThreads = new ThreadGroup("Replay Server Threads");

    private int status = STATUS_NOT_STARTED;

    private boolean _playingFromLogFiles;

    public ReplayServerThread(ReplayServerParameters parameters) {
        this.parameters = parameters;
        // If the port is taken, binding moves on to the next port up. The parameters are then
        // updated to the port actually bound.
        http = getServerSocket(parameters.getPort());

        // ensure the port number reflects the real one in use
        parameters.setPort(http.getLocalPort());
    }

    public int getPort() {
        return parameters.getPort();
    }

    public void stopServer() {
        // The flag is cleared first so the import and accept loops stop. Closing the socket then
        // unblocks a pending accept().
        keepServing = false;

        // interrupt all request threads
        childThreads.interrupt();

        if (http != null && !http.isClosed()) {
            try {
                http.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // hint at the garbage collector
        System.gc();
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void run() {
        BufferedReader in = null;
        try {
            status = STATUS_IMPORTING_VIDEO;

            performImport();

            // An event database on its own is enough to serve requests. The import fails only when
            // there is neither video nor events.
            if (this.index.isEmpty() && eventDB == null) {
                System.err.println("Index contains no records!");
                status = STATUS_IMPORT_FAILED;
                throw new FileNotFoundException("No valid video files found");
            }
            // The index is sorted once, after every partition has been added and before any
            // request is served.
            this.index.sort();
            showImportSummary();

            status = STATUS_RUNNING;

            while (keepServing) {
                Socket client = http.accept();
                client.setSoTimeout(REQUEST_LINE_TIMEOUT_MS);

                in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                String CGI;
                try {
                    CGI = in.readLine();
                } catch (SocketTimeoutException silentClient) {
                    CGI = null;
                }

                if (CGI != null) {
                    // make the CGI command upper case up to the question mark - so as
                    // to ensure we distinguish the parameters from the command!
                    int index = CGI.indexOf("?");
                    // Only the part before '?' is upper-cased, so query values keep their case. A
                    // line with no '?' is left as it is, so its command must already be upper case
                    // to match.
                    CGI = (index != -1) ? (CGI.substring(0, index).toUpperCase(Locale.UK) + CGI.substring(index, CGI.length())) : CGI;

                    try {
                        if (CGI.startsWith(REPLAY_PIC) || CGI.startsWith(AD_REPLAY_PIC)) {
                            handleReplayPicRequest(CGI, client);
                        } else if (CGI.startsWith(DISPLAY_PIC) || CGI.startsWith(AD_DISPLAY_PIC)) {
                            handleDisplayPicRequest(CGI, client);
                        } else if (CGI.startsWith(VARIABLE) || CGI.startsWith(AD_VARIABLE)) {
                            handleVariableRequest(CGI, client);
                        } else if (CGI.startsWith(VPARTS) || CGI.startsWith(AD_VPARTS)) {
                            handleVPartsRequest(CGI, client);
                        } else if (CGI.startsWith(EVENTS) || CGI.startsWith(AD_EVENTS)) {
                            handleEventsRequest(CGI, client);
                        } else {
                            returnError404(client);
                        }
                    } catch (IndexOutOfBoundsException | NumberFormatException malformedRequest) {
                        // a request line that cannot be parsed is answered as not found
                        returnError404(client);
                    }
                } else {
                    client.close();
                }
            }
        } catch (FileNotFoundException ex) {
            replayServerMessageQueue.add("WARN: " + ex.getMessage());
        } catch (SocketException e) {
            if (!"socket closed".equalsIgnoreCase(e.getMessage())) {
                throw new RuntimeException(e);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            index.closeAll();
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        }

        // Reached only when run ends without a rethrown exception. The RuntimeException paths
        // never set STATUS_COMPLETED.
        if (status != STATUS_IMPORT_FAILED) {
            status = STATUS_COMPLETED;
        }

        if (http != null && !http.isClosed()) {
            try {
                http.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (in != null) {
            try {
                in.close();
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
    }

    public MasterIndexFile getIndex() {
        return index;
    }

    /**
     * Indicates if this server was configured with IXL log files instead of a disk image.
     *
     * @return true if configured with IXL log files, false if configured with a disk image.
     */
    public boolean isVideoLogFile() {
        return _playingFromLogFiles;
    }

    private static ServerSocket getServerSocket(int port) {
        try {
            ServerSocket ss = new ServerSocket(port);
            ss.setSoTimeout(SOCKET_SO_TIMEOUT_MS);
            return ss;
        } catch (BindException e) {
            // Each taken port recurses to port + 1, so the search does not stop until a bind
            // succeeds or a different error occurs.
            return getServerSocket(port + 1);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private void performImport() throws IOException {
        importedFiles.clear();
        addFiles(parameters.getFiles());

        contextPool = new ReplayContextPool(this, index, 8);

        _playingFromLogFiles = index.getFirst(PartitionFile.DATATYPE_LAYOUT, -1L) != null;
    }

    /**
     * Generates a no connection image for the specified camera.
     *
     * @param camera the 1-relative number of the camera to use in the image.
     * @return the no connection image.
     */
    static byte[] getCameraFailImage(int camera) {
        // The camera number is 1-relative, so camera 3 gives mask 0x4. Values outside 1..64 do not
        // map to their own bit, because Java masks the shift count.
        long cameraMask = 1L << (camera - 1);
        return loadImage(ReplayServerThread.class.getResourceAsStream("camfail.jpg"), cameraMask);
    }

    /**
     * Generates a no image available image for the specified cameras.
     *
     * @param cameraMask a 64-bit mask identifying the cameras that's no image is being requested for.
     * @return the no image available image.
     */
    byte[] getUnavailableImage(long cameraMask) {
        return loadImage(parameters.getNoImageClass().getResourceAsStream(parameters.getNoImageImage()), cameraMask);
    }

    /**
     * Builds a copy of the image with a JPEG comment segment (marker 0xFF 0xFE) inserted after the
     * first 20 bytes of the source. The segment carries a text header naming the camera, the
     * current date and time, and a zero UTC offset.
     */
    private static byte[] loadImage(InputStream imageSource, long cameraMask) {
        final byte[] temp = new byte[256 * 1024];
        final byte[] length = {(byte) 0xff, (byte) 0xfe, 0, 0};
        int remainder = temp.length;

        StringBuilder commentBuffer = new StringBuilder();
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = dateFormat.format(now);
        String time = timeFormat.format(now);

        // Labels the image with the lowest set bit of the mask. For example, 0x6 gives camera 2,
        // and an empty mask leaves camera 1.
        int camera = 1;
        for (int i = 0; i < 64; i++) {
            if ((cameraMask & (1L << i)) != 0) {
                camera = i + 1;
                break;
            }
        }
        commentBuffer.append("Version: 0.02\r\n");
        commentBuffer.append("Site-Id: Replay Server\r\n");
        commentBuffer.append("Number: " + camera + "\r\n");
        commentBuffer.append("Name: NoImage\r\n");
        commentBuffer.append("Date: " + date + "\r\n");
        commentBuffer.append("Time: " + time + "\r\n");
        commentBuffer.append("MSec: 0\r\n");
        commentBuffer.append("Locale: GMT\r\n");
        commentBuffer.append("UTCoffset: 0\r\n");

        byte[] comment = commentBuffer.toString().getBytes();

        byte[] image = null;
        try {
            int offset = 0;
            int bytesRead = 0;
            while (bytesRead != -1) {
                bytesRead = imageSource.read(temp, offset, remainder);
                offset += bytesRead;
                remainder -= bytesRead;
            }

            // set offset and remainder out of the read from the JPEG stream
            // then set the offset and remainder back to what they need to be
            // to populate the final byte[]
            offset++;
            // The extra 4 bytes hold the marker and the length field. For a 5000-byte source and a
            // 150-byte comment the result is 5154 bytes.
            image = new byte[offset + comment.length + 4];

            // Only the low length byte is written, so the comment must stay under 254 bytes. The
            // value adds 2 because a JPEG segment length counts its own two length bytes.
            length[3] = (byte) (comment.length + 2);
            // Everything after the first 20 source bytes is copied after the inserted segment.
            // With a 5000-byte source that is 4980 bytes, written starting at 24 + comment.length.
            remainder = offset - 20;
            offset = 24 + comment.length;

            System.arraycopy(temp, 0, image, 0, 20);
            System.arraycopy(length, 0, image, 20, 4);
            System.arraycopy(comment, 0, image, 24, comment.length);
            System.arraycopy(temp, 20, image, offset, remainder);

        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                imageSource.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return image;
    }

    private void addFiles(File[] files) {
        if (files != null) {
            boolean isUnload = false;
            // isUnload is false only for the first existing entry of each list. A recursive call
            // starts its own list with false again.
            for (File f : files) {
                // Checking the flag lets stopServer cut an import short.
                if (!keepServing) {
                    return;
                }
                if (f.exists()) {
                    if (f.isDirectory()) {
                        // A folder that is not a disk image layout (video/vidctrl.dat) is walked
                        // through FILE_FILTER instead.
                        if (!addDiskImageFolder(f)) {
                            addFiles(f.listFiles(FILE_FILTER));
                        }
                    } else if (!addVideoPartition(f, isUnload)) {
                        if (!addEventDatabase(f)) {
                            addDiskImage(f);
                        }
                    }
                    isUnload = true;
                }
            }
        }
    }

    private boolean addDiskImageFolder(File f) {
        boolean addDiskImage = false;
        File videoFolder = new File(f, "video");
        File dbaseFolder = new File(f, "dbase");

        if (videoFolder.exists() && videoFolder.isDirectory()) {
            File vidctrl = new File(videoFolder, VIDCTRL_DOT_DAT);
            if (vidctrl.exists()) {
                addDiskImage = addDiskImage(vidctrl);
            }
        }

        // The event database beside a disk image is loaded only once the video control file has
        // been accepted.
        if (addDiskImage && dbaseFolder.exists() && dbaseFolder.isDirectory()) {
            File alarmDbf = new File(dbaseFolder, ALARM_DOT_DBF);
            if (alarmDbf.exists()) {
                addEventDatabase(alarmDbf);
            }
        }
        return addDiskImage;
    }

    private boolean addDiskImage(File f) {
        boolean addDiskImage = false;
        if (Strings.equalsIgnoreCase(f.getName(), VIDCTRL_DOT_DAT) && f.exists()) {
            addDiskImage = true;
            try (BufferedReader br = new BufferedReader(new FileReader(f))) {

                String firstLine = br.readLine();
                if (firstLine != null) {
                    // The first field of the first line is the number of partition lines that
                    // follow. Each following line's position gives its file number.
                    int numberOfFiles = Integer.parseInt(firstLine.split(",")[0].trim());
                    String videoFolder = f.getParent();

                    for (int fileNumber = 0; fileNumber < numberOfFiles; fileNumber++) {
                        String line = br.readLine();
                        // A short file is reported for each missing line, but the loop still runs
                        // to the declared count.
                        if (line == null) {
                            replayServerMessageQueue.add("Error importing from vidctrl.dat file: " + f.getAbsolutePath());
                        } else {
                            String[] values = line.split(",");
                            // Lines without exactly five fields are skipped without any message.
                            if (values.length == 5) {
                                addVideoPartition(videoFolder, fileNumber, values);
                            }
                        }
                        if (!keepServing) {
                            return addDiskImage;
                        }
                    }
                } else {
                    replayServerMessageQueue.add("Error importing from vidctrl.dat file: " + f.getAbsolutePath());
                    // An empty vidctrl.dat returns false, so the caller falls back to scanning the
                    // folder.
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                replayServerMessageQueue.add("Error importing from vidctrl.dat file: " + f.getAbsolutePath());
            }
        }
        return addDiskImage;
    }

    private boolean addVideoPartition(File f, boolean isUnload) {
        boolean wasVideoPartition = false;
        String filename = f.getName().toLowerCase(Locale.ENGLISH);
        try {
            PartitionFile partitionFile = null;
            if (filename.endsWith(DOT_PAR)) {
                partitionFile = new PARFile(f);
            } else if (filename.endsWith(DOT_VID)) {
                partitionFile = new VIDFile(f);
            } else if (filename.endsWith(DOT_IDX)) {
                // The name with ".idx" swapped for ".vid" is kept in the same case. replaceFirst
                // changes the first occurrence of that text in the name.
                File vid = f.getName().endsWith(DOT_IDX.toUpperCase(Locale.UK))
                        ? new File(f.getParent(), f.getName().replaceFirst("IDX", "VID"))
                        : new File(f.getParent(), f.getName().replaceFirst("idx", "vid"));

                if (vid.exists()) {
                    partitionFile = new VIDFile(vid);
                } else {
                    replayServerMessageQueue.add("Missing VID file for " + f.getAbsolutePath());
                    // Reporting true for a missing VID keeps the caller from trying the .idx file
                    // as an event database or a disk image.
                    wasVideoPartition = true;
                }
            }

            // The assignment inside the condition records whether the index accepted the
            // partition.
            if (partitionFile != null && (wasVideoPartition = index.importVideoPartition(partitionFile, isUnload))) {
                importedFiles.add(partitionFile.getAbsolutePath());
            }
        } catch (IOException e) {
            replayServerMessageQueue.add("Error importing video partition: " + f.getAbsolutePath());
        }
        return wasVideoPartition;
    }

    private void addVideoPartition(String videoFolder, int fileNumber, final String[] values) {
        // The vidctrl.dat fields are first time, last time, an unused field, the record count and
        // a hexadecimal video mask. The times are in seconds and are converted to milliseconds
        // here.
        long firstDataTime = Long.parseLong(values[0].trim()) * 1000;

        // A first time of zero or less marks an unused slot, which is skipped.
        if (firstDataTime > 0) {
            long lastDataTime = Long.parseLong(values[1].trim()) * 1000;
            int numberOfRecords = Integer.parseInt(values[3].trim());
            // BigInteger accepts masks with the top bit set, which Long.parseLong rejects, and
            // longValue keeps the low 64 bits. For example, "FFFFFFFFFFFFFFFF" becomes -1L.
            BigInteger bi = new BigInteger(values[4].trim(), 16);
            long videoBitmask = bi.longValue();
            PartitionFile partitionFile = getPartitionFile(videoFolder, fileNumber);

            if (partitionFile != null) {
                // A partition already recorded by path is not indexed a second time.
                if (!importedFiles.contains(partitionFile.getAbsolutePath())) {
                    // A count of zero in vidctrl.dat falls back to the count stored in the
                    // partition file itself.
                    if (numberOfRecords == 0) {
                        numberOfRecords = partitionFile.getNumberOfEntries();
                    }

                    if (numberOfRecords > 0) {
                        importedFiles.add(partitionFile.getAbsolutePath());
                        // Inverted times are not trusted, so the index takes its times from the
                        // file instead.
                        if (lastDataTime < firstDataTime) {
                            index.importVideoPartition(partitionFile);
                        } else {
                            long audioBitmask = 0xFFFFFFFFFFFFFFFFL;
                            index.importVideoPartition(partitionFile, firstDataTime, lastDataTime, videoBitmask, audioBitmask);
                        }
                    } else {
                        replayServerMessageQueue.add(partitionFile.getAbsolutePath() + " not imported because it contains no data");
                    }

                }
            }
        }
    }

    private boolean addEventDatabase(File f) {
        boolean wasEventDatabase = false;

        // A given alarm.dbf path is opened only once. It counts as handled even if opening it
        // fails.
        if (Strings.equalsIgnoreCase(f.getName(), ALARM_DOT_DBF) && !importedFiles.contains(f.getAbsolutePath())) {
            wasEventDatabase = true;
            importedFiles.add(f.getAbsolutePath());

            try {
                eventDB = EventDatabase.open(f.getAbsolutePath());

                if (eventDB != null) {
                    replayServerMessageQueue.add("Imported event database from " + f.getAbsolutePath());
                } else {
                    replayServerMessageQueue.add("Problem reading event database from: " + f.getAbsolutePath());
                }
            } catch (IOException e) {
                replayServerMessageQueue.add("Problem reading event database from: " + f.getAbsolutePath());
            }
        }
        return wasEventDatabase;
    }

    private PartitionFile getPartitionFile(String videoFolder, int fileNumber) {
        StringBuilder filenameBuilder = new StringBuilder(videoFolder);
        // Partitions are grouped 64 to a folder. For example, file 130 lives in
        // DIR00002/VID00130.par.
        int dirNumber = fileNumber / NUMBER_PARTITIONS_PER_FOLDER;

        filenameBuilder.append(File.separator);
        filenameBuilder.append("DIR");
        filenameBuilder.append(fileNumberFormat.format(dirNumber));
        filenameBuilder.append(File.separator);
        filenameBuilder.append("VID");
        filenameBuilder.append(fileNumberFormat.format(fileNumber));
        filenameBuilder.append(".par");

        String filename = filenameBuilder.toString();
        File f = new File(filename);

        // If no .par exists, the ".par" suffix is cut off (4 characters) and ".vid" is tried in
        // its place.
        if (!f.exists()) {
            filenameBuilder.setLength(filename.length() - 4);
            filenameBuilder.append(".vid");
            filename = filenameBuilder.toString();
            f = new File(filename);
        }

        PartitionFile partitionFile = null;
        if (f.exists()) {
            filename = filename.toLowerCase(Locale.ENGLISH);
            try {
                // Returns null when neither file exists or when the file cannot be opened.
                partitionFile = filename.endsWith(DOT_PAR) ? new PARFile(f) : new VIDFile(f);
            } catch (IOException e) {
                replayServerMessageQueue.add("Error loading partition file: " + f.getAbsolutePath());
                partitionFile = null;
            }
        }
        return partitionFile;
    }

    private void handleReplayPicRequest(String CGI, Socket client) {
        if (CGI.startsWith(REPLAY_PIC)) {
            // The +1 skips the character after the command name, and the tail of HTML_VERSION's
            // length (8) removes the protocol token. For example, "GET /REPLAY_PIC.CGI?a=1
            // HTTP/1.0" becomes "a=1".
            CGI = CGI.substring(REPLAY_PIC.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        } else {
            CGI = CGI.substring(AD_REPLAY_PIC.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        }

        new ReplayPicCGI(childThreads, CGI, client, contextPool).start();
    }

    private void handleDisplayPicRequest(String CGI, Socket client) {
        long cameraMask = 1; // default is camera 1

        // The upper-cased copy makes the key search case-insensitive. The value must be followed
        // by '&'; otherwise indexOf gives -1 and substring throws, which run answers with 404.
        int posOfSEQ = CGI.toUpperCase().lastIndexOf("SEQ=");
        int posOfCAM = CGI.toUpperCase().lastIndexOf("CAM=");

        // SEQ takes precedence over CAM and holds a hexadecimal camera mask. For example, SEQ=ff
        // selects cameras 1 to 8, while a value above 7FFFFFFFFFFFFFFF throws
        // NumberFormatException.
        if (posOfSEQ > -1) {
            String SEQ = CGI.substring(posOfSEQ + 4, CGI.indexOf('&', posOfSEQ));
            cameraMask = Long.parseLong(SEQ, 16);
        } else if (posOfCAM > -1) {
            String CAM = CGI.substring(posOfCAM + 4, CGI.indexOf('&', posOfCAM));
            // CAM is a 1-relative camera number, so CAM=3 gives mask 0x4.
            cameraMask = 1L << (Integer.parseInt(CAM) - 1);
        }

        new DisplayPicCGI(this, cameraMask, client).start();
    }

    private void handleVariableRequest(String CGI, Socket client) {
        if (CGI.startsWith(VARIABLE)) {
            CGI = CGI.substring(VARIABLE.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        } else if (CGI.startsWith(AD_VARIABLE)) {
            CGI = CGI.substring(AD_VARIABLE.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        }

        new VariableCGI(CGI, client, index).start();
    }

    private void handleVPartsRequest(String CGI, Socket client) {
        if (CGI.startsWith(VPARTS)) {
            CGI = CGI.substring(VPARTS.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        } else if (CGI.startsWith(AD_VPARTS)) {
            CGI = CGI.substring(AD_VPARTS.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        }

        new VpartsCGI(CGI, client, index).start();
    }

    private void handleEventsRequest(String CGI, Socket client) {
        if (CGI.startsWith(EVENTS)) {
            CGI = CGI.substring(EVENTS.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        } else if (CGI.startsWith(AD_EVENTS)) {
            CGI = CGI.substring(AD_EVENTS.length() + 1, CGI.length() - HTML_VERSION.length()).trim();
        }

        try {
            // eventDB is null when no alarm.dbf was imported.
            new EventsCGI(CGI, client, eventDB, index).start();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private boolean isImportOk() {
        return !importedFiles.isEmpty();
    }

    private void showImportSummary() {
        if (isImportOk()) {
            DateFormat localDateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
            // Times in the summary are printed in UTC.
            localDateTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            replayServerMessageQueue.add("Built and sorted master video index");
            replayServerMessageQueue.add("First data time in master video index is " + localDateTimeFormatter.format(index.getFirstDataTime()));
            // Offsets are in milliseconds, so 3600000 is shown as 60 minutes.
            replayServerMessageQueue.add("First UTC offset in master video index is " + (index.getFirstUTCOffset() / 60000) + " minutes");
            replayServerMessageQueue.add("Last data time in master video index is " + localDateTimeFormatter.format(index.getLastDataTime()));
            replayServerMessageQueue.add("Last UTC offset in master video index is " + (index.getLastUTCOffset() / 60000) + " minutes");
            replayServerMessageQueue.add("Video import completed successfully");
        } else {
            replayServerMessageQueue.add("Import terminated");
        }
    }

    private static void returnError404(Socket client) {
        try {
            // Closes the client socket, so the caller must not use it after this call.
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            out.writeBytes("HTTP/1.0 404 The requested URL was not found");
            out.writeBytes("\r\n");
            out.writeBytes("Content-Type: text/html\r\n");
            out.writeBytes("Server: ADH-Web\r\n");
            out.writeBytes("Content-Length: 24\r\n");
            out.writeBytes("\r\n");
            out.writeBytes("<H1>404 Not Found</H1>\r\n");
            out.flush();
            out.close();
            client.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
