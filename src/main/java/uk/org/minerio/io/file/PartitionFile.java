package uk.org.minerio.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This abstract call represents the interface for a format-specific partition
 * file.  Each concrete extension of this object will hold exactly one partion file.
 */
public abstract class PartitionFile {
	
	/**
	 * The data type flag mask representing all 'video' content types.
	 * Each of these represents a specific type of video data that can
	 * be stored or sent.
	 */
	public static final int DATATYPE_VIDEO = 0x0007;
	
	/**
	 * The 'video' flag for a JPEG image type. 
	 */
	public static final int DATATYPE_VIDEO_JPEG = 0x0001;
	
	/**
	 * Video intra-frame MPEG4.
	 * IMPORTANT: Identification of video packets as type VIDEO_MPEG4I means
	 * that a frame is a self-contained intra-frame, but does NOT give any
	 * more information about its height and width. This has to be taken
	 * from the onscreen (heightIn8Pixels etc.) fields of the previously
	 * transmitted VIDEO_MPEG4HDR headerframe packet. So the app must
	 * cache (i.e. store internally) the last received header for reuse
	 * when interpreting the MPEG4I content frames.
	 */
	public static final int DATATYPE_VIDEO_MPEG4I = 0x0002;
	
	/**
	 * Videp predicted-frame MPEG4.
	 * In addition to the above comments for VIDEO_MPEG4I packets, here
	 * the content is not self-contained - only the changed region between
	 * one frame and the next is included. See the previous VIDEO_MPEG4I
	 * and VIDEO_MPEG4HDR packets to recreate the full frame.
	 */
	public static final int DATATYPE_VIDEO_MPEG4P = 0x0004;
	
	/**
	 * Video MPEG4 data.
	 */
	public static final int DATATYPE_VIDEO_MPEG4 = 0x0006;
	
	/**
	 * Video JPEG data - but generated from a log file.
	 * This is only valid for data within partition files - the same data as in
	 * DATATYPE_VIDEO_JPEG.  The data is identified this way within partition files
	 * to be unambiguous as to the origin of the data.
	 */
	public static final int DATATYPE_VIDEO_LOG_JPEG = 0x0008;
	
	/**
	 * Video MPEG4I data - but generated from a log file.
	 * This is only valid for data within partition files - the same data as in
	 * DATATYPE_VIDEO_MPEG4I.  The data is identified this way within partition files
	 * to be unambiguous as to the origin of the data.
	 */
	public static final int DATATYPE_VIDEO_LOG_MPEG4I = 0x0010;
	
	/**
	 * Video MPEG4P data - but generated from a log file.
	 * This is only valid for data within partition files - the same data as in
	 * DATATYPE_VIDEO_MPEG4P.  The data is identified this way within partition files
	 * to be unambiguous as to the origin of the data.
	 */
	public static final int DATATYPE_VIDEO_LOG_MPEG4P = 0x0020;
	
	/**
	 * Video MPEG4 data - but generated from a log file.
	 * This is only valid for data within partition files - the same data as in
	 * DATATYPE_VIDEO_MPEG4.  The data is identified this way within partition files
	 * to be unambiguous as to the origin of the data.
	 */
	public static final int DATATYPE_VIDEO_LOG_MPEG4 = 0x0030;
	
	/**
	 * Video data type that is part of a log file.
	 */
	public static final int DATATYPE_VIDEO_LOG = 0x0038;
	
	
	/**
	 * The data type flag mask representing all 'audio' content types.
	 * Each of these represents a specific type of audio data that can
	 * be stored or sent.
	 */
	public static final int DATATYPE_AUDIO = 0x0c00;
	
	/**
	 * The 'audio' flag for an ADPCM type. 
	 */
	public static final int DATATYPE_AUDIO_ADPCM = 0x0400;
	
	/**
	 * The 'audio' flag for a PCM type. 
	 */
	public static final int DATATYPE_AUDIO_PCM = 0x0800;
	
	/**
	 * Layout data 
	 */
	public static final int DATATYPE_LAYOUT = 0x8000;
	
	/**
	 * The record mode flag for a "normal" record. 
	 */
	public static final int RECORD_MODE_NORMAL = 0;
	
	/**
	 * The record mode flag for an event driven record. 
	 */
	public static final int RECORD_MODE_EVENT = 1;
	
	/**
	 * The record mode flag for a pre-trigger record. 
	 */
	public static final int RECORD_MODE_PRETRIGGER = 2;
	
	/**
	 * The final pre-trigger number for last pre-trigger record
	 */
	public static final int PRETRIGGER_LAST = 2;
	
	/**
	 * This is the first 20 bytes of a JFIF header.  This can be used to easily
	 * construct a JFIF header for an image frame.  Headers are constant, so a quick
	 * copy in of this header array and replacing the pertinent flags with real data
	 * will provide a valid JFIF header.
	 * <p>
	 * The following is used to replace &lt;varible&gt;:<br>
	 * <ul>
	 * <li>Version: JFIF-JFIF-major_version-minor_version</li>
	 * <li>Density Units: 0 = no units; 1 = pixels per inch; 2 = pixels per centimetre</li>
	 * <li>Horizontal Pixel Density: &lt;NUMBER&gt;</li>
	 * <li>Vertical Pixel Density: &lt;NUMBER&gt;</li>
	 * <li>Horizontal Pixel Thumbnail Values: if non-zero, pixel_thumb array follows</li>
	 * <li>Vertical Pixel Thumbnail Values: if non-zero, pixel_thumb array follows</li>
	 * </ul>
	 * <table border="1" cellspacing="0" cellpadding="2">
	 * <tr><td style="text-align: center">Byte #</td><td>0</td><td>1</td><td>2</td><td>3</td><td>4</td><td>5</td><td>6</td><td>7</td><td>8</td><td>9</td><td>10</td><td>11</td><td>12</td><td>13</td><td>14</td><td>15</td><td>16</td><td>17</td><td>18</td><td>19</td></tr>
     * <tr><td style="text-align: center">Hex Value</td><td>FF</td><td>D8</td><td>FF</td><td>E0</td><td>00</td><td>10</td><td>4A</td><td>46</td><td>49</td><td>46</td><td>00</td><td>01</td><td>01</td><td>&lt;Units&gt;</td><td>00</td><td>&lt;Horiz Dens&gt;</td><td>00</td><td>&lt;Vert Dens&gt;</td><td>&lt;Horiz Thum&gt;</td><td>&lt;Vert Thum&gt;</td></tr>
     * <tr><td style="text-align: center">Ascii Value</td><td colspan="6">SOI + APP0</td><td colspan="6">Segment Header Length(16)</td><td>JFIF Identifier Code</td><td>ver-mj</td><td>ver-mn</td><td>units</td><td colspan="2">Horizontal Density</td><td colspan="2">Vertical Density</td><td>Horiz Pixel Thumbnails</td><td>Vertical Pixel Thumbnails</td></tr>
     * </table>
	 */
	protected static final byte[] JFIF_HEADER = { (byte)0xFF, (byte)0xD8, (byte)0xFF, (byte)0xE0, (byte)0x00, (byte)0x10, 0x4A, 0x46, 0x49, 0x46, 0x00, 0x01, 0x01, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00, 0x00 };
	
	/**
	 * JPEG comment (COM) marker. VideoData looks for this same 0xFFFE value when it rewrites the
	 * comment segment.
	 */
	protected static final byte[] SOC_MARKER = { (byte)0xFF, (byte)0xFE };
	
	/**
	 * DQT segment with length 0x43 = 67. That covers the 2 length bytes, the table-id byte (0
	 * here, used for luminance) and 64 entries, matching the 64-entry YQFactors array.
	 */
	protected static final byte[] YQ_HEADER = { (byte)0xFF, (byte)0xDB, 0x00, 0x43, 0x00 };

	/**
	 * Same DQT layout but with table id 1, matching UVQFactors.
	 */
	protected static final byte[] UVQ_HEADER = { (byte)0xFF, (byte)0xDB, 0x00, 0x43, 0x01 };
	
	/**
	 * SOS header with length 12 = 2 length bytes + 1 component count + 3 components of 2 bytes
	 * each + 3 spectral-selection bytes.
	 */
	protected static final byte[] SOS_HEADER = { (byte)0xFF, (byte)0xDA, 0x00, 0x0C, 0x03, 0x01, 0x00, 0x02, 0x11, 0x03, 0x11, 0x00, 0x3F, 0x00 };
	
	/**
	 * JPEG end-of-image marker.
	 */
	protected static final byte[] EOI_MARKER = { (byte)0xFF, (byte)0xD9 };
	
	
	/*
	 * The standard Q table for Y (0-100 scale)
	 */
	protected static final byte[] YVIS = { 
		(byte)16,(byte)11,(byte)12,(byte)14,
		(byte)12,(byte)10,(byte)16,(byte)14,
		(byte)13,(byte)14,(byte)18,(byte)17,
		(byte)16,(byte)19,(byte)24,(byte)40,
		(byte)26,(byte)24,(byte)22,(byte)22,
		(byte)24,(byte)0x31,(byte)35,(byte)37,
		(byte)29,(byte)40,(byte)0x3A,(byte)0x33,
		(byte)0x3D,(byte)0x3C,(byte)0x39,(byte)0x33,
		(byte)0x38,(byte)0x37,(byte)0x40,(byte)0x48,
		(byte)0x5C,(byte)0x4E,(byte)0x40,(byte)0x44,
		(byte)0x57,(byte)0x45,(byte)0x37,(byte)0x38,
		(byte)0x50,(byte)0x6D,(byte)0x51,(byte)0x57,
		(byte)0x5F,(byte)0x62,(byte)0x67,(byte)0x68,
		(byte)0x67,(byte)0x3E,(byte)0x4D,(byte)0x71,
		(byte)0x79,(byte)0x70,(byte)0x64,(byte)0x78,
		(byte)0x5C,(byte)0x65,(byte)0x67,(byte)0x63 
	};
	
	/*
	 * The standard Q table for UV (0-100 scale)
	 */
	protected static final byte[] UVVIS = { 
		(byte)17,(byte)18,(byte)18,(byte)24,
		(byte)21,(byte)24,(byte)0x2F,(byte)0x1A,
		(byte)0x1A,(byte)0x2F,(byte)0x63,(byte)0x42,
		(byte)0x38,(byte)0x42,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63,
		(byte)0x63,(byte)0x63,(byte)0x63,(byte)0x63
	};
	
	/**
	 * UNIX-style end-of-line character.  Will be default used where needed.
	 */
	protected static final char EOL = '\n';
	
	/** 
	 * This is the formatter for data being written into the partition header file. 
	 */
	protected SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
	
	/** 
	 * This is the formatter for time data being written into the partition header file. 
	 */
	protected SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Used for help with converting second-based timestamps into date/time data.
	 */
	protected GregorianCalendar datetime = new GregorianCalendar();
	
	/**
	 * The Y quality factors for images.  These values are according to the Q factor set
	 * with buildQTables(int).
	 */
	protected byte[] YQFactors = new byte[64];
	
	/**
	 * The UV quality factors for images.  These values are according to the Q factor set
	 * with buildQTables(int).
	 */
	protected byte[] UVQFactors = new byte[64];
	
	/**
	 * Needed to create formatters.
	 * @throws IllegalArgumentException  If the zone cannot be found.
	 */
	public PartitionFile() 
	{
		// The calendar and both formatters share UTC, so getDateAndTimeString prints the seconds
		// count with no local-zone or daylight-saving shift.
		TimeZone UTC = TimeZone.getTimeZone("UTC");
		
		datetime.setTimeZone(UTC);
		dateFormatter.setTimeZone(UTC);
		timeFormatter.setTimeZone(UTC);
	}
	
	/**
	 * @return  The location of the partition file specified in the constructor.
	 */
	public abstract String getAbsolutePath();

	/**
	 * @return  The internal label assigned when the partition was created.
	 */
	public abstract String getRealm();
	
	/**
	 * @return  The name of the partition (the filename of the partition header).
	 */
	public abstract String getName();
	
	/**
	 * Obtains a watermark from this partition identifying it within a bank.
	 * @param digestLength  The size of the resulting watermark (must be greater than 1).
	 * @return  A watermark, or null if the file does not exist or it cannot otherwise be read.
	 */
	public abstract String getWatermark(int digestLength);
	
	/**
	 * @return  The time at which the first data is present within the partition
     * file (this may be different to the time held in the first record.
	 */
	public abstract long  getFirstDataTime(); 
	
	/**
	 * @return  The time at which the last data was sent by the App.
	 */
	public abstract long  getLastDataTime();
	
	/**
	 * @return  The offset from UTC at the time of the first data in minutes.
	 */
	public abstract int getFirstUTCOffset();
	
	/**
	 * @return  The offset from UTC at the time of the last data in minutes.
	 */
	public abstract int getLastUTCOffset();
	
	/**
	 * Obtains data for a given timestamp if it exists.  If no data for that time exists
	 * then null will be returned.
	 * @param channel  The channel against which the search will match the record so
     * if is a subset of the bitmask for which the partition holds data (none
     * are valid).
	 * @param type  The data-type against which the search will match the record so
     * only if it is a subset of the bitmask for which the partition holds data
     * (any are valid).
	 * @param datetime  The time of the record to return.
	 * @return  The data (or null if no data matches).
	 */
	public abstract Record get(int channel, long type, long datetime);

	/**
	 * Obtains data for a given timestamp if it exists.  If no data for that time exists
	 * then null will be returned.  Allows all channels and all data types to be used.
	 * @param datetime  The time of the record to return.
	 * @return  The data (or null if no data matches).
	 */
	public final Record get(long datetime)
	{
		// -1 has every bit set, so as a channel or type mask it covers every channel and data
		// type.
		return get(-1, -1, datetime);
	}
	
	/**
	 * Get the next record after the specified one (and not including that one).  This will return the
	 * record with the earliest datetime from the set of all records with a datetime greater than
	 * the given one.  It will filter out records which don't match the specified channel or data-type.
	 * If there is no records after the specified one then null is returned.
	 * @param channel  The channel to filter out on.
	 * @param type  The data-type to filter out on.
	 * @param current   The record of data to find the record after.
	 * @param includeAllEvents  Set to true if only event data is to be passed.
	 * @return  The data of the record found or null.
	 */
	public abstract Record getNext(int channel, long type, Record current, boolean includeAllEvents);
	
	/**
	 * Get the next record after the specified one (and not including that one).  This will return the
	 * record with the earliest datetime from the set of all records with a datetime greater than
	 * the given one.  If there is no records after the specified one then null is returned.
	 * Allows all channels and all data types to be used.
	 * @param current   The record of data to find the record after.
	 * @return  The data of the record found or null.
	 */
	public final Record getNext(Record current)
	{
		// Uses the same all-bits-set masks, with includeAllEvents false.
		return getNext(-1, -1, current, false);
	}
	
	/**
	 * Get the next record before the specified one (and not including that one).  This will return the
	 * record with the latest datetime from the set of all records with a datetime less than
	 * the given one.  It will filter out records which don't match the specified channel or data-type.
	 * If there is no records before the specified one then null is returned.
     * @param channel  The channel to filter out on.
     * @param type  The data-type to filter out on.
	 * @param current   The record of data to find the record before.
	 * @return  The data of the record found or null.
	 */
	public abstract Record getPrevious(int channel, long type, Record current);

	/**
	 * Get the next record before the specified one (and not including that one).  This will return the
	 * record with the latest datetime from the set of all records with a datetime less than
	 * the given one.  If there is no records before the specified one then null is returned.
     * Allows all channels and all data types to be used.
	 * @param current   The record of data to find the record before.
	 * @return  The data of the record found or null.
	 */
	public final Record getPrevious(Record current)
	{
		return getPrevious(-1, -1, current);
	}
	
	/**
	 * Returns the first (earliest) entry in the bank.  If no records are in the partition then null is
	 * returned.  It will filter out records which don't match the specified channel or data-type.
	 * @param channel  The channel to filter out on.
	 * @param type  The data-type to filter out on.
	 * @return  The partition record or null.
	 */
	public abstract Record getFirst(int channel, long type);

	/**
	 * Returns the first (earliest) entry in the bank.  If no records are in the partition then null is
	 * returned.  Allows all channels and all data types to be used.
	 * @return  The partition record or null.
	 */
	public final Record getFirst()
	{
		return getFirst(-1, -1);
	}
	
	/**
	 * Returns the last (latest) entry in the bank.  If no records are in the partition then null is
	 * returned.  It will filter out records which don't match the specified channel or data-type.
     * @param channel  The channel to filter out on.
     * @param type  The data-type to filter out on.
	 * @return  The partition record or null.
	 */
	public abstract Record getLast(int channel, long type);

	/**
	 * Returns the last (latest) entry in the bank.  If no records are in the partition then null is
	 * returned.  Allows all channels and all data types to be used.
	 * @return  The partition record or null.
	 */
	public final Record getLast()
	{
		return getLast(-1, -1);
	}
	
	/**
	 * Obtains, in timestamp order, all the event (alarm-triggered) records as well as all pre-trigger records
     * immediately prior to the event records.
	 * @return  An array, in descending timestamp order of object representing the records described above.
	 */
	public abstract Record[] getAlarmRecords();
	
	/**
	 * @return  The number of entries in the partition file.
	 */
	public abstract int getNumberOfEntries();

	/**
	 * @return  The expiry time of the partition or -1 if this is a log-preview partition.
	 */
	public abstract long getExpiryTime();

	/**
	 * @return  The video bitmask describing all video channels of all data records collectively
	 * represented by this partition.  This bitmask encompasses the data of all records
	 * held in memory or on disk.
	 */
	public abstract long getVideoBitmask();
	
	/**
	 * @return  The audio bitmask describing all audio channels of all data records collectively
	 * represented by this partition.  This bitmask encompasses the data of all records
	 * held in memory or on disk.
	 */
	public abstract long getAudioBitmask();
	
	/**
	 * Reads the data from disk for the record specified.
	 * 
	 * @param record  The record to get the corresponding data for.
	 * @return the data. 
	 */
	@NotNull public abstract Data getData(Record record);
	
	/**
	 * Writes all the content of this partition header to the stream.
	 * @param out  The stream to write the header contents to.
	 */
	public abstract void print(PrintStream out);
	/**
	 * Loads the content of this partition.
	 * @throws IOException  If there is a problem reading the data.
	 */
	public abstract void load() throws IOException;

	/**
	 * Unloads the partition file from memory.
	 */
	public abstract void unload();

	/**
	* Closes all open resources of the partition file.
	* @throws IOException  Thrown if there is a problem closing an open resource.
	*/
        public abstract void close() throws IOException;

    /**
     * Get a fixed-length watermark from the specified file.
     * @param file  The file to get the watermark from.
     * @param length  The step, in bytes, between the bytes sampled from the file.  Must be a positive number.
     * @return  The hexadecimal representation of the MD5 digest of the sampled bytes.  May be null if
     * it was not possible to read the required bytes.
     */
    @Nullable
    protected static String getWatermarkFromFile(File file, int length) {
        byte[] bytes = new byte[length];
        StringBuilder hexCode = new StringBuilder();
        if (length < 1) {
            return null;
        }


        // A null file, a missing file or a directory gives null rather than an exception.
        if ((file == null) || !file.exists() || file.isDirectory() ) {
        	return null;
        }

        FileInputStream in = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

        	in = new FileInputStream( file );

        	// Each read fills up to length bytes, and only the first byte of that chunk goes into
        	// the digest, so length acts as a sampling step. With length 4 and full reads, a
        	// 10-byte file contributes bytes 0, 4 and 8. A short final chunk still contributes its
        	// first byte.
        	while ( in.read( bytes ) != -1 ) {
        		md5.update( bytes[0] );
        	}

        	in.close();

        	bytes = md5.digest();

        	// An MD5 digest is always 16 bytes, which gives 32 hex digits. Each byte is split into
        	// two nibbles so a leading zero is kept: 0x0A becomes "0A", not "A".
        	for( int i = 0; i < 16; i++ ) {
        		hexCode.append(Integer.toHexString((bytes[i] & 0xF0)>>4));
        		hexCode.append(Integer.toHexString(bytes[i] & 0x0F));
        	}

        	// Upper-casing makes the result independent of toHexString, which emits lower-case
        	// digits.
        	return hexCode.toString().toUpperCase();
        }
        catch (Exception ex) {
        	// Any failure, including MD5 being unavailable, closes the stream if it was opened and
        	// then returns null.
        	try {
        		if ( in != null ) {
                    in.close();
                }
        	}
        	catch ( IOException ex2 ) {
        		ex.printStackTrace();
        	}

        	ex.printStackTrace();
        	return null;
        }
    }

	/**
	 * Prints a line to the given output stream with the given tree-level, key and value.  this
	 * is mainly for the tree-type printouts for PartitionHeader, PartitionDatabaseHeader and
	 * any other tree related things.  The overloaded counterparts att into the value area so the
	 * primitive types do not need to be converted into Strings to be printed.
	 * @param out  The PrintStream to print the line to.
	 * @param tabLevel  The number of indentation levels the line should have at the front.
	 * @param key  The key of this line to display.
	 * @param value  The value related to the key to be displayed.
	 */
	protected static void printLine(PrintStream out, int tabLevel, @Nullable String key, String value) {
	    // Print out the indentation
	    for(int i = 0; i < tabLevel; i++){
	        // Each level adds two spaces before "+-". With tabLevel 2, key "Size" and value "10",
	        // this prints "    +-Size: 10".
	        out.print("  ");
	    }
	    out.print("+-");
	
	    // With a null key, only the branch marker and the value are printed.
	    if (key != null) {
	        out.print(key);
	        out.print(": ");
	    }
	    // With a null value no line break is printed, so the next output continues on the same
	    // line.
	    if (value != null) {
	        out.println(value);
	    }
	}

	/**
	 * Prints a line with an int value.
	 * @see PartitionFile#printLine
	 * @param out  The PrintStream to print the line to.
	 * @param tabLevel  The number of indentation levels.
	 * @param key  The key of this line to display.
	 * @param value  The value related to the key to be displayed.
	 */
	protected static void printLine(PrintStream out, int tabLevel, String key, int value) {
	    printLine(out, tabLevel, key, String.valueOf(value));
	}

	/**
	 * Prints a line with a long value.
	 * @see PartitionFile#printLine
	 * @param out  The PrintStream to print the line to.
	 * @param tabLevel  The number of indentation levels.
	 * @param key  The key of this line to display.
	 * @param value  The value related to the key to be displayed.
	 */
	protected static void printLine(PrintStream out, int tabLevel, String key, long value) {
	    printLine(out, tabLevel, key, String.valueOf(value));
	}

	/**
	 * Returning a formatted date and time string based on the given Julian time.
	 * @param julianSeconds  The Jullian time.
	 * @return the UTC date and time String.
	 */
	protected final String getDateAndTimeString(int julianSeconds) {
	    String result = null;
	    // Negative input returns null and builds no string.
	    if (julianSeconds >= 0) {
	        StringBuilder resultBuffer = new StringBuilder();
	
	        resultBuffer.append(String.valueOf(julianSeconds));
	        resultBuffer.append("s (Julian UTC), ");
	
	        // Do not want to clash during time-specific operations
	        synchronized(datetime) {
	            // The shared calendar is reset to the epoch on every call because earlier calls
	            // left it at another time. The lock stops a concurrent call from moving it between
	            // the set and the format calls. For example, 86400 gives "86400s (Julian UTC),
	            // 02/01/1970 00:00:00 (Gregorian UTC)".
	            datetime.set(1970,0,1,0,0,0);
	            datetime.add(Calendar.SECOND, julianSeconds);
	
	            resultBuffer.append(dateFormatter.format(datetime.getTime()));
	            resultBuffer.append(' ');
	            resultBuffer.append(timeFormatter.format(datetime.getTime()));
	        }
	
	        resultBuffer.append(" (Gregorian UTC)");
	
	        result = resultBuffer.toString();
	    }
	
	    return result;
	}

	/**
	 * Given a specified quality factor the Q-tables for images will be re-calculated.
	 * 
	 * @param QFactor  The new Q-factor which should be between 1 and 255.
	 */
	protected final void buildQTables(int QFactor) {
	    int y, uv, i;
	
	    // An out-of-range factor returns without touching either table, so the previously built
	    // factors stay in use.
	    if ((QFactor < 1) || (QFactor > 255)) {
	        return; // Invalid Q factor value
	    }
	
	    // Both base tables have 64 entries, but only YVIS.length bounds the loop, so UVVIS must
	    // stay the same length.
	    for(i = 0; i < YVIS.length; i++){
	        // build Q tables for Y and UV data with correctly scaled measures
	        y = Math.round(((int)YVIS[i] * QFactor + 25) / 50);
	        // Values are clamped to 1..255 because each table entry must be a non-zero 8-bit
	        // value. Above 127 the Java byte is negative but keeps the unsigned bit pattern. For
	        // example, entry 121 at QFactor 255 gives 617, which is clamped to 255.
	        if (y < 1) { y = 1; } else if (y > 255) { y = 255; }
	
	        YQFactors[i] = (byte)y;
	
	        // Both tables use the same scaling. A QFactor of 50 leaves an entry unchanged: 16
	        // gives (16*50+25)/50 = 16, while a QFactor of 100 gives (1600+25)/50 = 32. The +25
	        // makes the integer division round to nearest.
	        uv = Math.round(((int)UVVIS[i] * QFactor + 25) / 50);
	        if (uv < 1) { uv = 1; } else if (uv > 255) { uv = 255; }
	
	        UVQFactors[i] = (byte)uv;
	    }
	}
}
