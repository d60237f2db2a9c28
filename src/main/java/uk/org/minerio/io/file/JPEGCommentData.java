package uk.org.minerio.io.file;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the text of a JPEG comment section. Fields are lines of the form "Tag: value".
 */
public class JPEGCommentData {

	// JPEG specific bytes
	public static final int SOC_MARKER = 0xFFFE; // Start of comment section
	private static final int SOS_MARKER = 0xFFDA; // Start of scan - comments cannot exist after this	
	
	private static final String UTF8 = "UTF-8";
	private static final String NEWLINE_CHAR = "\n";
	
	
	//TODO should really consolidate all the locale specific name things into a strings.xml ala Android to make it easier to have i18n
	private static final String FIELD_TAG_SITE_ID ="Site-Id: ";
	private static final String FIELD_TAG_NAME ="Name: ";
	private static final String FIELD_TAG_DATE ="Date: ";
	private static final String FIELD_TAG_TIME ="Time: ";
	private static final String FIELD_TAG_MSECS ="MSec: ";
	private static final String FIELD_TAG_UTC_OFFSET ="UTCoffset: ";
	// version, number, alarm-text, text, locale are other fields potentially in the JPEG comment
	// username, password, filename aren't present in ft, and are only optional fields in JFIF - so this is the full set of currently knowable info
	protected static final String VERSION = "Version: ";
	protected static final String NUMBER = "Number: ";
	protected static final String ALARM_TEXT = "Alarm-text: ";
	protected static final String TEXT = "Text: ";
	protected static final String LOCALE = "Locale: ";
	protected static final String VMD = "Vmdzone:";
	protected static final String VIDEO_LOG_REC_TIME = "VideoLogRecTime: ";


	private StringBuffer comment = new StringBuffer();
	
	private JPEGCommentData(){
		
	}
	
	public static JPEGCommentData createFromString(String string){
		JPEGCommentData retJPEGCommentData = new JPEGCommentData();
		retJPEGCommentData.comment.append(string);
		return retJPEGCommentData;
	}
	// ideally return this as a String instead of building the string like this
	public byte[] getCommentAsBytes(){
		// Encodes as UTF-8, matching how extraction decodes the bytes.
		return comment.toString().getBytes(Charset.forName(UTF8));
	}
	
	
	// writing the comment helper functions with this method in mind
	@Nullable
	public static JPEGCommentData extractFromJFIFData(byte[] JFIF){
		return extractFromJFIFData( JFIF, 0, JFIF.length );
	}

	@Nullable
	public static JPEGCommentData extractFromJFIFData(byte[] JFIF, int offset,
			int length) {
		JPEGCommentData commentData = new JPEGCommentData();
		
		
		// Each section: a two byte marker, then two bytes holding the section length
		// (which includes these two length bytes), then the section data
	
		DataInputStream input = new DataInputStream(new ByteArrayInputStream(JFIF,offset,length));
		
		
		try {
			int marker = input.readUnsignedShort() & 0xFFFF;
			// Starting at 0 means the first marker, which has no length field, is passed over
			// without skipping any bytes. If that first marker is a comment, the result is an
			// empty comment.
			int length2 = 0;
			
			while( true){
				if(marker == SOC_MARKER){
					// Only the first comment section is read.
					byte[] commentBytes = new byte[length2];
					input.readFully(commentBytes);
					// add to string
					commentData.comment.append(new String(commentBytes,UTF8));
					break;
				}
				//skip and check
				input.skipBytes(length2);
				marker = input.readUnsignedShort() & 0xFFFF;
				// For example, a length field of 16 leaves 14 data bytes.
				length2 = input.readUnsignedShort() - 2; // the length of the field includes the 2 bytes to hold the length
				
				// A comment can only come before the scan data, so reaching the scan means there
				// is none and null is returned. Running out of bytes first also returns null,
				// after printing a stack trace.
				if(marker == SOS_MARKER){
					return null;
				}

			}
		
		
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		
		return commentData;
		
	}
	
	public String getSystemName(){
		return getCommentFieldStartingWith(FIELD_TAG_SITE_ID);
	}
	
	public String getChannelName(){
		return getCommentFieldStartingWith(FIELD_TAG_NAME);
	}
	
	public String getChannelNumber(){
		return getCommentFieldStartingWith(NUMBER);
	}

	public String getTime(){
		return getCommentFieldStartingWith(FIELD_TAG_TIME);
	}
	
	
	public String getMilliseconds(){
		String milliseconds =  getCommentFieldStartingWith(FIELD_TAG_MSECS);
		// A missing MSec field counts as 0 so that the date still parses.
		if(milliseconds == null){
			milliseconds = "0";
		}
		return milliseconds;
	}
	
	public String getOffsetFromUTCInMins(){
		return getCommentFieldStartingWith(FIELD_TAG_UTC_OFFSET);
	}

	public String getLocale(){
		return getCommentFieldStartingWith(LOCALE);
	}
	
	public String getAlarmText(){
		return getCommentFieldStartingWith(ALARM_TEXT);
	}

	public void appendVideoLogRecTime(long time) {
		String s = comment.toString();
		s=s.trim();		
		s=s+"\n";
		s=s+VIDEO_LOG_REC_TIME+time+"\n";
		comment= new StringBuffer(s);
	}
	
	
	// utility methods
	// -----------------------------------------------------------------------
	@Nullable
	public String getCommentFieldStartingWith(String fieldTag){
		// Finds the first occurrence anywhere in the text, not only at the start of a line. The
		// value runs to the next newline and is trimmed.
		int start = comment.indexOf(fieldTag);
		if(start < 0)
			return null;

		start += fieldTag.length();
		int end = comment.indexOf(NEWLINE_CHAR, start);
		if(end < 0){
			return comment.substring(start).trim();
		}else{
			return comment.substring(start, end).trim();
		}
	} 
	
	public long getJulianTimeAsLong(){
		// piece together the date fields
		StringBuffer dateTimeString = new StringBuffer();
		
		// A missing Date or Time appends "null", which fails to parse and gives 0. Otherwise the
		// result is milliseconds since 1970 UTC.
		dateTimeString.append(getCommentFieldStartingWith(FIELD_TAG_DATE));
		dateTimeString.append(" ");
		dateTimeString.append(getTime());
		dateTimeString.append(" ");
		dateTimeString.append(getMilliseconds());
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); 
	

		// convert to MilliJulian timestamp
		long retLong;
		try {
			Date parse = dateFormat.parse(dateTimeString.toString());
			retLong = parse.getTime();
		} catch (ParseException ex) {
			ex.printStackTrace();
			retLong = 0;
		}
		
		return retLong;
		
	}



	public String[] getTextInImage() {
		return getAllCommentFieldsStartingWith(TEXT);
	}	
	@Nullable
	public String[] getAllCommentFieldsStartingWith(String fieldTag){
		List<String> strings = new ArrayList<String>();
		int start = comment.indexOf(fieldTag);
		if(start < 0){
			return null;
		}
		int end = 0;
		int offset=0;
		while((start = comment.indexOf(fieldTag, offset)) >= 0){
			start+=fieldTag.length();
			end = comment.indexOf(NEWLINE_CHAR, start);
			if(end < 0 && comment.length()>start){
				strings.add(comment.substring(start).trim());
				return strings.toArray(new String[]{});
			} else if(end > start){
				strings.add(comment.substring(start,end).trim());
				offset = end;
			} else {
				// empty field, move past it
				offset = start;
			}
		}
		return strings.toArray(new String[]{});
		
	}
	
	public String getOptionalFields(){

		return stripKnownFieldsFrom(comment.toString());
	}
	
	/**
	 * Drops only lines that start with the listed tags, so Site-Id, Text and Vmdzone lines are
	 * kept. Each kept line ends with "\n".
	 */
	private static String stripKnownFieldsFrom(String comment) {
		
		BufferedReader br = new BufferedReader(new StringReader(comment));
		StringBuffer result = new StringBuffer();
		
		try{
			//loop through buffer line by line
			String commentLine;
			while((commentLine = br.readLine())!=null){
				// checking heading tags
				if(commentLine.startsWith(VERSION)){
				} else if(commentLine.startsWith(NUMBER)){
				} else if(commentLine.startsWith(FIELD_TAG_NAME)){
				} else if(commentLine.startsWith(FIELD_TAG_DATE)){
				} else if(commentLine.startsWith(FIELD_TAG_TIME)){
				} else if(commentLine.startsWith(FIELD_TAG_MSECS)){
				} else if(commentLine.startsWith(LOCALE)){
				} else if(commentLine.startsWith(FIELD_TAG_UTC_OFFSET)){
				} else if(commentLine.startsWith(ALARM_TEXT)){
				} else {
					result.append(commentLine)
						.append(NEWLINE_CHAR);
				}

			}
			br.close();
		
		}catch(IOException ex){
			if(br != null){
				try{
					br.close();
				} catch(IOException ex2){
					//do nothing
				}
			}
		}
		
		return result.toString();
	}
	


}
