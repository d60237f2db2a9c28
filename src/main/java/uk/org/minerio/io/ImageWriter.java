/*
 * Writes the buffers that reach this pipeline stage either to a PARFile or to a raw
 * DataOutputStream, chosen by the constructor used. For each JPEG buffer, every comment event
 * found in it first sets the julian calendar from the comment's time and date and then writes a
 * length-prefixed image to the stream or a video record to the file. MPEG-4, H264 and ADPCM
 * buffers go only to the PAR file. Each record is stamped with julian's millisecond time, and
 * lastLineNumber is carried across calls to flag new text. enqueue, close and setOutputFile are
 * synchronized, and once close has run later buffers are ignored.
 */
package uk.org.minerio.io;

import fj.data.Option;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.io.file.AudioData;
import uk.org.minerio.io.file.MPEG4VideoData;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.PartitionFile;

/**
 * Writes images to a file or stream.
 */
public class ImageWriter extends PipelineStage {
    // ---
    // --- PRIVATE FIELDS ----------------------------------------------------------------
    // ---
    
    private static final Logger log = Logger.getLogger(ImageWriter.class);
    
    /** measure of time of last image processed */
    private final Calendar julian;

    /** The output file modified */
    private PARFile outputFile;

    /** output, if doing straight stream writing */
    private DataOutputStream output = null;

    /** Are we closed? */
    private boolean closed = false;

    /**
     * -1 until a comment with a line number is seen; compared with each new comment's last line
     * number to set the new-text flag.
     */
    private int lastLineNumber = -1;
    /**
     * Scratch text rebuilt by each extractTimeFromComment; while it is still empty
     * getLastImageTimeMillis returns 0.
     */
    private final StringBuffer lastImageTime = new StringBuffer(25);

    // ---
    // --- PUBLIC CONSTRUCTOR ------------------------------------------------------------
    // ---
    
    /**
     * @param outputFile PAR file object to write to
     */
    public ImageWriter(final PARFile outputFile) {
        super();
        // A zero-offset zone, so the fields set from a comment become milliseconds with no
        // local-time or daylight shift.
        this.julian = GregorianCalendar.getInstance(new SimpleTimeZone(0, "SDK")); //$NON-NLS-1$
        this.julian.setTimeInMillis(0);
        this.outputFile = null;

        this.outputFile = outputFile;
    }

    /**
     * @param output data output stream to write to. We write image lengths as well.
     */
    public ImageWriter(final OutputStream output) {
        super();
        this.julian = GregorianCalendar.getInstance(new SimpleTimeZone(0, "SDK")); //$NON-NLS-1$
        this.julian.setTimeInMillis(0);
        this.outputFile = null;

        // Wrapped so that writeShort can write the big-endian length prefix.
        this.output = new DataOutputStream(output);
    }

    // ---
    // --- PUBLIC METHODS ----------------------------------------------------------------
    // ---
    
    public long getLastImageTimeMillis() {
        // julian only holds a real image time once a comment has been parsed, hence 0 before that.
        if (this.lastImageTime.length() == 0) return 0L;

        return this.julian.getTime().getTime();
    }
    
    /**
     * @see PipelineStage#isAlive()
     */
    public boolean isAlive() {
        return !this.closed;
    }

    /**
     * Closes the output stream or file.
     */
    public synchronized void close() {
        // If closing the stream throws, closing the file is skipped, but the writer is still
        // marked closed.
        try {
            if (this.output != null) {
                this.output.close();
            }
            if (this.outputFile != null) {
                this.outputFile.closeOutputFile();
            }

        } catch (final IOException e) {
            log.debug("Exception while closing", e);
        }
        this.closed = true;
    }

    /**
     * @see PipelineStage#enqueue(ImageBuffer)
     */
    public synchronized void enqueue(final ImageBuffer buf)
            throws StopPipelineException {

        try {
            // After close, buffers are silently dropped instead of raising an error.
            if (isAlive()) {
                writeBufferToFile(buf);
            }

        } catch (final IOException e) {
            // Only the message of the IOException is kept. Runtime exceptions, such as a
            // NumberFormatException from a comment field, leave enqueue unchanged.
            throw new StopPipelineException(e.getMessage());
        }

    }

    /**
     * @return the number of bytes in the PAR file. 
     */
    public synchronized long getFileLength() {
        // Reads from outputFile, so it needs a writer built with or given a PARFile.
        return outputFile.getPARFileSizeInBytes();
    }

    // ---
    // --- PRIVATE METHODS ---------------------------------------------------------------
    // ---

    /** The PAR file that MPEG-4, H.264 and audio buffers go to; a stream writer refuses them. */
    private PARFile parFileFor(final ImageBuffer buf) throws IOException {
        // Raising IOException here makes enqueue turn the refusal into a StopPipelineException.
        if (outputFile == null) throw new IOException("Only JPEG images can be written to a stream: " + buf.getMIMEType()); //$NON-NLS-1$
        return outputFile;
    }

    private synchronized void writeBufferToFile(final ImageBuffer buf)
            throws IOException {

        boolean isNewTextHint;
        boolean isNewText;

        if (buf.getMIMEType().startsWith(ImageBuffer.MIME_JPEG)) {
            final byte[] data = new byte[buf.getDataLength()];
            System.arraycopy(buf.getData(), 0, data, 0, data.length);

            // One buffer can yield several comment events, and each one writes the whole image
            // again, so N events give N records.
            for (final CommentEvent commentEvent : CommentEvent.extractCommentFromJPEGData(this, data, buf.getHost())) {

                this.extractTimeFromComment(commentEvent);

                isNewTextHint = commentEvent.isNewTextHintPresent();
                // && binds tighter than ||: new text when the hint is present, or when the event
                // has a line number that differs from the last. For example, last 4 and event 5
                // gives true, but event -1 gives false unless the hint is set.
                isNewText = (isNewTextHint)
                          || (commentEvent.getLastLineNumber() != -1)
                          && (this.lastLineNumber != commentEvent.getLastLineNumber());
                // Stored even when it is -1, so after an unnumbered comment the next numbered one
                // counts as new text.
                this.lastLineNumber = commentEvent.getLastLineNumber();
                
                if (this.output != null) {
                    // Stream mode writes a 2-byte big-endian length and then the bytes. Images
                    // whose length does not fit in 16 bits are refused.
                    if (buf.getDataLength() > 0xFFFF) {
                        throw new IOException("Image too large for stream length prefix: " + buf.getDataLength()); //$NON-NLS-1$
                    }
                    // The check above keeps the length within 0 to 65535, so it reads back as an
                    // unsigned 16-bit value.
                    this.output.writeShort(buf.getDataLength());
                    this.output.write(buf.getData(), 0, buf.getDataLength());
    
                } else if (this.outputFile != null) {
                    // Encrypted data that cannot be decrypted is stored as its header alone,
                    // without the image bytes or comment fields.
                    if (buf.getGenericVideoHeader() != null 
                        && buf.getGenericVideoHeader().isEncrypted()
                        && !buf.getGenericVideoHeader().canBeDecrypted()) {
                         outputFile.addVideoData(buf.getGenericVideoHeader());                
                    } else {
                        // The image number is parsed from the comment, and a non-numeric value
                        // throws NumberFormatException out of enqueue.
                        this.outputFile.addVideoData(
                            PartitionFile.DATATYPE_VIDEO_JPEG, 
                            data,
                            Integer.parseInt(commentEvent.getNumber()),
                            this.julian.getTimeInMillis(),
                            buf.getWidth(),
                            buf.getHeight(),
                            isNewText,
                            0
                        );
                    }                    
                }
            }

        } else if (buf.getMIMEType().startsWith(ImageBuffer.MIME_MP4)) {
            // MIME_MP4P also starts with MIME_MP4, so image/admp4p and plain image/admp4 both stay
            // P-frames, and only image/admp4i becomes I.
            int dataType = PartitionFile.DATATYPE_VIDEO_MPEG4P;

            if (buf.getMIMEType().startsWith(ImageBuffer.MIME_MP4I)) {
                dataType = PartitionFile.DATATYPE_VIDEO_MPEG4I;
            }

            final byte[] data = new byte[buf.getDataLength()];
            System.arraycopy(buf.getData(), 0, data, 0, data.length);

            final CommentEvent commentEvent = new CommentEvent(this, buf.getComment(), buf.getHost());

            this.extractTimeFromComment(commentEvent);

            isNewTextHint = commentEvent.isNewTextHintPresent();
            isNewText = (isNewTextHint)
                      || (commentEvent.getLastLineNumber() != -1)
                      && (this.lastLineNumber != commentEvent.getLastLineNumber());
            this.lastLineNumber = commentEvent.getLastLineNumber();

            // Status is 0 when the buffer carries no generic header; the header itself is passed
            // wrapped in an Option.
            MPEG4VideoData partition = new MPEG4VideoData(
                    dataType,
                    data,
                    Integer.parseInt(commentEvent.getNumber()),
                    this.julian.getTimeInMillis(),
                    buf.getWidth(),
                    buf.getHeight(),
                    buf.getComment().getBytes(),
                    isNewText,
                    buf.getGenericVideoHeader() == null ? 0 : buf.getGenericVideoHeader().getStatus(),
                    Option.fromNull(buf.getGenericVideoHeader())
            );

            // MPEG-4 and H264 data go only to the PAR file, never to the stream; a stream writer
            // refuses them, which stops the pipeline.
            parFileFor(buf).addVideoData(partition);
        } else if (buf.getMIMEType().startsWith(ImageBuffer.MIME_H264)) {
            int dataType = PartitionFile.DATATYPE_VIDEO_MPEG4P;

            if (buf.getMIMEType().startsWith(ImageBuffer.MIME_H264I)) {
                dataType = PartitionFile.DATATYPE_VIDEO_MPEG4I;
            }

            final byte[] data = new byte[buf.getDataLength()];
            System.arraycopy(buf.getData(), 0, data, 0, data.length);

            final CommentEvent commentEvent = new CommentEvent(this, buf.getComment(), buf.getHost());

            this.extractTimeFromComment(commentEvent);

            isNewTextHint = commentEvent.isNewTextHintPresent();
            isNewText = (isNewTextHint)
                      || (commentEvent.getLastLineNumber() != -1)
                      && (this.lastLineNumber != commentEvent.getLastLineNumber());
            this.lastLineNumber = commentEvent.getLastLineNumber();

            MPEG4VideoData partition = new MPEG4VideoData(
                    dataType,
                    data,
                    Integer.parseInt(commentEvent.getNumber()),
                    this.julian.getTimeInMillis(),
                    buf.getWidth(),
                    buf.getHeight(),
                    buf.getComment().getBytes(),
                    isNewText,
                    buf.getGenericVideoHeader() == null ? 0 : buf.getGenericVideoHeader().getStatus(),
                    Option.fromNull(buf.getGenericVideoHeader())
            );

            parFileFor(buf).addVideoData(partition);
        } else if (buf.getMIMEType().startsWith(ImageBuffer.MIME_ADPCM)) {
            final byte[] data = new byte[buf.getDataLength()];
            System.arraycopy(buf.getData(), 0, data, 0, data.length);

            final int channel = buf.getChannel();
            final long timestamp = this.julian.getTimeInMillis();
            // The rate defaults to 8000 and is replaced by whatever follows the last '=' in the
            // MIME type, so a type ending in =16000 gives 16000; a non-numeric tail throws
            // NumberFormatException.
            int rate = 8000;

            final int rpos = buf.getMIMEType().lastIndexOf("="); //$NON-NLS-1$
            if (rpos >= 0) rate = Integer.parseInt(buf.getMIMEType().substring(rpos + 1));

            final int dataType = PartitionFile.DATATYPE_AUDIO_ADPCM;

            final AudioData ad = new AudioData(dataType,
                                               data,
                                               channel,
                                               timestamp,
                                               rate
            );

            parFileFor(buf).addAudioData(ad);
        }
    }

    /**
     * Joins time, millisecond and date into one colon-separated string, with slashes in the date
     * turned to colons, then reads seven tokens in order: hour, minute, second, millisecond, day,
     * month, year. For example, a time of 13:45:07 and millis " 250" set 13, 45, 7 and 250. A
     * missing token throws NoSuchElementException.
     */
    private void extractTimeFromComment(@NotNull final CommentEvent commentEvent) {
        this.lastImageTime.setLength(0);
        this.lastImageTime.append(commentEvent.getTime());
        this.lastImageTime.append(':');
        this.lastImageTime.append(commentEvent.getMillisecs().trim());
        this.lastImageTime.append(':');
        this.lastImageTime.append(commentEvent.getData("Date: ").replace('/', ':')); //$NON-NLS-1$

        final StringTokenizer st = new StringTokenizer(this.lastImageTime
                .toString(), ":"); //$NON-NLS-1$

        this.julian.set(Calendar.HOUR_OF_DAY, Integer.parseInt(st.nextToken()));
        this.julian.set(Calendar.MINUTE, Integer.parseInt(st.nextToken()));
        this.julian.set(Calendar.SECOND, Integer.parseInt(st.nextToken()));
        this.julian.set(Calendar.MILLISECOND, Integer.parseInt(st.nextToken()));

        this.julian.set(Calendar.DAY_OF_MONTH, Integer
                .parseInt(st.nextToken()));
        // Calendar months are zero-based, so the comment's month 11 is stored as 10.
        this.julian.set(Calendar.MONTH, Integer.parseInt(st.nextToken()) - 1);
        int year = Integer.parseInt(st.nextToken());
        // Two-digit years are pivoted: 00 to 69 become 2000 to 2069, and 70 to 99 become 1970 to
        // 1999; longer years are kept as they are.
        if (year < 70) {
            year += 2000;
        } else {
            if (year <= 99) year += 1900;
        }
        this.julian.set(Calendar.YEAR, year);

    }

    /**
     * Set the output file.
     * @param outputFile new file to write too
     */
    public synchronized void setOutputFile(final PARFile outputFile) {
        // The previous file is closed before the switch; if that fails, a RuntimeException is
        // thrown and the old file stays assigned.
        try {
            if (this.outputFile != null) {
                this.outputFile.closeOutputFile();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        this.outputFile = outputFile;
    }
}
