package uk.org.minerio.io;

import java.awt.Image;
import java.awt.image.BufferedImage;

import uk.org.minerio.control.Host;
import uk.org.minerio.graphics.PixMap;
import uk.org.minerio.io.file.GenericVideoHeader;
import uk.org.minerio.ui.swing.SwingTools;

/**
 * An uk.org.minerio.io.ImageBuffer contains images and meta data for the uk.org.minerio.io classes
 * to use
 * @see PipelineStage
 */
public final class ImageBuffer {
    // ---
    // --- PUBLIC CONSTANTS --------------------------------------------------------------
    // ---

    /** Smallest amount of memory to allocate for image buffers */
    public static final int MIN_DATA_BUFFER_SIZE =    65536; // 64KB

    /** Maximum size of an image -- i.e. 2MB */
    public static final int MAX_DATA_BUFFER_SIZE =  2097152; // 2MB

    public static final String MIME_BMP      = "image/bmp";
    public static final String MIME_JPEG     = "image/jpeg";
    public static final String MIME_MP4      = "image/admp4";
    public static final String MIME_MP4I     = "image/admp4i";
    public static final String MIME_MP4P     = "image/admp4p";
    public static final String MIME_H264     = "image/adh264";
    public static final String MIME_H264I    = "image/adh264i";
    public static final String MIME_H264P    = "image/adh264p";
    public static final String MIME_ADPCM    = "audio/adpcm";
    public static final String MIME_LAYOUT   = "data/layout";

    // ---
    // --- PRIVATE CONSTANTS -------------------------------------------------------------
    // ---

    private final static String FIELD_CHANNEL           = "Channel=";
    private final static String FIELD_DATALENGTH        = "DataLength=";
    private final static String FIELD_HOST              = "Host=";
    private final static String FIELD_MIMETYPE          = "MIMEType=";
    private final static String FIELD_SEPARATOR         = ", ";
    private final static String SQUARE_BRACKET_CLOSE    = "]";
    private final static String SQUARE_BRACKET_OPEN     = "[";
    private final static int    SIZE_OF_SECONDS_FIELD   = 2;

    /// offset *in characters* from the start of "Time: " to the seconds-field
    private final static int    OFFSET_CHARS_TO_SECONDS_FIELD   = 12;

    // ---
    // --- PRIVATE FIELDS ----------------------------------------------------------------
    // ---

    /** relative, optional channel information */
    private int _channel;

    /** comment associated with image */
    private String _comment;

    /**
     * Current buffer. Note that _dataLength indicates the number of remaining bytes to return
     * @see #_dataLength
     */
    private byte _data[];

    /** current length of remaining bytes to read in _data */
    private int _dataLength;

    /** host that the image came from */
    private Host _host;

    /** _image if created */
    private Image _image;

    /**
     * Are we locked. Locking is used in consumer producer classes so the a buffer can be marked
     * as not free.
     */
    private boolean locked = false;

    /** MIME type of the data */
    private String _mimeType;

    /** Any information we need to store here for later */
    private int _pixels, _lines;

    /** _pixMap if created */
    private PixMap _pixMap;
    
    /** decoded second in minute, for performance reasons */
    private int _secondInMinute;
    
    /** presentation timestamp */
    private long _presentationTimestamp;

    private GenericVideoHeader genericVideoHeader;

    // ---
    // --- PUBLIC CONSTRUCTOR ------------------------------------------------------------
    // ---


    public ImageBuffer() {
        // Length is set here to MIN_DATA_BUFFER_SIZE.  This could be a potential
        // difference between initially allocated buffers, and reallocated buffers.
        _data = new byte[MIN_DATA_BUFFER_SIZE];
        // Starts with a 64KB array and cleared metadata, so a fresh buffer looks the same as a
        // cleaned one.
        this.clean();

    }

    // ---
    // --- PUBLIC METHODS ----------------------------------------------------------------
    // ---

    public synchronized void lock() {
        // Marks the buffer as in use until unlock is called.
        this.locked = true;
    }

    public synchronized void unlock() {
        this.locked = false;
        // Wakes every thread waiting on this buffer's monitor for it to become free.
        this.notifyAll();

    }

    public boolean isLocked() {
        return this.locked;
    }

    public int getHeight() {
        int height = 0;

        // Height and width are 0 until a pixmap is attached.
        if (this._pixMap != null) {
            height = this._pixMap.getHeight();
        }
        return height;

    }

    public int getWidth() {
        int width = 0;

        if (this._pixMap != null) {
            width = this._pixMap.getWidth();
        }
        return width;

    }

    public void setTargetPixels(int pixels) {
        this._pixels = pixels;
    }

    public void setTargetLines(int lines) {
        this._lines = lines;
    }

    public int getTargetPixels() {
        return this._pixels;
    }

    public int getTargetLines() {
        return this._lines;
    }

    /**
     * Reset buffer ready for re-use.
     * <p>Note that the buffer length is <em>not</em> reset. This means that the data will be out
     * of date if returned before the data is copied in again.</p>
     */
    public void clean() {
        // The data array, the target pixels and lines, and the lock flag are kept. Only metadata
        // and cached decode results are dropped, and a data length of 0 marks the old bytes as
        // stale.
        this._channel = 0;
        this.setComment(null);
        this._dataLength = 0;
        this._host = null;
        this._image = null;
        this._mimeType = null;
        this._pixMap = null;
        this._presentationTimestamp = 0L;
        this._secondInMinute = -1;
        genericVideoHeader = null;

    }

    /**
     * Copy data into buffer.
     * <p>Will auto expand the buffer if more is needed</p>
     * @param src array of bytes to copy from
     * @param numBytes num of bytes to copy from src array
     */
    public void copyDataFrom(byte[] src, int numBytes) {
        this.ensureCapacity(numBytes);
        // ensureCapacity may have replaced the array, so the copy must go into this._data after
        // that call. src must hold at least numBytes bytes.
        System.arraycopy(src, 0, this._data, 0, numBytes);
        this._dataLength = numBytes;

    }

    /** Grow to given size */
    public void ensureCapacity(int capacity) {
        // Capacity only ever grows. When it grows, a new array replaces the old one without
        // copying, so existing bytes are lost and callers must rewrite the data. Requests up to
        // MAX_DATA_BUFFER_SIZE (2MB) are allowed; larger ones throw before anything changes.
        if (this.getCapacity() < capacity) {
            if (capacity > MAX_DATA_BUFFER_SIZE) {
                throw new IllegalArgumentException("Requested buffer capacity exceeds MAX_DATA_BUFFER_SIZE");
            }
            this._data = new byte [capacity];
        }

    }

    public int getCapacity() {
        return this._data.length;
    }

    public int getChannel() {
        return this._channel;
    }

    public String getComment() {
        return this._comment;
    }

    /** returned arrays maybe bigger then actual */
    public byte[] getData() {
        // The array is shared, not copied, and only the first getDataLength() bytes are valid.
        return this._data;
    }

    /** Size of data returned in getData() */
    public int getDataLength() {
        return this._dataLength;
    }

    public Host getHost() {
        return this._host;
    }

    /**
     * Autogenerate image from getPixMap call.
     * Return null if image can't be generated.
     */
    public Image getImage() {
        // The image is built lazily and then cached. It is null when conversion yields nothing.
        // clean and setPixMap clear the cache.
        if (this._image == null) {
            _image = SwingTools.createBufferedImageFromPixMap(this._pixMap).orSome((BufferedImage) null);
        }
        return this._image;
    }

    public String getMIMEType() {
        return this._mimeType;
    }

    public PixMap getPixMap() {
        return this._pixMap;
    }

    public long getPresentationTimestamp() {
        return _presentationTimestamp;
    }

    public int getSecondInMinute() {
        final String comment = _comment;
        // -1 means "not decoded yet" and is also the result of a failed parse. A comment without a
        // usable time is therefore parsed again on every call.
        if (null != comment && -1 == _secondInMinute) {
            final int timeIndex = comment.indexOf("Time: ");
            // if the time can be found in the comment ...
            if (-1 != timeIndex) {
                // "Time: " is 6 characters and "HH:MM:" is another 6, so the seconds start 12
                // characters in. For "Time: 08:15:42" the substring is "42".
                try {
                    // set the offset to the second field
                    final int secondIndex = timeIndex + OFFSET_CHARS_TO_SECONDS_FIELD;
                    // obtain the seconds part of the time string
                    final String second = comment.substring(secondIndex, secondIndex + SIZE_OF_SECONDS_FIELD);
                    // parse the seconds string into a seconds-in-minute integer
                    this._secondInMinute = Integer.parseInt(second);
                } catch (final NumberFormatException ex) { // parsing exceptions indicate corrupt comment
                    // Non-numeric seconds, or a comment too short to reach the field, leave the
                    // value at -1 instead of throwing.
                    this._secondInMinute = -1;
                } catch (final IndexOutOfBoundsException ex) { // substring exceptions indicate corrupt comment
                    this._secondInMinute = -1;
                }
            }
        }
        return this._secondInMinute;
    }

    public void setChannel(int channel) {
        this._channel = channel;
    }

    public void setComment(String comment) {
        this._comment = comment;
        // cache the decoded second-in-minute till the comment itself is updated
        this._secondInMinute = -1;

    }

    /** Allows user to set array length */
    public void setData(byte[] data) {
        // The array is taken as is and _dataLength is left unchanged, so set the length again to
        // fit the new array.
        this._data = data;
    }

    /**
     * Sets the _dataLength of the _data stored 
     * @param dataLength
     */
    public void setDataLength(final int dataLength) {
        // Only the upper bound is checked. The length can never exceed the current array.
        if (dataLength > this._data.length) {
            throw new IllegalArgumentException("Trying to set a data length (" + dataLength + ") larger than the buffer size ( " + this._data.length + ')');
        }
        this._dataLength = dataLength;
    }

    public void setHost(Host host) {
        this._host = host;
    }

    private void setImage(Image i) {
        this._image = i;
    }

    public void setMIMEType(String mimeType) {
        this._mimeType = mimeType;
    }

    public void setPixMap(PixMap pixMap) {
        this._pixMap = pixMap;
        this._image = null;
    }
    
    public void setPresentationTimestamp(long presentationTimestamp) {
        _presentationTimestamp = presentationTimestamp;
    }
    
    private void setSecondInMinute(final int secondInMinute) {
        this._secondInMinute = secondInMinute;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(ImageBuffer.class.getName());
        sb.append(SQUARE_BRACKET_OPEN);
        sb.append(FIELD_HOST);
        sb.append(this._host);
        sb.append(FIELD_SEPARATOR);
        sb.append(FIELD_CHANNEL);
        sb.append(this._channel);
        sb.append(FIELD_SEPARATOR);
        sb.append(FIELD_MIMETYPE);
        sb.append(this._mimeType);
        sb.append(FIELD_SEPARATOR);
        sb.append(FIELD_SEPARATOR);
        sb.append(FIELD_DATALENGTH);
        sb.append(this._dataLength);

        sb.append(SQUARE_BRACKET_CLOSE);

        return sb.toString();

    }

    public void setGenericVideoHeader(GenericVideoHeader genericVideoHeader) {
        this.genericVideoHeader = genericVideoHeader;
    }

    public GenericVideoHeader getGenericVideoHeader() {
        return genericVideoHeader;
    }
}
