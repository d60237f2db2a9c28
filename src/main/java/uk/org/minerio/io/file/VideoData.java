package uk.org.minerio.io.file;

import fj.data.Option;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for video packets. Width and height are checked to be positive, and log-type packets have
 * their recording time appended to the JPEG comment during construction.
 */
public abstract class VideoData extends Data {
    private final int _width;
    private final int _height;

    // The comments byte information - exists on every video packet
    // The byte[] information may change due to log time updates
    @Nullable
    private byte[] _commentBytes;
    private final boolean   _newTextPresent;
    private final int status;
    private final Option<GenericVideoHeader.VideoFormat> videoFormat;

    /**
     * Allows information of a video type to be represented.
     * @param type  The type of data debytes contain.
     * @param channel  The channel of the data.
     * @param datetime  The time the data was sent from the device.
     * @param width  The width of the content.
     * @param height  The height of the content.
     * @param commentBytes  The CDT Comments details (not the CDT, without headers).
     * @param newTextPresent  Whether new text is present from what is present in the header.
     * @param status  The camera status.
     */
    public VideoData(int type, byte[] data, int channel, long datetime,
                     int width, int height, @Nullable byte[] commentBytes, boolean newTextPresent, int status,
                     Option<GenericVideoHeader.VideoFormat> videoFormat) {
        super(type, data, channel, datetime);

        // Zero or negative dimensions are rejected with IllegalStateException before any field is
        // set.
        if ((width <= 0) || (height <= 0)) {
           throw new IllegalStateException("A zero or negative width or height cannot be accepted: width = " + width + ", height = " + height);
        }

        _width = width;
        _height = height;
        this.status = status;
        this.videoFormat = videoFormat;

        // If the record contains comments (aka commentBytes != null) append any log time VideoData only
        // If the flags are not set, ignore appending
        // For real-time records newTextPresent flag should always be false
        _commentBytes = commentBytes;

        if (this.getComment().isSome()) {
            // Only the four log-file video types get the time appended; live types keep the
            // comment bytes as passed. For log types, the packet bytes are then rewritten so the
            // COM segment matches the new comment.
            if ((type == PartitionFile.DATATYPE_VIDEO_LOG_JPEG) ||
                    (type == PartitionFile.DATATYPE_VIDEO_LOG_MPEG4P) ||
                    (type == PartitionFile.DATATYPE_VIDEO_LOG_MPEG4I) ||
                    (type == PartitionFile.DATATYPE_VIDEO_LOG_MPEG4)) {

                this.getComment().some().appendVideoLogRecTime( datetime );
                _commentBytes = this.getComment().some().getCommentAsBytes();
                correctByteDataWithNewComments();
            }
        }
        // Current assumption is that these flags can only be true for Video packets since the aim that
        // it is only used by the MineRio player application
        _newTextPresent = newTextPresent;
    }

    // This replaces the comment information in the record with newly generated comment bytes which
    // should never be null for this method since user-edit should always produce some bytes
    private void correctByteDataWithNewComments() {
        final byte[] data = this.getData();

        if (data == null || data.length < 4) {
            return;
        }

        // Starts just after the 2-byte start-of-image marker. Each segment is a 2-byte marker
        // followed by a big-endian length that counts its own 2 bytes, so marker position + 2 +
        // length lands on the next marker. For example, an APP0 segment of length 16 at offset 2
        // puts the next marker at offset 20.
        int pos = 2;
        int marker = ((data[pos]&0xff)<<8)|(data[pos+1]&0xff);

        // Stops at the first COM (0xFFFE) marker, or when too few bytes remain for another marker
        // and length. If no COM marker is found, the data is left as it is.
        while(marker != 0xFFFE && (pos+3) < data.length) {
            pos+=2;
            int sectionLength = ((data[pos]&0xff)<<8)|(data[pos+1]&0xff);
            pos += sectionLength;
            if(pos+1 < data.length) {
                marker = ((data[pos]&0xff)<<8)|(data[pos+1]&0xff);
            }
        }

        byte [] retData = null;
        if(marker == 0xFFFE) {
            pos+=2;
            if (pos + 1 >= data.length) {
                return;
            }
            int sectionLength = ((data[pos]&0xff)<<8)|(data[pos+1]&0xff);
            // The stored length includes its own 2 bytes, so subtracting 2 leaves the size of the
            // old comment text. A length field of 12 means 10 bytes of text.
            sectionLength -= 2;
            if (sectionLength < 0 || pos + 2 + sectionLength > data.length) {
                return;
            }
            // For example, replacing 10 old text bytes with 15 new ones in a 100-byte packet gives
            // a 105-byte result.
            final int newSize = (data.length - sectionLength) + _commentBytes.length;
            if(newSize >= 0) {
                retData = new byte[newSize];
                if (pos > newSize) {
                    return;
                }
                System.arraycopy(data, 0, retData, 0, pos);
                int newSectionLength = _commentBytes.length + 2;
                // The new length is written big-endian and, like the original, includes its own 2
                // bytes.
                retData[pos + 1] = (byte)(newSectionLength);
                retData[pos] = (byte)(newSectionLength >>> 8);
                pos+=2;
                System.arraycopy(_commentBytes, 0, retData, pos , _commentBytes.length);
                int endOfSection = pos + sectionLength;
                int remainingBytes = data.length - endOfSection;
                //Now copy the remaining bytes across
                if(remainingBytes > 0) {
                    // Everything after the old comment text is copied unchanged to follow the new
                    // text.
                    System.arraycopy(data, endOfSection, retData, (pos + newSectionLength - 2),remainingBytes);
                }
            }
        }

        // The rewritten bytes are stored only when they are longer than the original. A new
        // comment of the same size or shorter leaves the data untouched.
        if(retData != null && retData.length > data.length) {
            this.setData(retData);
        }
    }

    /**
     * Gets the comment section bytes of this data.
     * @return  The comment bytes.
     */
    public final byte[] getCommentAsBytes() {
        return _commentBytes;
    }

    /**
     * Returns the text description of the alarm if the data came from an event.  If it is a pre-trigger record
     * or just normal realtime/logged data, it returns "Unknown Event".
     * @return  The alarm text if this is an alarm frame.
     */
    public final String getAlarmText() {
        // Falls back to "Unknown Event" when there is no comment or the comment has no alarm text.
        return !this.getComment().isNone() && (this.getComment().some().getAlarmText() != null) ? this.getComment().some().getAlarmText() : "Unknown Event";
    }

    /**
     * Returns the current offset from UTC the player was at the time the data was recorded.
     * @return  The offset from UTC in minutes.
     */
    public final int getUTCOffset() {
        // Assumes a comment is present and that it holds a decimal count of minutes; otherwise
        // this throws.
        return Integer.parseInt(this.getComment().some().getOffsetFromUTCInMins());
    }

    /**
     * Gets the height of the data image.
     * @return height of image.
     */
    public final int getHeight() {
        return _height;
    }

    /**
     * Gets the width of the data image.
     * @return width of image.
     */
    public final int getWidth() {
        return _width;
    }

    /**
     * Whether new text is present from what is present in the header.
     * @return  True if new text is present.
     */
    public final boolean isNewTextPresent() {
        return _newTextPresent;
    }

    @NotNull
    public abstract Option<JPEGCommentData> getComment();

    public final int getStatus() { return status; }

    public Option<GenericVideoHeader.VideoFormat> getVideoFormat() {
        return videoFormat;
    }

}
