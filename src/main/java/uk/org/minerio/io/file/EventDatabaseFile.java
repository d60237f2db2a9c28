package uk.org.minerio.io.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

/*
 * A temporary copy of the database information file for a directory.
 */
public class EventDatabaseFile {

	/**
	 * Bit flags that can be ORed into a type mask. EVENT_TYPE_ALL (0x1f) has all five set.
	 */
	public static final int EVENT_TYPE_ZONE		= 0x0001;
	public static final int EVENT_TYPE_VMD		= 0x0002;
	public static final int EVENT_TYPE_GPS		= 0x0004;
	public static final int EVENT_TYPE_SYSTEM	= 0x0008;
	public static final int EVENT_TYPE_CAMERA	= 0x0010;
	public static final int EVENT_TYPE_ALL		= 0x001f;
	
	private static final long DEFAULT_ALARM_DURATION = 10000;
	private static final long DEFAULT_ALARM_PRE_ALARM = 2000;

	
	/**
	 * An information record from the database file.
	 */
	private static class DatabaseEvent implements Comparable 
	{
		// Contents of the record
		long timestamp;				// Time of the event, in MilliJulian
		long UTCOffset;				// Alarm time UTC offset in milliseconds
		int channel;				// Channel associated with the event
		String alarmText;			// Text for the event
		String filename;			// Matching image file name
		int zone;					// Zone associated with the event
		int type;					// Event type field
		long duration;				// Duration of the alarm-record
		long preAlarm;				// Time pre-alarm
		long archiveTimestamp;		// Timestamp of the archive file
		
		// State of the record.
		int index;					// Record number in the database
		
		/**
		 * Creates a new, empty record that can be populated with a read operation.
		 * @param index The index of this record in the database.
		 */
		DatabaseEvent(int index) {
			// Initialise the status
			this.timestamp = 0;
			this.UTCOffset = 0;
			this.channel = 0;
			this.alarmText = "";
			this.filename = "";
			this.zone = 0;
			this.type = 0;
			this.duration = 0;
			this.preAlarm = 0;
			this.archiveTimestamp = 0;
			this.index = index;
		}
		
		/**
		 * Comparison. This can compare either to another DatabaseEvent record, or a long.
		 * @param other The other event to compare to.
		 * @return The negativity/positivity/neutrality of the compare operation.
		 */
		public int compareTo(Object other) {
			// Get the search time from the record instance or a bare long.
			long searchTimestamp;
			if ( other instanceof DatabaseEvent ) {
				DatabaseEvent otherRecord = (DatabaseEvent) other;
				searchTimestamp = otherRecord.timestamp;
			}
			else if ( other instanceof Long ) {
				Long l = (Long) other;
				searchTimestamp = l.longValue();
			}
			else {
				throw new ClassCastException();
			}
			
			// See what we have.
			if ( timestamp < searchTimestamp ) return -1;
			else if ( timestamp > searchTimestamp ) return 1;
			else return 0;
		}
		
		/**
		 * Populate the members from a random access file.
		 * @param f The file to read from.
		 * @throws IOException If there's a problem.
		 */
		void readFrom(RandomAccessFile f) throws IOException {
			// Timestamp (32 bits)
			 timestamp = ((long) f.readInt()) * 1000L;
			// Local time offset.
			UTCOffset = f.readInt()*1000L;

			// Channel (32 bits)
			channel = f.readInt();
			
			// Alarm text (32 bytes)
			byte alarmTextBytes[] = new byte[32];
			f.readFully(alarmTextBytes);
			// trim removes every character at or below a space, so NUL padding in the fixed-width
			// field goes too. The bytes are decoded with the platform default charset.
			alarmText = (new String(alarmTextBytes)).trim();
			
			// Filename (24 bytes)
			byte filenameBytes[] = new byte[24];
			f.readFully(filenameBytes);
			filename = (new String(filenameBytes)).trim();

			// Zone (32 bits)
			zone = f.readInt();
			
			// Type (32 bits)
			type = f.readInt();
			
			
			// Duration (32 bits)
			duration = ((long) f.readInt())*1000;

			// Pre alarm (32 bits)
			preAlarm = ((long) f.readInt())*1000;

			// Unused field (32 bits)
			f.readInt();
			


			// Archive timestamp.
			archiveTimestamp = ((long) f.readInt()) * 1000;
		}
		
	}
	
	/**
	 * The actual data, organised as a list of events for faster access.
	 * The list is kept in time order.
	 */
	private final List events = new ArrayList();
	
	
	
	
	/**
	 * Loads the database file.
	 * @param f The file from which to read.
	 * @throws IOException If there's an error reading the file.
	 */
	public void loadFrom(File f) throws IOException {
		// Open the file.
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
		
		// Read basic parameters.
		int noOfEntries = raf.readInt();


		// Jump to the first entry.
		raf.seek(92);
		
		// Read each entry in.
		for (  int i = 0 ; i < noOfEntries ; ++i ) {
			// Create, populate and add the record.
			DatabaseEvent record = new DatabaseEvent(i);
			// Each record takes 92 bytes: eleven 32-bit fields plus 32 bytes of text and 24 bytes
			// of file name. Second values are scaled to milliseconds. If the count is larger than
			// the file holds, an EOFException propagates.
			record.readFrom(raf);
			
			// Add to our list.
			events.add(record);
		}
		
		} finally {
		// Close the file.
		raf.close();
		}
		
		// Sort the list into timestamp order.
		Collections.sort(events);
	}
	

	
	/**
	 * Holds a position in the events list so that getNext and getPrevious can go on from it.
	 * Inserts from addTextEvent at or before that position shift the records it would reach.
	 */
	public static class Record {
		// Trying to keep hold of the record.
		private final int indexPos;
		private final DatabaseEvent record;
		private Record(int indexPos, DatabaseEvent record) {this.indexPos = indexPos; this.record = record;}
		/**
		 * Placeholder for "nothing found". indexPos -1 makes getNext scan from the first event.
		 * Because it is built with EVENT_TYPE_ZONE, getDatabaseIndex returns 1. The raw offset
		 * ignores daylight saving.
		 */
		private Record() {
			this.indexPos = -1;
			this.record = new DatabaseEvent(EVENT_TYPE_ZONE);
			record.channel = 0;
			record.alarmText = NO_MATCHING_RECORDS;
			record.timestamp = System.currentTimeMillis();
			record.UTCOffset = TimeZone.getDefault().getRawOffset();
			record.filename = "";
			record.preAlarm = 0;
			record.duration = 0;
			record.archiveTimestamp = 0;
			
		
			
		}
		private static final String NO_MATCHING_RECORDS ="No matching records";
		public int getCamera() {return record.channel;}
		public String getAlarm() {return record.alarmText;}
		public long getTimestamp() {return record.timestamp;}
		public long getUTCOffset() {return record.UTCOffset;}
		public String getFilename() {return record.filename;}
		public int getDatabaseIndex() {return record.index;}
		public long getDuration() { return record.duration;}
		public long getPreAlarmDuration() { return record.preAlarm;}
		public long getArchiveTimestamp() { return record.archiveTimestamp;}
		
	}
	public static Record getNoMatchingRecordsRecord(){return new Record();}
	
	/**
	 * Constructs the database from the information in a directory's index file.
	 * @param index The index from which to read.
	 */
	public int buildFrom(MasterIndexFile index) {
		// Process each alarm.
		MasterIndexFile.Record alarmRecords[] = index.getAlarmRecords();
		for ( int i = 0 ; i < alarmRecords.length ; ++i ) {
			// Get the record and its data.
			MasterIndexFile.Record alarmRecord = alarmRecords[i];
			VideoData videoData = (VideoData) (index.getData(alarmRecord));
			
			// Construct an event record.
			DatabaseEvent event = new DatabaseEvent(i);
			event.timestamp = alarmRecord.getTimestamp();
			// The offset comes in minutes: 60 minutes becomes 3,600,000 ms.
			event.UTCOffset = videoData.getUTCOffset()*60*1000L;
			event.channel = alarmRecord.getChannel();
			event.alarmText = videoData.getAlarmText();
			event.filename = alarmRecord.getAbsolutePath();
			event.zone = EVENT_TYPE_ZONE ; // really only being set to allow event filtering
			event.type = EVENT_TYPE_CAMERA;// really only being set to allow event filtering
			
			// Fixed 10 s duration and 2 s pre-alarm, since the index gives no per-alarm values.
			event.duration = DEFAULT_ALARM_DURATION;
			event.preAlarm = DEFAULT_ALARM_PRE_ALARM;
			event.archiveTimestamp = 0;

			
			// Add to our list (it should already be in time order, so no need to sort.
			events.add(event);
		}
		return events.size();
	}

	public Record get(int typeMask, long channelMask, long VMDMask, int zoneMask, long time) {
		// Try to locate the element.
		int pos = Collections.binarySearch(events, Long.valueOf(time));
		// Gives the first event at or after time. For times [10,20,30]: a search for 20 gives 1,
		// then 0, so the scan starts at 20. A search for 25 gives -3, then 2, then 1, so the scan
		// returns 30. When timestamps are equal, the search may land on any of them, so earlier
		// equal events can be skipped.
		if ( pos < 0 ) pos = -pos-1;
		
		// The position we have had will be after the event. If so, then move back to
		// get us the right record (assuming there is one).
		--pos;
		
		// Look for the next event to return.
		return getNextFromPos(pos, typeMask, channelMask, VMDMask, zoneMask);
	}	
	public Record get(long time) {
		// -1 sets every bit, so no type, channel or zone is filtered out.
		return get(-1, -1L, -1L, -1, time);
	}	

	public Record getNext(Record fromRecord, int typeMask, long channelMask, long VMDMask, int zoneMask) {
		return getNextFromPos(fromRecord.indexPos, typeMask, channelMask, VMDMask, zoneMask);
	}	
	public Record getNext(Record fromRecord) {
		return getNext(fromRecord, -1, -1L, -1L, -1);
	}
	
	public Record getPrevious(Record fromRecord, int typeMask, long channelMask, long VMDMask,	int zoneMask) {
		return getPreviousFromPos(fromRecord.indexPos, typeMask, channelMask, VMDMask, zoneMask);
	}	
	public Record getPrevious(Record fromRecord) {
		return getPrevious(fromRecord, -1, -1L, -1L, -1);
	}

	public @Nullable Record getFirst() {
		 // Returns null when the list is empty; getLast does the same.
		 if ( events.size() > 0 ) return new Record(0,(DatabaseEvent) events.get(0));
		 else return null;
	 }
	 
	public @Nullable Record getLast() {
		int pos = events.size()-1;
		if ( pos >= 0 ) return new Record(pos,(DatabaseEvent) events.get(pos));
		else return null;
	}

	
	public void addTextEvent(long time, int channel, String searchText, int lineNo) {
		DatabaseEvent event = new DatabaseEvent(lineNo);
		// Keeps the list in time order. lineNo becomes the event's index. Type ALL lets any
		// nonzero type mask match the event.
		int insertPos = Collections.binarySearch(events, Long.valueOf(time));
		event.timestamp = time;
		event.channel = channel;
		event.alarmText = searchText;
		event.type = EVENT_TYPE_ALL;
		if (insertPos < 0){
			insertPos = 0 - insertPos  -1;
		}
		events.add(insertPos,event);
	}
	
	/**
	 * An event matches if its type shares a bit with typeMask and, for each of CAMERA, VMD and
	 * ZONE set in typeMask, the bit for its channel or zone is set. Returns null if nothing after
	 * pos matches.
	 */
	private @Nullable Record getNextFromPos(int pos, int typeMask, long channelMask, long VMDMask, int zoneMask) {
		// Loop through the records after the given position.
		for ( ++pos ; pos < events.size() ; ++pos ) {
			// Get the event at this position.
			DatabaseEvent event = (DatabaseEvent) (events.get(pos));
			
			// See if it matches.
			if ( (event.type & typeMask) != 0 ) {
				// Check for masking out 
				boolean maskedOut = false;
				if ( (typeMask & EVENT_TYPE_CAMERA) != 0 ) {
					// Channels count from 1: channel 1 tests bit 0. Java uses only the low six
					// bits of a long shift, so channel 0 tests bit 63 and channel 65 tests bit 0.
					if ( (channelMask & (1L<<(event.channel-1))) == 0 ) maskedOut = true;
				}
				if ( (typeMask & EVENT_TYPE_VMD) != 0 ) {
					if  ( (VMDMask & (1L<<(event.channel-1))) == 0  ) maskedOut = true;
				}
				if ( (typeMask & EVENT_TYPE_ZONE) != 0 ) {
					if  ( (zoneMask & (1L<<(event.zone-1))) == 0 ) maskedOut = true;				
				}
				// It didn't, so return it.
				if (!maskedOut) {
					return new Record(pos,event);
				}
			}
			
		}
		
		// Didn't match anything.
		return null;
	}
	
	/**
	 * Same matching as getNextFromPos, scanning from pos-1 down to 0.
	 */
	private @Nullable Record getPreviousFromPos(int pos, int typeMask, long channelMask, long VMDMask,	int zoneMask) {
		// Loop through the records before the given position.
		for ( --pos ; pos >= 0 ; --pos ) {
			// Get the event at this position.
			DatabaseEvent event = (DatabaseEvent) (events.get(pos));
			
			// See if it matches.
			if ( (event.type & typeMask) != 0 ) {
				// Check for masking out 
				boolean maskedOut = false;
				if ( (typeMask & EVENT_TYPE_CAMERA) != 0 ) {
					if ( (channelMask & (1L<<(event.channel-1))) == 0 ) maskedOut = true;
				}
				if ( (typeMask & EVENT_TYPE_VMD) != 0 ) {
					if  ( (VMDMask & (1L<<(event.channel-1))) == 0  ) maskedOut = true;
				}
				if ( (typeMask & EVENT_TYPE_ZONE) != 0 ) {
					if  ( (zoneMask & (1L<<(event.zone-1))) == 0 ) maskedOut = true;				
				}
				// It didn't, so return it.
				if (!maskedOut) {
					return new Record(pos, event);
				}
			}
			
		}
		
		// Didn't match anything.
		return null;
	}
	
}
