/*
 * Copies recorded video from a video server into a local directory in one of two ways. A filtered
 * download asks replay_pic.cgi for a replay stream and runs its images through a NetworkPipeline
 * (an optional i-frame check, a decoder, then an ImageWriter) into one or more local files. A raw
 * download asks vparts.cgi which server files cover a time span, then copies them with FileChannel
 * transfers when the host is local, or with a Downloader (the configured protocol, or FTP) when it
 * is remote. Each download runs on its own thread, held in a field so abortDownload can stop it.
 * Whole-download outcomes go to the supported DownloadControl through the onDownload methods, and
 * per-file progress goes to registered DownloadUpdateListeners through the fire methods.
 */
package uk.org.minerio.control;

import fj.data.Option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.util.BitSet;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.event.DownloadFile;
import uk.org.minerio.event.DownloadUpdateListener;
import uk.org.minerio.event.DownloadUpdateManager;
import uk.org.minerio.event.HttpConnectionEvent;
import uk.org.minerio.event.HttpConnectionListener;
import uk.org.minerio.io.ImageBuffer;
import uk.org.minerio.io.ImageDecoder;
import uk.org.minerio.io.ImageReaderThread;
import uk.org.minerio.io.ImageWriter;
import uk.org.minerio.io.NetworkPipeline;
import uk.org.minerio.io.PipelineStage;
import uk.org.minerio.io.StopPipelineException;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.swing.ForbiddenException;
import uk.org.minerio.swing.IO;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.Protocol;
import uk.org.minerio.util.MineRioLog;

/**
 * Starts downloads and forwards every DownloadControl callback unchanged to the wrapped object, so
 * the caller gets progress and results without running the threads itself.
 */
public final class DownloadControlSupport extends MineRioControlSupport implements DownloadControl {

    private static final String ERROR_PROBLEM_CLOSING_DOWNLOADED_FILE = "problem closing downloaded file";
    private static final Logger log = Logger.getLogger(DownloadControlSupport.class);
    /**
     * Receives every onDownload callback and answers resumeAutomatically and splitAt50Megabytes,
     * which DownloadFacade checks on each poll.
     */
    private final DownloadControl supportedObject;
    /**
     * The raw download thread started last; abortDownload checks this one before the filtered
     * download.
     */
    private DownloadThread downloadInProgress;
    /**
     * The filtered download started last; abortDownload reaches it only when no raw thread is
     * alive.
     */
    private DownloadFacade filteredDownload;
    /**
     * Passed to each DownloadFacade that downloadPARDataBetween creates.
     */
    private final boolean flushStreams;
    private EventListenerList _listenerList;  // lazy instantiation

    /**
     * Supplies the first Downloader of each DownloadThread; performRawDownload may swap it for an
     * FTP downloader.
     */
    private final DownloadProtocol downloadProtocol;

    public DownloadControlSupport(@NotNull DownloadControl supportedObject, boolean flushStreams, DownloadProtocol downloadProtocol) {
        this.supportedObject = supportedObject;
        this.flushStreams = flushStreams;
        this.downloadProtocol = downloadProtocol;
    }

    /**
     * Calls some() on the host Option, so a host must be set; the raw download path reaches this
     * only after run has fetched a file list, which needs a connected viewer.
     */
    public boolean isLocalHost() {
        return getControlSet().getViewerControl().getHost().some().isLocalHost();
    }

    /**
     * Same as the five-argument form with no extra CGI parameters.
     */
    public void downloadPARDataBetween(long start, long end, long cameras, String destination) {
        downloadPARDataBetween(start, end, cameras, destination, null);
    }

    public void downloadPARDataBetween(
            long start, long end,
            long cameras, String destination,
            String suffix
    ) {
        StringBuilder cgi = new StringBuilder("replay_pic.cgi?");
        ControlSet cs = getControlSet();
        // A random non-negative session id; for example Math.random() = 0.5 gives
        // round(1073741823.5) = 1073741824. CheckForConsecutiveIframes later adds one to this id
        // when it restarts the stream.
        int sessionId = (int)Math.abs(Math.round(Math.random() * (double)Integer.MAX_VALUE));
        JViewer vc;

        // The checks run in this order, and the first one that fails reports through
        // onDownloadFail and returns before any file is opened.
        if(cs == null) {
            onDownloadFail("Not connected to a ControlSet instance");
            return;
        } else if ((vc = cs.getViewerControl()) == null) {
            onDownloadFail("Not connected to a ViewerControl instance");
            return;
        } else if (vc.getHost().isNone()) {
            onDownloadFail("Not connected to a video server");
            return;
        } else if (start >= end) {
            onDownloadFail("Start time must be before finish time");
            return;
        }

        // The camera mask is sent in hex, so cameras = 255 gives seq=ff. control=FFWD matters:
        // DownloadFacade.start adds the i-frame check only when control=ffwd comes after any
        // control=play in the CGI.
        cgi.append("id=" + sessionId);
        cgi.append("&seq=" + Long.toHexString(cameras));
        cgi.append("&control=FFWD&pframes=on");
        cgi.append("&time=" + start);
        cgi.append("&txmode=binary");

        // The suffix is appended unchanged, so it must begin with its own '&'.
        if(suffix != null && suffix.length() > 0) {
            cgi.append(suffix);
        }

        // The facade gets start and the span end - start as ints, which it treats as seconds (it
        // multiplies both by 1000); for example start 1000 and end 1600 give a 600-second
        // download.
        try {
            // The field is set before start runs, so if start throws, it holds a thread that never
            // ran; isAlive is then false and abortDownload skips it.
            this.filteredDownload = new DownloadFacade(flushStreams);
            this.filteredDownload.start(vc, cgi.toString(), destination, (int)start, (int)(end - start));
        } catch (FileNotFoundException e) {
            onDownloadFail("Unable to complete filtered download: "+e.getMessage());
        } catch (IOException ex) {
            onDownloadFail("Unable to complete filtered download: "+ex.getMessage());
            ex.printStackTrace();
        } catch (ForbiddenException e) {
            onDownloadFail("Unable to complete filtered download: "+e.getMessage());
        }
    }

    /**
     * Runs the same checks as the filtered download; the work itself happens in
     * DownloadThread.run.
     */
    public void downloadRawDataBetween(long start, long end, String destination) {
        if(getControlSet() == null) {
            onDownloadFail("Not connected to a ControlSet instance");
            return;
        } else if (getControlSet().getViewerControl() == null) {
            onDownloadFail("Not connected to a ViewerControl instance");
            return;
        } else if (getControlSet().getViewerControl().getHost().isNone()) {
            onDownloadFail("Not connected to a video server");
            return;
        } else if (start >= end) {
            onDownloadFail("Start time must be before finish time");
            return;
        }

        // Replaces any earlier reference, so abortDownload can reach only the thread started last.
        downloadInProgress = new DownloadThread(start, end, destination);
        downloadInProgress.start();
    }

    /**
     * Asks vparts.cgi for the files covering [start, end), keeps the fourth CSV field of each line
     * as a server path, and adds an .IDX companion after each .vid path. Returns null when there
     * is no ControlSet or viewer, when no connection could be made, or when reading fails.
     */
    @Nullable public String[] getFilesContainingVideoBetween(long start, long end) throws ForbiddenException, SocketTimeoutException {
        Vector<String> returnVector = new Vector<String>();
        // range is the span length end - start, in the same units as start.
        String cgi = "vparts.cgi?format=csv&listlength=0&pathstyle=long&time="+start+"&range="+(end-start);
        ControlSet cs = getControlSet();
        JViewer vc;

        if(cs != null && (vc = cs.getViewerControl()) != null) {
            String[] returnArray = null;
            Connection conn;
            if((conn = vc.makeHttpConnection(cgi)) != null) {
                String result;
                // The loop calls nextToken pathPos times, so result ends on the fourth field: the
                // line a,b,c,D:\v\cam1.vid,e gives D:\v\cam1.vid.
                int i, pathPos = 4;
                BufferedReader br = null;

                try {
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while((result = br.readLine()) != null) {
                        StringTokenizer st = new StringTokenizer(result, ",");
                        try {
                            for(i = 0; i < pathPos; i++) {
                                result = st.nextToken();
                            }
                        } catch (NoSuchElementException e) {
                            throw new IllegalStateException("vparts.cgi returned " + result, e);
                        }
                        returnVector.addElement(result.trim());
                        // add the index file here...
                        if (result.trim().toLowerCase(Locale.ENGLISH).endsWith(".vid")) {
                            // Keeps the text up to and including the last dot, then adds IDX:
                            // cam1.vid becomes cam1.IDX.
                            returnVector.addElement(result.trim().substring(0, result.trim().lastIndexOf('.') + 1) +"IDX");
                        }
                    }

                    // The array is built only after the whole response has been read, so an
                    // IOException leaves returnArray null.
                    returnArray = new String[returnVector.size()];
                    returnVector.copyInto(returnArray);
                    br.close();
                } catch(IOException ex) {
                    if(br != null) {
                        try {
                            br.close();
                        } catch(IOException ex1) {
                            ex1.printStackTrace();
                        }
                    }
                    ex.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the connection is released in both cases.
                    conn.disconnect();
                }
            }

            // May still be null here when makeHttpConnection returned null or reading failed.
            return returnArray;
        } else {
            return null;
        }
    }

    /**
     * Stops at most one download per call, preferring a live raw thread, and reports a null reason
     * so the receiver can tell a user abort from a failure with a message.
     */
    public void abortDownload() {
        if(downloadInProgress != null && downloadInProgress.isAlive()) {
            downloadInProgress.abort();
            onDownloadFail(null);
        } else if(filteredDownload != null && filteredDownload.isAlive()) {
            filteredDownload.interrupt();
            onDownloadFail(null);
        }
    }

    /**
     * <p>Called on the beginning of the download operation (before
     * the first file is copied).</p>
     */
    public void onDownloadStart(int totalFilesToDownload) {
        // The total differs by path: 100 for local copies, the listed row count minus one for
        // remote copies, and the duration in seconds for filtered downloads.
        this.supportedObject.onDownloadStart(totalFilesToDownload);
    }

    /**
     * <p>Reports the progress of the download to the supported object.</p>
     *
     * @see #abortDownload
     * @see #onDownloadComplete
     * @see #onDownloadFail
     */
    public void onDownloadUpdate(int noFilesDownloaded, int totalFilesToDownload, String currentFile) {
        // Remote raw downloads pass files done and row count minus one; filtered downloads pass
        // seconds elapsed and the duration.
        this.supportedObject.onDownloadUpdate(noFilesDownloaded, totalFilesToDownload, currentFile);
    }
    
    /**
     * <p>Sends a short text message describing progress or success/failure
     * of the download.
     * @param message the message to send
     */
    public void onDownloadUpdate(String message) {
        // DownloadFacade uses this for the stalled and resumed messages.
        this.supportedObject.onDownloadUpdate(message);
    }
    
    /**
     * <p>Called after the download process is complete.</p>
     */
    public void onDownloadComplete(boolean succeeded) {
        // The flag is false whenever the thread aborted or recorded a failure.
        this.supportedObject.onDownloadComplete(succeeded);
    }

    /**
     * <p>Called after the download process has been aborted or has failed.</p>
     */
    public void onDownloadFail(String reason) {
        // reason is null when the call comes from abortDownload.
        this.supportedObject.onDownloadFail(reason);
    }

    public boolean resumeAutomatically() {
        return this.supportedObject.resumeAutomatically();
    }

    public boolean splitAt50Megabytes() {
        return this.supportedObject.splitAt50Megabytes();
    }
    
    @Override
	public PropertyChangeListener propertyChangeListener() {
		// The returned listener ignores every event.
		return new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			}
		};
	}

    /**
     * Expects a dot in the name: clip.vid gives clip, and a name without a dot makes substring(0,
     * -1) throw.
     */
    private static String basename(File filename) {
        return filename.getName().substring(0, filename.getName().lastIndexOf('.'));
    }

    /**
     * Keeps the dot: clip.vid gives .vid, and a name without a dot makes substring(-1) throw.
     */
    private static String extension(File filename) {
        return filename.getName().substring(filename.getName().lastIndexOf('.'));
    }

    /**
     * Drops everything up to the last backslash, then any platform path part: D:\video\cam1.vid
     * gives cam1.vid. Null gives null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        return new File(name.substring(name.lastIndexOf('\\') + 1)).getName();
    }

    /**
     * Fetches the server file list for its time span, then copies the files locally or downloads
     * them remotely. abort() runs on another thread and works through the interrupt flag and the
     * shared inputStream.
     */
    private final class DownloadThread extends Thread {
        private final long startTime, endTime;
        private final String destination;
        private Downloader downloader;
        /**
         * Shared with abort(), which closes the input stream so that a blocked read in
         * downloadFile fails with IOException.
         */
        BufferedInputStream inputStream;
        FileOutputStream outputStream;
        /**
         * Holds the file list, the current file and the byte counts that listeners read.
         */
        DownloadUpdateManager dum;

        private DownloadThread(long start, long end, String destination) {

            // May be replaced in performRawDownload once the server's realm details are known.
            this.downloader = downloadProtocol.newDownloader();
            this.startTime = start;
            this.endTime = end;
            this.destination = destination;
            dum = new DownloadUpdateManager();
        }

        /**
         * The interrupt sets the flag that both copy loops check; closing the input stream breaks
         * a read that is blocked on the network; then the file list in dum is emptied.
         */
        public void abort() {
            this.interrupt();
            this.closeInputStream();
            dum.files.clear();
        }

        /**
         * Flushes before closing; a failure is only logged, and the field keeps its reference.
         */
        private void closeFileOutputStream() {
            if(outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch(IOException ex) {
                    MineRioLog.logError(DownloadControlSupport.class, ERROR_PROBLEM_CLOSING_DOWNLOADED_FILE, ex);
                }
            }
        }

        /**
         * Nulls the field only when close succeeds.
         */
        private void closeInputStream() {
            if(inputStream != null) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Turns the host into a string, chooses the transport, connects, and downloads the files.
         * close() runs on each branch and again in finally; it acts only while the downloader
         * reports that it is connected.
         */
        private void performRawDownload(String[] vidFiles) {
            Option<Host> hostOption = getControlSet().getViewerControl().getHost();
            Option<String> hostAsStringOption = hostOption.map(Hosts.toString);
            // A host that Hosts.toString cannot map has no address to download from.
            if (hostAsStringOption.isNone()) {
                onDownloadFail("This host does not support raw downloads.");
                return;
            }
            String hostAsString = hostAsStringOption.some();


            try {
                // use FTP unless the realm details list HTTP video download
                try {
                    // Reads realmdetails.cgi over plain HTTP; the configured downloader is kept
                    // only when the reply contains "Video HTTP".
                    String realmDetails = IO.slurp(new URL(Protocol.HTTP.prependTo(hostAsString + "/realmdetails.cgi?listlength=100&format=csv")));
                    if (!realmDetails.contains("Video HTTP"))
                        downloader = DownloadProtocol.FTP.newDownloader();
                } catch (IOException ignored) {
                    // realm details unavailable, fall back to FTP
                    downloader = DownloadProtocol.FTP.newDownloader();
                }


                // Connects with the viewer's current protocol.
                if(downloader.connect(getControlSet().getViewerControl().getProtocol(), hostAsString)) {
                    dum.clear();
                    downloadFiles(vidFiles, destination, downloader, dum);
                    close();
                } else {
                    close();
                    onDownloadFail("Cannot connect to server");
                    return;
                }
            } catch(IOException ex) {
                ex.printStackTrace();
                onDownloadFail("Unable to download files from video server: "+ex.getMessage());
                return;
            } finally {
                close();
            }
        }

        /**
         * Used when the server is this machine, so the server paths can be opened directly. A
         * first pass records each file's size in dum; a second pass copies each file in 64 KiB
         * transferTo chunks. On abort it deletes the partial copy and its .IDX file, unless source
         * and destination were the same file.
         */
        private void performFileCopyDownload(String[] vidFiles) {
            long fileSize;
            int position, size = 65536, i, noOfFiles = vidFiles.length;
            FileChannel sourceChannel = null;
            FileChannel destinationChannel = null;
            boolean abortedDownload = false;
            boolean sourceIsDestination = false;

            dum.clear();
            // Reports a fixed total of 100 to the supported object, whatever the file count.
            onDownloadStart(100);
            File f;
            // A file that cannot be opened is reported but left out of dum, and the loop goes on
            // with the rest.
            for(i = 0; i < noOfFiles; i++) {
                f = new File(vidFiles[i]);
                try {
                    sourceChannel = new FileInputStream(f).getChannel();
                    dum.addFile(vidFiles[i], sourceChannel.size());
                    sourceChannel.close();
                } catch(IOException ex5) {
                    onDownloadFail("Unable to open source file from video server: "+ex5.getMessage());
                    ex5.printStackTrace();
                }
            }
            fireDownloadStarted(dum);
            String sourceFilename, destFilename;
            File destFile;
            // Stops when dum has no next file or after any abort.
            while(dum.startNextFileDownloading() && abortedDownload == false) {
                position = 0;
                size = 65536;
                if (dum.getCurrentFile() == null) {
                    // ignore - do nothing
                } else {
                    fileSize = dum.getCurrentFile().getFileSize();
                    sourceFilename = dum.getCurrentFile().getFullPathFilename();
                    // The copy gets the last segment of the server path as its name, inside
                    // destination.
                    destFilename = localFileName(dum.getCurrentFile().getFilename());
                    fireDownloadStarting(dum);
                    try {
                        sourceChannel = new FileInputStream(sourceFilename).getChannel();
                        destFile = new File(destination, destFilename);
                        // Compares path strings exactly; it trips when destination is the server's
                        // own video folder, and then nothing may be deleted afterwards.
                        if (destFile.getAbsolutePath().equals(sourceFilename)) {
                            abortedDownload = true;
                            sourceIsDestination = true;
                            onDownloadFail("Source and destination files are the same.\nPlease specify an alternate directory to \"Save files in\".");
                            try {
                                sourceChannel.close();
                            } catch(IOException ex6) {
                                ex6.printStackTrace();
                            }
                            break;
                        }
                        // FileOutputStream replaces any existing file of that name, unlike the
                        // remote path, which picks a new name instead.
                        destinationChannel = new FileOutputStream(destFile).getChannel();
                    } catch(FileNotFoundException ex1) {
                        onDownloadFail("Unable to open file location to download to: "+ex1.getMessage());
                        if (sourceChannel != null) {
                            try {
                                sourceChannel.close();
                            } catch(IOException ex6) {
                                ex6.printStackTrace();
                            }
                        }
                        abortedDownload = true;
                        ex1.printStackTrace();
                        break;
                    }
                    // Copies in 64 KiB chunks. For a 150000-byte file the position goes 0, 65536,
                    // 131072, 150000. The last chunk is shrunk before its transfer, so only what
                    // remains is copied and counted.
                    while(position < fileSize && abortedDownload == false) {
                        // Checked before each chunk, so abort() stops the copy within one chunk.
                        if(isInterrupted()) {
                            abortedDownload = true;
                            break;
                        }
                        try {
                            if (position + size > sourceChannel.size()) {
                                size = (int) (sourceChannel.size() - position);
                            }
                            sourceChannel.transferTo(position, size, destinationChannel);
                            dum.incBytesDownload(size);
                            fireDownloadUpdateAvailable(dum);
                            position += size;
                        } catch(ClosedByInterruptException interrupted) {
                            onDownloadFail("Download interrupted.");
                            abortedDownload = true;
                            break;
                        } catch(IOException ex2) {
                            onDownloadFail("Unable to copy information: "+ex2.getMessage());
                            ex2.printStackTrace();
                            abortedDownload = true;
                            break;
                        }
                    }
                    // fall through - drop out and clear up...
                }
                // Both early breaks above leave the outer loop, so they skip this event and these
                // closes and close the source channel themselves.
                fireDownloadEnding(dum);

                try {
                    sourceChannel.close();
                } catch(IOException ex3) {
                    onDownloadFail("Unable to close source file location to download to: "+ex3.getMessage());
                    ex3.printStackTrace();
                }
                try {
                    destinationChannel.close();
                } catch(IOException ex4) {
                    onDownloadFail("Unable to close destination file location to download to: "+ex4.getMessage());
                    ex4.printStackTrace();
                }
            }
            // Delete any partial files, but never the source itself...
            if(abortedDownload && !sourceIsDestination) {
                // Deletes the partial copy of the file in progress and its .IDX companion.
                deleteAbortedFiles(dum.getCurrentFile().getFilename(), destination);
            }
            // Fired on every exit from the loop, before the overall result is reported.
            fireDownloadFinished(dum);
            onDownloadComplete(!abortedDownload);
        }

        /**
         * A null or empty file list fails before any transfer; otherwise the host decides between
         * a local copy and a remote download.
         */
        @Override
        public void run() {
            String[] vidFiles;

            try {
                // A malformed list line throws an unchecked exception, which is not caught here
                // and ends the thread.
                vidFiles = getFilesContainingVideoBetween(startTime, endTime);
            } catch(ForbiddenException e) {
                onDownloadFail("The server is configured to reject obtaining a list of video files to download.");
                return;
            } catch(java.net.SocketTimeoutException s) {
                onDownloadFail("Timed out connecting to the server.");
                return;
            }

            if(vidFiles == null) {
                onDownloadFail("Unable to retrieve list of video files to download");
                return;
            } else if(vidFiles.length == 0) {
                onDownloadFail("No video files to download for specified times");
                return;
            }

            if (isLocalHost()) {
                // Our target is the local box, so we can use fast copy
                performFileCopyDownload(vidFiles);
            } else {
                // Download from the remote server
                performRawDownload(vidFiles);
            }
        }

        /**
         * Logs out, then disconnects; an IOException from logout skips the disconnect.
         */
        private void close() {
            if(downloader != null && downloader.isConnected()) {
                try {
                    downloader.logout();
                    downloader.disconnect();
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        /**
         * downloader.list fills dum from the server paths and may throw IOException, which reaches
         * performRawDownload. Files are then fetched one at a time until one fails.
         */
        private void downloadFiles(String[] vidFiles, String destination, Downloader downloader, DownloadUpdateManager dum) throws IOException {
            downloader.list(vidFiles, dum);
            DownloadControlSupport.this.onDownloadStart(dum.getRowCount()-1);
            fireDownloadStarted(dum);

            boolean abortedDownload = false;
            int downloaded = 0;
            while(dum.startNextFileDownloading() && abortedDownload == false) {
                if(!downloadFile(dum, destination, downloader)) {
                    abortedDownload = true;
                    break;
                }
                downloaded++;
                // Reported only after a file finished, so the count never includes a file in
                // progress.
                onDownloadUpdate(downloaded, dum.getRowCount()-1, dum.getCurrentFile().getFilename());
            }

            // Delete any partial files...
            if(abortedDownload) {
                // Deletes the partial copy of the file that failed and its .IDX companion.
                deleteAbortedFiles(dum.getCurrentFile().getFilename(), destination);
            }
            fireDownloadFinished(dum);
            onDownloadComplete(!abortedDownload);
        }

        /**
         * Returns true only when the whole stream was copied and the downloader then confirmed the
         * transfer. It never overwrites: while the target exists it adds a random number from 0 to
         * 9999 before the extension, so cam1.vid may become cam14821.vid.
         */
        private boolean downloadFile(DownloadUpdateManager dum, String destination, Downloader downloader) {
            DownloadFile file  = dum.getCurrentFile();
            String filename  = localFileName(dum.getCurrentFile().getFilename());
            File destFile = new File(destination, filename);
            boolean abort = false;
            boolean retBoolean = true;

            try {
                byte[] data;
                // The remote copy buffer is 16 KiB, a quarter of the local copy chunk.
                int bytesRead, BUFFER_SIZE = 16384;

                fireDownloadStarting(dum);
                while (destFile.exists()) {
                    // Append a random number if the destination already exists...
                    destFile = new File(destination, basename(destFile)+ (int)(Math.random() * 10000) +extension(destFile));
                }
                outputStream = new FileOutputStream(destFile);
                // The server is asked for the full server path, not the local name.
                inputStream = new BufferedInputStream(downloader.retrieveFileStream(file.getFullPathFilename()));
                data = new byte[BUFFER_SIZE];

                // Checks the interrupt flag after each chunk is written, so at most one extra
                // buffer is written after abort().
                while((bytesRead = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, bytesRead);
                    dum.incBytesDownload(bytesRead);
                    fireDownloadUpdateAvailable(dum);
                    // Download has been aborted
                    if(isInterrupted()) {
                        abort = true;
                        retBoolean = false;
                        break;
                    }
                }
                // Fall through
            } catch(IOException ex) {
                // Thread.interrupted() also clears the flag. After an abort the closed stream
                // makes read throw, and the interrupt keeps that case silent; a "Stream closed"
                // message without an interrupt is still reported but prints no trace.
                if(!interrupted()) {
                    if(!"Stream closed".equals(ex.getMessage())) {
                        ex.printStackTrace();
                    }
                    onDownloadFail("Connection lost.\nDownload failed");
                }
                abort = true;
                retBoolean = false;
            } finally {
                // Both streams are closed before the listeners hear that the file ended.
                closeInputStream();
                closeFileOutputStream();
                fireDownloadEnding(dum);
                if(!abort) {
                    try {
                        // Runs only after a full read, since the transfer must be confirmed.
                        if(!downloader.completePendingCommand()) {
                            retBoolean = false;
                        }
                    } catch(IOException ex) {
                        ex.printStackTrace();
                        retBoolean = false;
                    }
                }
            }
            return retBoolean;
        }

        /**
         * Takes the last backslash segment of the server path and deletes that name in
         * destination, then the same name with an IDX extension: D:\video\cam1.vid removes
         * cam1.vid and cam1.IDX if they exist.
         */
        private void deleteAbortedFiles(String remoteFile, String destination) {
            String filename = null;
            StringTokenizer st = new StringTokenizer(remoteFile, "\\");
            while(st.hasMoreTokens()) {
                filename = st.nextToken();
            }
            filename = localFileName(filename);
            File toBeDeleted = new File(destination, filename);
            if(toBeDeleted.exists()) {
                toBeDeleted.delete();
            }
            // Remove .vid, replace with .idx
            filename = filename.substring(0, filename.lastIndexOf('.')+1);
            // The kept dot means cam1. plus IDX gives cam1.IDX.
            filename = filename+"IDX";
            toBeDeleted = new File(destination, filename);
            if(toBeDeleted.exists()) {
                toBeDeleted.delete();
            }
        }
    }

    /**
     * Created on first use by either adding or firing.
     */
    private EventListenerList getListenerList() {
        if( _listenerList == null ) {
            _listenerList = new EventListenerList();
        }
        return _listenerList;
    }

    public void addDownloadUpdateListener( DownloadUpdateListener l ) {
        getListenerList().add( DownloadUpdateListener.class, l );
    }

    /**
     * EventListenerList stores class and listener pairs, so the loop steps by two from the end and
     * the listener added last is told first. This and the next three fire methods run on the
     * calling download thread.
     */
    void fireDownloadStarting( DownloadUpdateManager dum ) {
        Object[] listeners = getListenerList().getListenerList();
        for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if( listeners[i] == DownloadUpdateListener.class ) {
                ((DownloadUpdateListener)listeners[ i + 1 ]).fileDownloadStarting( dum );
            }
        }
    }

    /**
     * Fired once per file after its streams or channels are closed.
     */
    void fireDownloadEnding( DownloadUpdateManager dum ) {
        Object[] listeners = getListenerList().getListenerList();
        for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if( listeners[i] == DownloadUpdateListener.class ) {
                ((DownloadUpdateListener)listeners[ i + 1 ]).fileDownloadEnding( dum );
            }
        }
    }

    /**
     * Fired after each chunk, so listeners see byte counts every 16 or 64 KiB.
     */
    void fireDownloadUpdateAvailable( DownloadUpdateManager dum ) {
        Object[] listeners = getListenerList().getListenerList();
        for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if( listeners[i] == DownloadUpdateListener.class ) {
                ((DownloadUpdateListener)listeners[ i + 1 ]).downloadUpdate( dum );
            }
        }
    }

    /**
     * For raw downloads it is fired on every exit, aborted or not; for filtered downloads only
     * when the polling loop ends normally.
     */
    void fireDownloadFinished( DownloadUpdateManager dum ) {
        Object[] listeners = getListenerList().getListenerList();
        for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
            if( listeners[i] == DownloadUpdateListener.class ) {
                ((DownloadUpdateListener)listeners[ i + 1 ]).downloadCompleted( dum );
            }
        }
    }

    /**
     * Unlike the other fire methods this one runs on the Swing event thread through invokeLater,
     * so listeners may hear downloadStarted after later events from the download thread.
     */
    void fireDownloadStarted( final DownloadUpdateManager dum ) {
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                Object[] listeners = getListenerList().getListenerList();
                for( int i = listeners.length - 2; i >= 0; i -= 2 ) {
                    if( listeners[i] == DownloadUpdateListener.class ) {
                        ((DownloadUpdateListener)listeners[ i + 1 ]).downloadStarted( dum );
                    }
                }
            }
        } );
    }

    /**
     * Streams a replay from the server through a pipeline into a local file and, when splitting is
     * enabled, into further partition files. start opens the output and the connection and builds
     * the pipeline; run then polls every 250 ms to report progress, split files, and end the
     * download. The connection flags set by processHttpConnectionEvent and the i-frame stage are
     * read by run.
     */
    final class DownloadFacade extends Thread implements HttpConnectionListener {
        /**
         * The last pipeline stage; a new partition either points it at a new PARFile or replaces
         * it.
         */
        private ImageWriter writer;
        
        /**
         * Requested start time, in seconds.
         */
        private int start;
        /**
         * Requested length, in seconds.
         */
        private int duration;
        /**
         * partitionIndex is the next partition suffix number, starting at 1; lastImageTime is the
         * last image time, in seconds.
         */
        private int partitionIndex = 1, lastImageTime;
        /**
         * The file currently being written; it changes with each partition.
         */
        private String filepath;
        /**
         * filepath without any .PAR ending; partition names are built from it.
         */
        private String sourcefile;
        private String cgi;
        private boolean connectionLost, connectionFinished, parExtension;
        private NetworkPipeline pipeline;
        private Connection http;
        private JViewer vc;
        /**
         * Records each finished output file and its size.
         */
        private final DownloadUpdateManager dum = new DownloadUpdateManager();
        private ImageReaderThread imageReader;
        
        DownloadFacade( boolean flushStreams ) {
            // Gives the thread a fixed name, seen in thread dumps.
            setName( "DownloadFacade" );
        }

        /**
         * The order is fixed: the output file is opened first, so a bad destination fails before
         * any connection. vc must be set before getPipeline is first called, since getPipeline
         * reads the timeout from it. A failed connection closes the writer before the exception is
         * rethrown.
         */
        public final void start(JViewer vc, String cgi, String filepath, int start, int duration) throws IOException, ForbiddenException {
            setSourcefile(filepath);
            setWriter(filepath);

            this.vc = vc;
            this.cgi = cgi;
            this.filepath = filepath;
            this.start = start;
            this.lastImageTime = start;
            this.duration = duration;

            try {
                setHTTP(this.cgi);
            } catch (SocketTimeoutException | ForbiddenException e) {
                writer.close();
                throw e;
            }
            // The duration in seconds is the total reported. The next check adds the i-frame stage
            // when control=ffwd comes after control=play; an absent control=play gives -1, so the
            // replay_pic CGI built with FFWD qualifies.
            onDownloadStart(this.duration);

            // when fast-forward is requested, watch for servers sending consecutive i-frames
            if (cgi.toLowerCase(Locale.ENGLISH).indexOf("control=play") < cgi.toLowerCase(Locale.ENGLISH).indexOf("control=ffwd"))
                getPipeline().appendStage(new CheckForConsecutiveIframes());

            // Stages are appended in the order buffers pass through them: the optional i-frame
            // check, then this decoder with audio off, then the writer.
            ImageDecoder decoder = new ImageDecoder();
            decoder.setDecodeAudioEnabled(false);

            getPipeline().appendStage(decoder);
            getPipeline().appendStage(writer);

            // The reader is kept so the i-frame stage can close it when it restarts the stream.
            imageReader = getPipeline().addNewImageReader(http);

            // Cleared before the thread starts, so run does not act on a state left over from
            // earlier.
            connectionLost = false;
            connectionFinished = false;

            // Runs run() on the new thread; progress starts at 0 of duration.
            super.start();
            onDownloadUpdate(0, this.duration, this.filepath);
        }
        
        /**
         * Stops the pipeline first, then interrupts, which breaks the 250 ms sleep in run and ends
         * its loop.
         */
        @Override public void interrupt() {
            if(getPipeline() != null) {
                getPipeline().stopAll();
            }
            super.interrupt();
        }
        
        /**
         * Times are converted to milliseconds: start 1000 and duration 600 give longStart
         * 1,000,000 and finalTime 1,600,000. The loop polls until the writer stops, the last image
         * reaches finalTime, or the connection reports it finished.
         */
        public void run() {
            long currentTime = 0L;  // ms
            long longStart = start * 1000L;
            long longDuration = duration * 1000L;
            long finalTime = longStart + longDuration;
            boolean succeeded = false, failed = false;

            try {
                String str;
                dum.clear();
                l: while(true) {
                    if(writer.isAlive() && currentTime < finalTime && !connectionFinished) {
                        try {
                            sleep(250);
                            currentTime = writer.getLastImageTimeMillis();
                            // A stall that may not be resumed ends the loop without a completion
                            // report; processHttpConnectionEvent has already reported the failure.
                            if(connectionLost) {
                                if(!resumeAutomatically()) {
                                    break l;
                                }
                            } else synchronized(writer) {
                                if(writer.isAlive()) {
                                    // 50 * 1024 * 1024 is 52,428,800 bytes; a progress update is
                                    // skipped on the poll that opens a new partition.
                                    if(splitAt50Megabytes() && writer.getFileLength() >= 50*1024*1024) {
                                        try {
                                            createNewFilteredFilePartition();
                                        } catch(IOException ex) {
                                            ex.printStackTrace();
                                            onDownloadFail("Download of file partition failed.");
                                        }
                                    } else {
        
                                        currentTime = writer.getLastImageTimeMillis();
                                        lastImageTime = (int)(currentTime / 1000);
        
                                        // Rejects images far before the request: with start 1000
                                        // and duration 600, an image time under 850 throws. The
                                        // exception is unchecked, so run ends after the finally
                                        // and no completion is reported.
                                        if(lastImageTime < start - duration / 4 ||
                                                lastImageTime > finalTime + duration / 4) {
                                            Date dt = new Date(currentTime);
                                            str = dt.toString();
                                            dt.setTime(longStart);
                                            throw new RuntimeException("\tServer sends invalid video :\n" +
                                                    "\t\t\tRequest  date: "+dt+"\n" +
                                                    "\t\t\tReceived date: "+str);
                                        }

                                        // Progress is the number of seconds past start: an image
                                        // at 1300 reports 300 of 600.
                                        onDownloadUpdate(lastImageTime-start, duration, filepath);
                                    }
                                }
                            }
                        } catch(InterruptedException ex) {
                            log.debug("Sleep was interrupted.", ex);
                            break l;
                        }
                    } else {
                        // End of the stream. A live writer gets its last file recorded; a lost
                        // connection before finalTime counts as a failure, while reaching the size
                        // limit is reported but still counts as success. A writer that is no
                        // longer alive means the user stopped it.
                        currentTime = writer.getLastImageTimeMillis();
                        synchronized(writer) {
                            if(writer.isAlive()) {
                                long finalFileSize = writer.getFileLength();
                                dum.addFile(filepath, finalFileSize);
                                if (connectionLost && currentTime < finalTime) {
                                    onDownloadFail("Connection to server lost.\nDownload failed");
                                    failed = true;
                                } else if (splitAt50Megabytes() == true && finalFileSize > 50 * 1024 * 1024) {
                                    onDownloadFail("Download terminated at maximum file size.\nDownload ok");
                                }
                            } else {
                                onDownloadFail("Download terminated by user.");
                                failed = true;
                            }
                        }
                        // Listeners are told here, then the result is reported after the pipeline
                        // has stopped.
                        fireDownloadFinished(dum);
                        succeeded = true;
                        break l;
                    }
                }// while
            } finally {
                try {
                    // Stops the pipeline on every exit, including thrown exceptions; an exception
                    // from stopAll is printed so the first one is not hidden.
                    getPipeline().stopAll();
                } catch(RuntimeException e) {
                    e.printStackTrace();
                }
            }
            
            // Only the normal end of the loop reports a result; an interrupt or an unresumed stall
            // does not.
            if(succeeded) {
                onDownloadComplete(!failed);
            }
        }

        /**
         * <p>Tracks the connection state reported by the pipeline's HTTP connection.
         * @param te the event describing the connection state.
         */
        public void processHttpConnectionEvent(  HttpConnectionEvent te ) {
            if (te != null)
                switch( te.getType() ) {
                    case 1: // stalled
                        connectionLost = true;
                        connectionFinished = false;
                        // When resuming is allowed, run keeps polling until a resumed event clears
                        // the flag; otherwise run leaves its loop at its next poll.
                        if(resumeAutomatically() == true) {
                            onDownloadUpdate("Download stalled, attempting to resume...");
                        } else {
                            onDownloadFail("Download stalled.");
                        }
                        break;

                    case 2: // resumed
                        onDownloadUpdate("Download resumed.");
                        connectionLost = false;
                        break;

                    case 8: // finished
                        // run sees this at its next poll and finishes. Other event types are
                        // ignored.
                        connectionFinished = true;
                        break;
                }
        }

        /**
         * @return the NetworkPipeline that performs asynchronous network transactions.
         */
        private NetworkPipeline getPipeline() {
            // Created on first use, which registers this facade as the connection listener and
            // turns the viewer's timeout from seconds to milliseconds (30 gives 30000).
            if(pipeline == null) {
                pipeline = new NetworkPipeline( Option.none() );
                pipeline.addHttpConnectionListener(this);
                pipeline.setTimeout(this.vc.getTransmissionTimeout() * 1000);
            }
            return pipeline;
        }

        /**
         * Sets the HTTP connection which is used to communicate with the server.
         * @param cgi the CGI to be used for the connection
         */
        private void setHTTP(String cgi) throws SocketTimeoutException, ForbiddenException {
            // Used both at start and by the i-frame stage, which replaces the connection with a
            // PLAY-mode one.
            this.http = this.vc.makeHttpConnection(cgi);
        }

        /**
         * @return the Reference on the HttpConnection used to communicate with
         * the server.
         */
        private Connection getHTTP() {
            return http;
        }

        /**
         * @param status the new status of the connection
         */
        private void setConnectionLost(boolean status) {
            connectionLost = status;
        }

        /**
         * @param reader the reference to the object
         */
        private void setImageReader( ImageReaderThread reader ) {
            imageReader = reader;
        }

        /**
         * @return the reference to the object
         */
        private ImageReaderThread getImageReader() {
            return imageReader;
        }

        /**
         * @return the time associated with the last buffer added to the ImageWriter
         */
        private int getLastImageTime() {
            return lastImageTime;
        }

        /**
         * Records the base path for partition files and whether the .PAR extension is used.
         */
        private void setSourcefile( String filepath ) {
            // The match ignores case: out.par gives sourcefile out and parExtension true, while
            // clip.bin is kept whole.
            if(filepath.toUpperCase(Locale.ENGLISH).endsWith(".PAR")) {
                parExtension = true;
                sourcefile = filepath.substring(0, filepath.toUpperCase(Locale.ENGLISH).indexOf(".PAR"));
            } else {
                parExtension = false;
                sourcefile = filepath;
            }
        }

        /**
         * @return the next partition index
         */
        private String getPartitionIndex() {
            // Returns _1, then _2, and so on, moving the counter on each call.
            return "_"+partitionIndex++;
        }

        /**
         * @return the String representing the CGIrequest
         */
        private String getCGI() {
            return cgi;
        }

        /**
         * @param s the String representing the CGI
         */
        private void setCGI( String s ) {
            cgi = s;
        }

        /**
         * A .PAR path (any case) writes a PARFile; any other path writes a plain stream. The first
         * call builds the writer; later .PAR calls point the existing writer at the new file, and
         * later plain calls replace it with a new ImageWriter.
         */
        private void setWriter(String filepath) throws IOException {
            FileOutputStream fos = null;
            PARFile partitionFile = null;

            if(filepath.toUpperCase(Locale.ENGLISH).endsWith(".PAR")) {
                partitionFile = new PARFile(new File(filepath), true);
            } else {
                fos = new FileOutputStream(filepath);
            }

            if(writer == null) {
                writer = (partitionFile == null) ? new ImageWriter(fos) : new ImageWriter(partitionFile);
            } else {
                if(partitionFile == null) {
                    writer = new ImageWriter(fos);
                } else {
                    writer.setOutputFile(partitionFile);
                }
            }
        }

        /**
         * Creates a new File to copy data into.
         */
        private void createNewFilteredFilePartition() throws IOException {
            // Records the finished file and its size, then names the next one: sourcefile out
            // gives out_1.PAR, then out_2.PAR, while a plain path clip gives clip_1.
            dum.addFile(filepath, writer.getFileLength());
            filepath = sourcefile+getPartitionIndex()+((parExtension == true) ? ".PAR" : "");
            setWriter(filepath);
        }

        /**
         * Tracks, for each channel, whether its last frame was an i-frame. A second i-frame in a
         * row during a fast-forward request restarts the stream in PLAY mode from the last image
         * time. Every buffer is then passed on to the following stages.
         */
        private final class CheckForConsecutiveIframes extends PipelineStage {
            final BitSet lastFrameWasAnIframe = new BitSet();
            /**
             * Holds nothing that needs releasing.
             */
            @Override public void close() {
                // NOOP
            }
            @Override public void enqueue( ImageBuffer buffer ) throws StopPipelineException {
                // assuming ADMP4I pictures are i-frames
                boolean thisFrameIsAnIframe = buffer.getMIMEType().startsWith("image/admp4i");
                String cgiLow = getCGI().toLowerCase(Locale.ENGLISH);
                // Re-evaluated on each buffer against the current CGI; after the switch the CGI
                // has control=PLAY and no ffwd, so -1 > index is false and a restart happens at
                // most once.
                boolean ffwdRequest = cgiLow.indexOf("control=ffwd") > cgiLow.indexOf("control=play");
                if (ffwdRequest && thisFrameIsAnIframe && lastFrameWasAnIframe.get(buffer.getChannel())) {
                    // second consecutive i-frame on this channel although fast-forward was requested:
                    // restart the connection in play mode from the last image time
                    log.debug("Consecutive i-frames found, restarting connection in PLAY mode.");

                    // close the old reader
                    getImageReader().close();

                    // change the CGI
                    StringBuilder playCGI = new StringBuilder(getCGI());
                    // Replaces the whole control parameter up to the next '&' or the end:
                    // &control=FFWD&pframes=on becomes &control=PLAY&pframes=on.
                    int index = playCGI.lastIndexOf("&control=");
                    int next = playCGI.indexOf("&", index+1);
                    playCGI.replace(index, next < 0 ? playCGI.length() : next, "&control=PLAY");
                    // change the time
                    index = playCGI.lastIndexOf("&time=");
                    next = playCGI.indexOf("&", index+1);
                    // Resumes from the last image time in seconds: &time=1000 becomes &time=1300
                    // if the last image was at 1300.
                    playCGI.replace(index, next < 0 ? playCGI.length() : next, "&time="+getLastImageTime());
                    // increment the session id
                    index = playCGI.lastIndexOf("id=");
                    // A new session id keeps the new request separate from the old one:
                    // id=1073741824 becomes id=1073741825.
                    if (index > 0) {
                        next = playCGI.indexOf("&", index);
                        next = next < 0 ? playCGI.length() : next;
                        playCGI.replace(index, next, "id=" + (1 + Integer.parseInt(playCGI.substring(index + "id=".length(), next))));
                    }
                    // Stored so the next ffwdRequest check sees PLAY and does not restart again.
                    setCGI(playCGI.toString());

                    // reopen the connection
                    try {
                        // enqueue cannot throw these checked exceptions, so they are wrapped as
                        // unchecked ones.
                        setHTTP(playCGI.toString());
                    } catch (SocketTimeoutException e) {
                        throw new RuntimeException(e);
                    } catch (ForbiddenException e) {
                        throw new RuntimeException(e);
                    }

                    // start the new reader
                    setImageReader(getPipeline().addNewImageReader(getHTTP()));
                    // Clears any stall recorded for the old connection so run keeps polling the
                    // new stream; the restarting frame is not counted as an i-frame for the next
                    // check.
                    setConnectionLost(false);

                    // do not count this frame for the next consecutive i-frame check
                    thisFrameIsAnIframe = false;
                }
                // set last frame flag
                lastFrameWasAnIframe.set(buffer.getChannel(), thisFrameIsAnIframe);
                // pass the buffer on to the following stages
                for (PipelineStage stage : nextStage()) {
                    try {
                        // A later stage that asks to stop the pipeline reports its message, aborts
                        // the running download, and rethrows the exception to the caller.
                        stage.enqueue( buffer );
                    } catch (StopPipelineException e) {
                        onDownloadFail(e.getMessage());
                        abortDownload();
                        throw e;
                    }
                }

            }
        }
    }

}
