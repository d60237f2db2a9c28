package uk.org.minerio.io.file;

import fj.data.Option;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.plugins.jpeg.JPEGHuffmanTable;

import uk.org.minerio.control.HostData;

/**
 * The 168-byte header that precedes every video frame in a device's binary stream and in a
 * partition file, followed by its comment text and its image.
 * <p>
 * Fixed part: int32 version, mode, camera, videoFormat, sizeOfCommentData, sizeOfImageData,
 * maxSize, targetSize, QFactor, alarmMaskHi, status, seconds, msecs; char res[4], title[31],
 * alarmText[31]; int16 sourcePixels, sourceLines, targetPixels, targetLines, pixelOffset,
 * lineOffset; char locale[30]; int32 UTCOffset (minutes), alarmMaskLo.
 * <p>
 * Mode 2 means the image is a complete JFIF; otherwise it is the scan data of a JPEG whose
 * headers are rebuilt from this header. A mode with {@link #MODE_ENCRYPTED} set carries an image
 * enciphered with Blowfish (ECB, whole 8-byte blocks; a shorter tail stays clear) under the key in
 * {@link #cipherKey}.
 */
public class GenericVideoHeader {

    /** The video format, stored in files as its ordinal. */
    public enum VideoFormat {
        JPEG_422, JPEG_420, MPEG4_P_FRAME, MPEG4_I_FRAME, MPEG4_GOV_I_FRAME, MPEG4_GOV_P_FRAME,
        H264_I_FRAME, H264_P_FRAME
    }

    public static final Set<VideoFormat> MPEG4_I_FRAMES = EnumSet.of(VideoFormat.MPEG4_I_FRAME,
            VideoFormat.MPEG4_GOV_I_FRAME, VideoFormat.H264_I_FRAME);
    public static final Set<VideoFormat> MPEG4_P_FRAMES = EnumSet.of(VideoFormat.MPEG4_P_FRAME,
            VideoFormat.MPEG4_GOV_P_FRAME, VideoFormat.H264_P_FRAME);

    /** Set in the mode of a header whose image is enciphered. */
    public static final int MODE_ENCRYPTED = 0x100;

    /** The Blowfish key (the raw bytes of the key file), if one is loaded. */
    public static Option<byte[]> cipherKey = Option.none();

    /** The standard (Annex K) Huffman tables of a baseline JPEG, as DHT segments. */
    public static final byte[] HUFFMAN_HEADER = huffmanHeader();

    protected int version = 0xDECADE11;
    protected int mode = 2;
    protected int camera = 1;
    protected int sizeOfCommentData;
    protected int sizeOfImageData;
    protected int QFactor;
    protected int seconds;
    protected long msecs;
    protected byte[] res = new byte[4];
    protected byte[] title = new byte[31];
    protected byte[] alarmText = new byte[31];
    protected byte[] locale = new byte[30];
    protected int UTCOffset;
    protected byte[] commentData = new byte[0];
    protected byte[] imageData = new byte[0];
    protected VideoFormat videoFormat = VideoFormat.JPEG_422;
    protected int alarmMaskHi;
    protected int alarmMaskLo;
    protected int status;
    protected short sourcePixels;
    protected short sourceLines;
    protected short pixelOffset;
    protected short lineOffset;
    protected int maxSize;
    protected int targetSize;
    protected short targetPixels;
    protected short targetLines;

    private final Option<HostData> hostData;

    public GenericVideoHeader(Option<HostData> hostData) {
        this.hostData = hostData;
    }

    public Option<HostData> getHostData() {
        return hostData;
    }

    /**
     * Reads a header, its comment and its image as the binary stream sends them (big-endian).
     */
    public void readFrom(DataInputStream in) throws IOException {
        version = in.readInt();
        mode = in.readInt();
        camera = in.readInt();
        setVideoFormat(in.readInt());
        sizeOfCommentData = in.readInt();
        sizeOfImageData = in.readInt();
        maxSize = in.readInt();
        targetSize = in.readInt();
        QFactor = in.readInt();
        alarmMaskHi = in.readInt();
        status = in.readInt();
        seconds = in.readInt();
        msecs = in.readInt();
        in.readFully(res);
        in.readFully(title);
        in.readFully(alarmText);
        sourcePixels = in.readShort();
        sourceLines = in.readShort();
        targetPixels = in.readShort();
        targetLines = in.readShort();
        pixelOffset = in.readShort();
        lineOffset = in.readShort();
        in.readFully(locale);
        UTCOffset = in.readInt();
        alarmMaskLo = in.readInt();
        if (sizeOfCommentData < 0 || sizeOfImageData < 0) {
            throw new IOException("Negative comment or image size in video header");
        }
        commentData = new byte[sizeOfCommentData];
        in.readFully(commentData);
        imageData = new byte[sizeOfImageData];
        in.readFully(imageData);
    }

    public boolean isEncrypted() {
        return (mode & MODE_ENCRYPTED) != 0;
    }

    /** True when the image is enciphered and a usable key is loaded. */
    public boolean canBeDecrypted() {
        return isEncrypted() && cipherKey.isSome() && cipherKey.some().length >= 4 && cipherKey.some().length <= 56;
    }

    /** The image as stored, deciphered when it is enciphered and the key allows. */
    public byte[] getImageData() {
        if (!canBeDecrypted()) {
            return imageData;
        }
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cipherKey.some(), "Blowfish"));
            byte[] clear = imageData.clone();
            int blocks = clear.length / 8 * 8;
            cipher.doFinal(imageData, 0, blocks, clear, 0);
            return clear;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to decrypt video image", e);
        }
    }

    public byte[] getMPEG4Data() {
        return getImageData();
    }

    /**
     * The frame as a complete JPEG: the image itself in mode 2, else a JFIF rebuilt around the
     * scan data with this header's comment, Q factor and size.
     */
    public byte[] getJPEGData() {
        byte[] image = getImageData();
        if ((mode & ~MODE_ENCRYPTED) == 2) {
            return image;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(image.length + 1024);
        byte[] comment = getComment();
        out.write(PartitionFile.JFIF_HEADER, 0, PartitionFile.JFIF_HEADER.length);
        out.write(0xFF);
        out.write(0xFE);
        out.write((comment.length + 2) >> 8);
        out.write(comment.length + 2);
        out.write(comment, 0, comment.length);
        writeQTable(out, PartitionFile.YQ_HEADER, PartitionFile.YVIS);
        writeQTable(out, PartitionFile.UVQ_HEADER, PartitionFile.UVVIS);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xC0, 0, 0x11, 8, (byte) (targetLines >> 8), (byte) targetLines,
                (byte) (targetPixels >> 8), (byte) targetPixels, 3,
                1, (byte) (videoFormat == VideoFormat.JPEG_420 ? 0x22 : 0x21), 0, 2, 0x11, 1, 3, 0x11, 1 }, 0, 19);
        out.write(HUFFMAN_HEADER, 0, HUFFMAN_HEADER.length);
        out.write(PartitionFile.SOS_HEADER, 0, PartitionFile.SOS_HEADER.length);
        out.write(image, 0, image.length);
        out.write(PartitionFile.EOI_MARKER, 0, PartitionFile.EOI_MARKER.length);
        return out.toByteArray();
    }

    /** A DQT segment: the standard table scaled by the Q factor (50 leaves it unchanged). */
    private void writeQTable(ByteArrayOutputStream out, byte[] header, byte[] table) {
        out.write(header, 0, header.length);
        for (byte b : table) {
            out.write(Math.max(1, Math.min(255, (b * QFactor + 25) / 50)));
        }
    }

    /** The comment text of this frame: the header's fields as JPEG comment lines, then the extra comment data. */
    public byte[] getComment() {
        SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date when = new Date(seconds * 1000L);
        StringBuilder sb = new StringBuilder();
        sb.append("Version: 00.03\n");
        sb.append("Number: ").append(camera).append('\n');
        sb.append("Name: ").append(text(title)).append('\n');
        sb.append("Date: ").append(date.format(when)).append('\n');
        sb.append("Time: ").append(time.format(when)).append('\n');
        sb.append("MSec: ").append(msecs % 1000).append('\n');
        sb.append("Locale: ").append(text(locale)).append('\n');
        sb.append("UTCoffset: ").append(UTCOffset).append('\n');
        if (text(alarmText).length() > 0) {
            sb.append("Alarm-text: ").append(text(alarmText)).append('\n');
        }
        sb.append(new String(commentData, StandardCharsets.UTF_8));
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The text of a fixed field: up to its first NUL, or the whole field when it has none. */
    static String text(byte[] field) {
        int end = 0;
        while (end < field.length && field[end] != 0) {
            end++;
        }
        return new String(field, 0, end, StandardCharsets.UTF_8);
    }

    /** Copies the text (none if null) into a fixed field, cut to leave room for the closing NUL. */
    private static void setText(byte[] field, String value) {
        Arrays.fill(field, (byte) 0);
        byte[] b = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, field, 0, Math.min(b.length, field.length - 1));
    }

    public long getJulianTimeInMillis() {
        return seconds * 1000L + msecs % 1000;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    /** Sets the format from its stored ordinal; unknown values read as JPEG 4:2:2. */
    public void setVideoFormat(int ordinal) {
        VideoFormat[] formats = VideoFormat.values();
        this.videoFormat = ordinal >= 0 && ordinal < formats.length ? formats[ordinal] : VideoFormat.JPEG_422;
    }

    public int getCamera() { return camera; }
    public void setCamera(int camera) { this.camera = camera; }
    public int getSeconds() { return seconds; }
    public void setSeconds(int seconds) { this.seconds = seconds; }
    public int getMilliSeconds() { return (int) msecs; }
    public void setMilliSeconds(int msecs) { this.msecs = msecs; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getMaxSize() { return maxSize; }
    public void setMaxSize(int maxSize) { this.maxSize = maxSize; }
    public int getTargetSize() { return targetSize; }
    public void setTargetSize(int targetSize) { this.targetSize = targetSize; }
    public int getAlarmMaskHi() { return alarmMaskHi; }
    public void setAlarmMaskHi(int alarmMaskHi) { this.alarmMaskHi = alarmMaskHi; }
    public int getAlarmMaskLo() { return alarmMaskLo; }
    public void setAlarmMaskLo(int alarmMaskLo) { this.alarmMaskLo = alarmMaskLo; }
    public short getSourcePixels() { return sourcePixels; }
    public void setSourcePixels(short sourcePixels) { this.sourcePixels = sourcePixels; }
    public short getSourceLines() { return sourceLines; }
    public void setSourceLines(short sourceLines) { this.sourceLines = sourceLines; }
    public short getTargetPixels() { return targetPixels; }
    public void setTargetPixels(short targetPixels) { this.targetPixels = targetPixels; }
    public short getTargetLines() { return targetLines; }
    public void setTargetLines(short targetLines) { this.targetLines = targetLines; }
    public short getPixelOffset() { return pixelOffset; }
    public void setPixelOffset(short pixelOffset) { this.pixelOffset = pixelOffset; }
    public short getLineOffset() { return lineOffset; }
    public void setLineOffset(short lineOffset) { this.lineOffset = lineOffset; }
    public void setUTCOffset(int minutes) { this.UTCOffset = minutes; }
    public byte[] getLocale() { return locale; }
    public void setLocale(String locale) { setText(this.locale, locale); }
    public void setTitle(String title) { setText(this.title, title); }
    public void setAlarmText(String alarmText) { setText(this.alarmText, alarmText); }
    public int getSizeOfImageData() { return sizeOfImageData; }

    public void setCommentData(String comment) {
        commentData = comment.getBytes(StandardCharsets.UTF_8);
        sizeOfCommentData = commentData.length;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
        sizeOfImageData = imageData.length;
    }

    private static byte[] huffmanHeader() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JPEGHuffmanTable[] tables = { JPEGHuffmanTable.StdDCLuminance, JPEGHuffmanTable.StdACLuminance,
                JPEGHuffmanTable.StdDCChrominance, JPEGHuffmanTable.StdACChrominance };
        for (int i = 0; i < tables.length; i++) {
            short[] lengths = tables[i].getLengths();
            short[] values = tables[i].getValues();
            int size = 2 + 1 + lengths.length + values.length;
            out.write(0xFF);
            out.write(0xC4);
            out.write(size >> 8);
            out.write(size);
            out.write(((i % 2) << 4) | (i / 2));
            for (short l : lengths) out.write(l);
            for (short v : values) out.write(v);
        }
        return out.toByteArray();
    }
}
