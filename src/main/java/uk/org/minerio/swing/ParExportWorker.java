package uk.org.minerio.swing;

import fj.Effect;
import fj.P2;
import fj.data.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

import uk.org.minerio.dvd.DvdAuthor;
import uk.org.minerio.dvd.DvdBurn;
import uk.org.minerio.dvd.MkIsoFs;
import uk.org.minerio.export.ExportFile;
import uk.org.minerio.export.ExportFormat;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.io.file.VideoData;
import uk.org.minerio.util.VideoTranscoder;

/**
 * A SwingWorker that carries out export of frames between two chosen times.
 * 
 * Uses a Parameters object to pass values in
 * Sends progress messages to a UserNotification
 */

public class ParExportWorker extends SwingWorker<Boolean, Integer> {
    private VideoTranscoder mpeg4ToMPEG2Transcoder;
    private VideoTranscoder jpegToMPEG2Transcoder;
    private ExportFile exportFile;
    /**
     * Gap threshold compared against differences between record timestamps.
     */
    private static final long FIVE_SECONDS = 5000L;

    /**
     * Export job parameters. Mutable: the worker adjusts the start and end times
     * to the frames actually found in the index.
     */
    public static class Parameters {
        private final MasterIndexFile index;
        /**
         * Channels count from 1; channel 1 selects mask bit 0.
         */
        private int videoChannel = 1;
        private final String filename;
        private long startTime;
        private long endTime;
        final ExportFormat format;
        final Option<Character> driveLetter; // drive to burn an MPEG2 export to

        /**
         * Constructor for parameters from outside
         * @param index The masterindexfile for the clip
         * @param filename The output filename
         * @param format The output format
         * @param driveLetter the drive an MPEG2 export is burnt to
         */
        public Parameters(MasterIndexFile index, String filename, ExportFormat format, Option<Character> driveLetter) {
            this.index = index;
            this.filename = filename;
            this.format = format;
            this.driveLetter = driveLetter;
        }
        public int getVideoChannel() {
            return videoChannel;
        }
        
        public void setVideoChannel(int channel) {
            this.videoChannel = channel;
        }
        
        public long getStartTime() {
            return startTime;
        }
        
        public void setStartTime(long time) {
            this.startTime = time;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long time) {
            this.endTime = time;
        }
    }

    private static final byte[] MPEG4_VOP_START = {0x0, 0x0, 0x1, (byte) 0xB6};
    private final Parameters parameters;
    private long _firstTimestamp = -1;
    private VideoTranscoder _jpegTranscoder;
    /**
     * Starting at Long.MAX_VALUE makes the gap difference negative, so no gap is seen before the
     * first exported frame.
     */
    private long _lastTimestamp = Long.MAX_VALUE;
    private VideoTranscoder _mpeg4Transcoder;
    private int _targetHeight;
    private int _targetWidth;
    private int _validDataTypes = PartitionFile.DATATYPE_VIDEO_JPEG | PartitionFile.DATATYPE_VIDEO_MPEG4I;
    private final long channelMask;
    private final long duration;
    private final MasterIndexFile.Record firstFrame;
    private final Logger log = Logger.getLogger(ParExportWorker.class);
    private boolean mpeg4TranscoderNeedsReset;
    private final UserNotification user;
    long lastTimestamp;

    /**
     * Create a worker
     * @param parameters The job parameters
     * @param user A UserNotification that we will get progress info at
     *
     */
    public ParExportWorker(Parameters parameters, UserNotification user) {
        this.user = user;
        // Channel 1 gives mask 1 and channel 3 gives mask 4; only channels 1 to 64 map to distinct
        // bits.
        this.channelMask = 1L << (parameters.videoChannel - 1);
        this.firstFrame = parameters.index.get(_validDataTypes, channelMask, parameters.startTime);
        MasterIndexFile.Record lastFrame = parameters.index.get(PartitionFile.DATATYPE_VIDEO, channelMask, parameters.endTime);
        // If no first frame is found, the caller's start and end times are kept as given.
        if (firstFrame != null) {
            parameters.startTime = firstFrame.getTimestamp();
            // If nothing is found at or after endTime, the channel's last record bounds the
            // export.
            if (lastFrame == null) {
                lastFrame = parameters.index.getLast(PartitionFile.DATATYPE_VIDEO, channelMask);
            }
            parameters.endTime = lastFrame.getTimestamp();
        }
        this.parameters = parameters;
        // The progress calculation divides by this, so it must not be zero.
        duration = parameters.endTime - parameters.startTime;
        exportFile = new ExportFile(parameters.filename, parameters.format.getTargetWidth(), parameters.format.getTargetHeight(), parameters.format);
        exportFile.setInputFilename(parameters.index.getFiles()[0].getAbsolutePath());
        exportFile.open();
    }

    /**
     * Actually run the export
     * @return true if we got all the way through without an IOException or an interruption
     */
    @Override
    public Boolean doInBackground() throws Exception {
        try {
            try {
                exportFile.transcode();
            } finally {
                exportFile.close();
            }
            // MPEG2 output is then authored, imaged and burnt; parameters.driveLetter must hold a
            // value for this path.
            if (parameters.format.isMPEG2()) {
                publish(0);
                user.progress(20, Common.CREATING_DVD_STRUCTURE);
                // structure.xml, dvd and dvd.iso all go in the output file's folder; with
                // no parent folder, File(null, name) resolves against the working directory.
                final File parent = new File(parameters.filename).getParentFile();
                final File structure = new File(parent, "structure.xml");
                final PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(structure), "UTF-8"));
                // Debian's dvdauthor has no default TV standard, so the menus and titles name it.
                final String video = "<video format=\"" + (parameters.format.getTargetHeight() == 480 ? "ntsc" : "pal") + "\" />";
                writer.println("<dvdauthor dest=\"" + escapeXml(new File(parent, "dvd").getAbsolutePath()) + "\">");
                writer.println("  <vmgm><menus>" + video + "</menus></vmgm>");
                writer.println("  <titleset>");
                writer.println("    <titles>" + video);
                writer.println("      <pgc>");
                writer.println("        <vob file=\"" + escapeXml(parameters.filename) + "\" />");
                writer.println("      </pgc>");
                writer.println("    </titles>");
                writer.println("  </titleset>");
                writer.println("</dvdauthor>");
                writer.close();
                user.progress(25, Common.CREATING_DVD_STRUCTURE);
                DvdAuthor.dvdAuthor(DvdAuthor.x(structure));
                user.progress(30, MkIsoFs.PREPARING_DISC_IMAGE);
                // Maps the disc image tool's own progress onto the 30 to 60 band of the overall
                // progress.
                final UserNotification sub = user.subProgress(30, 60);
                final Effect<P2<Integer, String>> effect = new Effect<P2<Integer, String>>() {
                    public void e(P2<Integer, String> progressAndAction) {
                        sub.progress(progressAndAction._1(), progressAndAction._2());
                    }
                };
                MkIsoFs.mkIsoFs(
                        effect,
                        MkIsoFs.dvdVideo,
                        MkIsoFs.udf,
                        MkIsoFs.o(new File(parent, "dvd.iso")),
                        MkIsoFs.from(new File(parent, "dvd")));
                user.progress(60, Common.BURNING_DVD);
                DvdBurn.dvdBurn(DvdBurn.drive(parameters.driveLetter.some()), DvdBurn.from(new File(parent, "dvd.iso")));

            }
            publish(100);
            user.progress(100, Common.COMPLETE);

            // An interrupt reports failure even when every step completed.
            return !Thread.currentThread().isInterrupted();
        } catch (IOException e) {
            // Only IOException is reported to the user; other exceptions reach whoever calls
            // get().
            user.progress(100, e.getMessage());
            user.notify(e.getMessage());
        }
        return false;
    }

    /**
     * Escape text for use inside an XML attribute value
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added after it are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Predicate - does this nextFrame have an equivalent in the next frame?
     * @param nextFrame current frame
     * @param nextFramePlusOne next frame
     * @return true if the next frame has the same timestamp and has data type bit 2 set
     */
    private boolean areEquivalentFrames(MasterIndexFile.Record nextFrame,
            MasterIndexFile.Record nextFramePlusOne) {
        return nextFramePlusOne != null && ((nextFramePlusOne.getDataType() & PartitionFile.DATATYPE_VIDEO_MPEG4I) != 0
                && nextFrame.getTimestamp() == nextFramePlusOne.getTimestamp());
    }

    /**
     * Actually write the frame to the outputs
     * @param buffer A ByteBuffer derived from one of the "transcode" methods below
     * @param timestamp The timestamp
     * @param exportFile The ExportFile we are writing to
     */
    private void exportVideoFrame(ByteBuffer buffer, long timestamp, ExportFile exportFile) {
        long presentationTime;
        if (_firstTimestamp == -1) {
            _firstTimestamp = timestamp;
            presentationTime = 0;
        } else {
            // From the first timestamp, a frame 1000 later gets presentation time 1000 for MPEG2
            // and 1000 / 40 = 25 otherwise.
            presentationTime = (timestamp - _firstTimestamp) / (parameters.format.isMPEG2() ? 1L : 40L);
        }
        // buffer.remaining() is evaluated before isIFrame moves the position, and isIFrame rewinds
        // the buffer afterwards.
        exportFile.writeVideoFrame(buffer, buffer.remaining(), presentationTime, isIFrame(buffer));
        _lastTimestamp = timestamp;
        // With startTime 0 and duration 20000, a frame at 5000 reports 25 percent.
        setProgress((int) (((timestamp - parameters.startTime) * 100) / duration));
        publish(getProgress());
        user.progress(getProgress(), Common.EXPORTING_VIDEO);
    }

    /**
     * Copy a frame's video data into a ByteBuffer for transcoding, reusing the given buffer if it is large enough
     */
    private static ByteBuffer extractVideoData(VideoData data, ByteBuffer buffer) {
        final byte[] imageData = data.getData();
        // A new buffer is allocated only when the old one is too small, so callers must use the
        // returned buffer.
        if (buffer == null || buffer.capacity() < imageData.length) {
            buffer = ByteBuffer.allocateDirect(imageData.length);
        }
        buffer.clear();
        buffer.put(imageData);
        // Leaves position 0 and limit equal to the data length, ready to be read.
        buffer.flip();
        return buffer;
    }

    /**
     * Load the Noimage.jpg resource used to fill gaps in the video
     */
    private static byte[] getGapImage() throws IOException {
        // The resource is looked up relative to this class's package.
        InputStream imageStream = ParExportWorker.class.getResourceAsStream("Noimage.jpg");
        byte[] gapImage = new byte[imageStream.available()];
        int length = 0;
        for (int remainder = gapImage.length; remainder > 0;) {
            int bytesRead = imageStream.read(gapImage, length, remainder);
            if (bytesRead > 0) {
                length += bytesRead;
                remainder -= bytesRead;
            }
        }
        return gapImage;
    }

    /**
     * Get the record following the given one from the index, searching on a copy of it
     */
    private MasterIndexFile.Record getNextFramePlusOne(MasterIndexFile.Record next)
            throws CloneNotSupportedException {
        MasterIndexFile.Record nextPlusOne;
        // Searching on a copy leaves the caller's record untouched.
        nextPlusOne = (MasterIndexFile.Record) next.clone();
        nextPlusOne = parameters.index.getNext(_validDataTypes, channelMask, nextPlusOne, false);
        return nextPlusOne;
    }

    /**
     * Insert a blank screen into the export
     * @param exportFile
     * @param timestamp
     */
    private void insertGapImage(ExportFile exportFile, long timestamp) {
        try {
            byte[] image = getGapImage();
            ByteBuffer buffer = ByteBuffer.allocateDirect(image.length);
            buffer.clear();
            buffer.put(image);
            buffer.flip();
            // Gap frames always pass through a new MJPEG to MPEG4 transcoder at the current target
            // size.
            List<ByteBuffer> buffers = new VideoTranscoder("mjpeg", "mpeg4", _targetWidth,
                    _targetHeight).transcode(buffer, timestamp, 1);
            for (ByteBuffer b : buffers) {
                exportVideoFrame(b, timestamp, exportFile);
                // Each transcoded buffer is released once it has been written.
                VideoTranscoder.byteBuffers.deallocate(b);
            }
        } catch (IOException e) {
            // On a read failure the gap is left unfilled and the export carries on.
            log.error("Unable to insert gap image", e);
        }
    }

    /**
     * Predicate - is this the first frame after a gap in the video?
     */
    private boolean isGapInVideo(MasterIndexFile.Record nextFrame) {
        return nextFrame.getTimestamp() - _lastTimestamp > FIVE_SECONDS;
    }

    /**
     * Predicate - is this buffer an I-Frame?
     */
    private boolean isIFrame(ByteBuffer buffer) {
        boolean iFrame = false;
        if (buffer != null) {
            byte[] startCode = new byte[4];
            boolean foundVOP = false;
            // The bound leaves at least one byte after the start code for the picture type read.
            for (int pos = 0; !foundVOP && pos + 4 < buffer.limit(); ++pos) {
                buffer.position(pos);
                buffer.get(startCode);
                if (Arrays.equals(startCode, MPEG4_VOP_START)) {
                    foundVOP = true;
                }
            }
            if (foundVOP) {
                // Takes the top two bits of the byte after the start code; only 0 counts as an
                // I-frame.
                int pictureType = ((buffer.get() & 0xFF) >> 6) & 0xFF;
                if (pictureType == 0) {
                    iFrame = true;
                }
            } else {
                log.error("Unable to locate MPEG4 VOP start code, cannot tell if I-Frame");
            }

            // Resets the position to 0 so the frame is written from its start.
            buffer.rewind();
        }
        return iFrame;
    }

    /**
     * Predicate - do we keep looking for frames to export? false either at end or on interruption
     */
    private boolean keepExporting(MasterIndexFile.Record nextFrame) {
        // endTime is exclusive.
        return nextFrame != null && nextFrame.getTimestamp() < parameters.endTime
                && !Thread.currentThread().isInterrupted();
    }

    /**
     * Prepare an ExportFile for writing the results to. Sets _targetHeight and _targetWidth
     * @return the opened ExportFile
     */
    private ExportFile openExportFile(VideoData data) {
        // double the height for wide formats with a low target height
        int targetWidth = parameters.format.getTargetWidth();
        int targetHeight = parameters.format.getTargetHeight();
        // For example, 720 x 288 becomes 720 x 576, while 352 x 288 is left unchanged.
        if (targetWidth > 360 && targetHeight <= 288) {
            targetHeight *= 2;
        }
        _targetWidth = targetWidth;
        _targetHeight = targetHeight;
        exportFile = new ExportFile(parameters.filename, targetWidth, targetHeight, parameters.format);
        exportFile.setInputFilename(parameters.index.getFiles()[0].getAbsolutePath());
        exportFile.open();
        return exportFile;
    }

    /**
     * Build the transcoders for MPEG4 and JPEG, for both MPEG4 and MPEG2 output
     */
    private void prepareTranscoders() {
        _mpeg4Transcoder = new VideoTranscoder("mpeg4", "mpeg4", _targetWidth, _targetHeight);
        _jpegTranscoder = new VideoTranscoder("mjpeg", "mpeg4", _targetWidth, _targetHeight);
        mpeg4ToMPEG2Transcoder = new VideoTranscoder("mpeg4", "mpeg2video", _targetWidth,
                _targetHeight);
        jpegToMPEG2Transcoder = new VideoTranscoder("mjpeg", "mpeg2video", _targetWidth,
                _targetHeight);
    }

    /**
     * Set up the record types we are to retrieve on each call to getNext.
     * Once a record with data type bit 2 is seen, widen the search to types 7
     * @param nextFrame
     */
    private void resetValidDataTypes(MasterIndexFile.Record nextFrame) {
        if ((nextFrame.getDataType() & PartitionFile.DATATYPE_VIDEO_MPEG4I) != 0) {
            // Only widens the mask; transcodeVideo narrows it back to 3 on a frame with bits 2 and
            // 4 clear in MPEG4 output.
            _validDataTypes = PartitionFile.DATATYPE_VIDEO;
        }
    }

    /**
     * Transcode ByteBuffer containing either MPEG4 or MJPEG video data to the appropriate type in MPEG2 or MPEG4
     * Selects the appropriate transcoder to call.
     * @param inData ByteBuffer containing video frame
     * @param datatype MasterIndexFile record type
     * @param timestamp Timestamp of current buffer
     * @param repeats How many times to repeat frame data in buffer
     * @return the transcoded frames
     */
    private List<ByteBuffer> transcodeVideo(ByteBuffer inData, int datatype, long timestamp,int repeats) {
        // Frames with bits 2 and 4 clear go to the MJPEG transcoders, and all others go to the
        // MPEG4 ones.
        if ((datatype & PartitionFile.DATATYPE_VIDEO_MPEG4) == 0) {
            if (parameters.format.isMPEG2()) {
                return jpegToMPEG2Transcoder.transcode(inData, timestamp, repeats);
            } else {
                if (!mpeg4TranscoderNeedsReset) {
                    // After any MJPEG frame in MPEG4 output, the MPEG4 transcoder is reset before
                    // its next frame.
                    mpeg4TranscoderNeedsReset = true;
                }
                _validDataTypes = PartitionFile.DATATYPE_VIDEO_JPEG | PartitionFile.DATATYPE_VIDEO_MPEG4I;
                return _jpegTranscoder.transcode(inData, timestamp, repeats);
            }
        } else {
            if (parameters.format.isMPEG2()) {
                return mpeg4ToMPEG2Transcoder.transcode(inData, timestamp, repeats);
            } else {
                if (mpeg4TranscoderNeedsReset) {
                    _mpeg4Transcoder.reset();
                    mpeg4TranscoderNeedsReset = false;
                }
                return _mpeg4Transcoder.transcode(inData, timestamp, repeats);
            }
        }
    }
}
