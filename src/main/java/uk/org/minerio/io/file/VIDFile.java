package uk.org.minerio.io.file;

import fj.data.Option;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides functionality for reading information from .VID partition files,
 * most importantly the index information residing in the VID's accompanying
 * .IDX file, and also includes the ability to reconstruct missing or corrupted
 * index files from the data in the VID partition file.
 */
public class VIDFile extends PartitionFile {

	private static final int VIDEO_HEADER_V1 = 0xDECADE10;
	private static final int VIDEO_HEADER_V2 = 0xDECADE11;
	private static final int AUDIO_HEADER_V1 = 0x00ABCDEF;
	private static final int FLAG_MPEG4I = 0x20;
	private static final int FLAG_MPEG4P = 0x40;
	private static final int FLAG_AUDIO = 0x02;
	private static final int FLAG_ALARM = 0x01;
	private static final int FLAG_NEW_TEXT = 0x08;

	public static final int MAX_COMMENT_DATA_SIZE = 4096;
	public static final int MAX_IMAGE_DATA_SIZE = 1000000;

	private File videoFile;
	private File indexFile;
	private LERandomAccessFile videoFileLE;
	private LERandomAccessFile indexFileLE;

	/**
	 * This buffer is shared by every VideoHeader of this file and is guarded by locking on itself.
	 */
	private final ByteArrayOutputStream JPEGBuffer = new ByteArrayOutputStream();
	private final StringBuffer commentBuffer = new StringBuffer();
	private int lastQFactor = 0;

	private final ArrayList<IndexEntry> index = new ArrayList<IndexEntry>();

	private boolean cachedHeaderValues = false;
	private long firstDataTime = 0;
	private long lastDataTime = 0;
	private int firstUTCOffset = 0;
	private int lastUTCOffset = 0;
	private long protectionTimestamp = 0;
	private long videoBitmask = 0;
	private long audioBitmask = 0;

	private int numberOfIndexEntries;

	private int loadCount = 0;

	/**
	 * Creates a VIDFile object associated with a particular '.VID' file which
	 * can be used to retrieve information from all of it's records.
	 *
	 * @param f The abstract path name (file) to the .VID
	 *
	 * @throws IOException thrown if the specified file name does not end with .vid
	 */
	public VIDFile(File f) throws IOException {
		if (!f.getName().toLowerCase(Locale.ENGLISH).endsWith(".vid")) {
			throw new IOException("Not a VID file");
		}
		videoFile = f;
		String indexFilename = videoFile.getAbsolutePath();
		// The last three characters, "vid" in any case, are replaced by "IDX". For example,
		// A001.vid pairs with A001.IDX.
		indexFilename = indexFilename.substring(0, indexFilename.length() - 3);
		indexFilename += "IDX";
		indexFile = new File(indexFilename);
	}

	/**
	 * Creates a VIDFile with the specified expiry time.
	 *
	 * @param f The abstract path name (file) to the .VID
	 * @param expiryTime the time when this partition can be reclaimed for use by the
	 *                   recorder.
	 * @throws IOException thrown if the specified file name does not end with .vid
	 */
	public VIDFile(File f, long expiryTime) throws IOException {
		this(f);
		this.protectionTimestamp = expiryTime;
	}

	/**
	 * Removes entries from the end of the index whose records in the VID file
	 * do not have a valid header.
	 *
	 * @return the number of removed index entries
	 */
	private int correctIndex() {
		int remIdx = 0;
		if (index != null && !index.isEmpty()) {
			int idxSize = index.size()-1;
			boolean idxOk = false;

			// The loop stops at idxSize 0, so entry 0 is never examined or removed here.
			// isFirstRecordValid or the rebuild scan has already checked it.
			while(!idxOk && (idxSize > 0)) {
				IndexEntry indexEntry = index.get(idxSize);

				// This reads as (video and bad video header) or (audio and bad audio header). An
				// entry flagged as neither type is treated as valid and stops the trimming.
				if((indexEntry.isVideoData() && !isValidVideoHeader(indexEntry.offsetInVIDFile)
					   || (indexEntry.isAudioData() && !isValidAudioHeader(indexEntry.offsetInVIDFile)))) {
					index.remove(idxSize);
					idxSize--;
					remIdx++;
				} else {
					idxOk = true;
				}
			}
		}
		return remIdx;
	}

	/**
	 * Called in order to allocate resources, and cause the index information to be read
	 * into memory.
	 *
	 * @throws IOException if there is a problem with the file streams
	 */
	@Override
	public void load()
	throws IOException {
		// Loading is reference counted. Only the first load opens files and reads the index, and
		// each load must be matched by one unload.
		if (loadCount == 0) {
			System.out.println("Opening video partition: " + videoFile.getAbsolutePath());

			videoFileLE = new LERandomAccessFile(videoFile);

			if (isVIDFile() == false) {
				System.err.println(videoFile.getAbsolutePath() + " is not a VID file");
				// This returns before loadCount is incremented, so the count stays zero and a
				// later load tries again.
				videoFileLE.close();
				return;
			}

			try {
			if (indexFile.exists()) {
				indexFileLE = new LERandomAccessFile(indexFile);

				if (isFirstRecordValid()) {
					IndexEntry indexEntry;

					int lastOffset = 0;
					long pos = 0;

					indexFileLE.seek(pos);
					// Each index entry is 12 bytes: a 4-byte offset, 4-byte seconds, 2-byte
					// milliseconds, 1-byte camera and 1-byte flags, as read by
					// IndexEntry.readFrom. The loop keeps reading while the next position is
					// at most length minus 12, so a whole entry is left.
					long EOF = indexFileLE.length() - 12L;

					int firstTimestamp = -1;
					do {
						indexEntry = new IndexEntry();
						indexEntry.readFrom(indexFileLE, pos);
						if (!isValidIndexEntry(indexEntry)) {
							break;
						} else if (indexEntry.offsetInVIDFile < lastOffset) {
							break;
						} else {
							//if the offsetInVIDFile's are valid, but the timestamps
							//are out of order, then it is assumed that junk
							//has reached the end of the index file
							if (firstTimestamp == -1) {
								firstTimestamp = indexEntry.julianTime;
							} else if (indexEntry.julianTime < firstTimestamp) {
								// A timestamp earlier than the first entry's ends reading only if
								// no valid record header follows the last accepted record.
								// Otherwise the entry is kept and sorted into place later.
								if (isEndOfValidRecords()) {
									break;
								}
							}
							index.add(indexEntry);
							lastOffset = indexEntry.offsetInVIDFile;
						}
					} while ((pos= indexFileLE.getFilePointer()) <= EOF);
				}
			}

			if (index.size() == 0) {
				System.err.println("Unable to read index of " + videoFile.getName() + ", building index from video data instead");
				rebuildIndexFromVideoData();
			} else {

				int remIdx = correctIndex();
				if (remIdx > 0) {
					System.err.println("Removed " + remIdx + " potentially corrupt index entries from the end of file " + videoFile.getName());
				}
			}

			if (index.size() > 0) {
				// Sorting by time is what allows the binary search in get.
				Collections.sort(index);
				cacheHeaderValues();
			} else {
				System.err.println("No valid data found in " + videoFile.getAbsolutePath());
			}
			} catch (IOException ex) {
				index.clear();
				videoFileLE.close();
				if (indexFileLE != null) {
					indexFileLE.close();
				}
				throw ex;
			}
		}
		loadCount++;
	}

	/**
	 * Opposite of load - closes the file streams and clears the index.
	 */
	@Override
	public void unload() {
		// Files are closed and the index is cleared only when the last matching unload brings the
		// count back to zero.
		if (loadCount == 0) {
			return;
		}
		loadCount--;

		if (loadCount == 0) {
			System.out.println("Closing video partition: " + videoFile.getAbsolutePath());

			index.clear();
			try {
				videoFileLE.close();

				// The index file was opened only if it existed when the file was loaded.
				if (indexFileLE != null) {
					indexFileLE.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes the index header values for each index entry in the index to the
	 * specified print stream
	 *
	 * @param out the print stream onto which to output the header values
	 */
	@Override
	public void print(PrintStream out) {
		IndexEntry indexEntry;

		Iterator iterator = index.iterator();
		while (iterator.hasNext()) {
			indexEntry = (IndexEntry)iterator.next();
			indexEntry.print(out, 0);
			out.println("+");
		}
	}

	/**
	 * @return the absolute path of the VID file which this VIDFile represents.
	 */
	@Override
	public String getAbsolutePath() {
		return videoFile.getAbsolutePath();
	}

	/**
	 * @return the first ancestor directory of the VID file whose name does not
	 * start with "DIR", or the parent directory if there is none.
	 */
	@Override
	public String getRealm() {
		File realm = videoFile.getParentFile();
		// Directories whose names start with "DIR" are skipped. The realm is the first ancestor
		// without that prefix.
		while (realm != null && realm.getName().startsWith("DIR")) {
			realm = realm.getParentFile();
		}
		if (realm == null) {
			return videoFile.getParent();
		}
		return realm.getAbsolutePath();
	}

	/**
	 * @return the filename and extension of the VID file which this VIDFile represents.
	 */
	@Override
	public String getName() {
		return videoFile.getName();
	}

	/**
	 * Generates a single watermark for the whole file.
	 */
	@Override
	public String getWatermark(int step) {
		return getWatermarkFromFile(videoFile, step);
	}

	/**
	 * @return the timestamp specifying the time of the first video frame
	 */
	@Override
	public long getFirstDataTime() {
		// A one-off load and unload fills the cached header values. The same pattern is used by
		// the other cached getters.
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return firstDataTime;
	}

	/**
	 * @return the timestamp specifying the time of the last video frame
	 */
	@Override
	public long getLastDataTime() {
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return lastDataTime;
	}

	/**
	 * Returns the difference between a timestamp in the local timezone and the same time in UTC
	 * for the first video frame within this partition.
	 * @return the value in milliseconds that needs to be added to the local system time to
	 * yield the equivalent time in UTC.
	 */
	@Override
	public int getFirstUTCOffset() {
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return firstUTCOffset;
	}

	/**
	 * Returns the difference between a timestamp in the local timezone and the same time in UTC
	 * for the last video frame within this partition.
	 * @return the value in milliseconds that needs to be added to the local system time to
	 * yield the equivalent time in UTC.
	 */
	@Override
	public int getLastUTCOffset() {
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return lastUTCOffset;
	}

	/**
	 *
	 * @return an array of all the alarm records flagged within this paritition.
	 */
	@Override
	public Record[] getAlarmRecords() {
		List<Record> result = new ArrayList<Record>();
		try {
			load();
			IndexEntry indexEntry = null;
			for (int i = 0; i < index.size(); i++) {
				indexEntry = index.get(i);
				if (indexEntry.isAlarmData()) {
					result.add(createRecordFromIndexEntry(i, indexEntry));
				}
			}
			unload();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result.toArray(new Record[result.size()]);
	}

	/**
	 * @param dataType the type of data to be returned. This is a binary field,
	 *                 meaning that combinations of data types can be specified
	 *                 using the binary OR operator (|). For example, <br>
	 *                 <code>MPEG4I_FRAMES | AUDIO</code> returns only records
	 *                 which contain MPEG4 I Frames or Audio.
	 * @param channelMask  a binary field which can be used to specify which
	 *                     channels should be searched for records.
	 * @param time         the record time
	 * @return             the record containing the specified time, of the
	 *                     specified dataType and channel
	 */
	@Override
	public Record get(int dataType, long channelMask, long time) {
		// The search key is a Long, which IndexEntry.compareTo accepts. A negative result
		// -(insertion point)-1 becomes the entry before the insertion point, the last entry
		// earlier than time, or the first entry when time is before every entry.
		int indexPos = Collections.binarySearch(index, Long.valueOf(time));
		if (indexPos < 0)  indexPos = Math.max(0, 0 - indexPos - 2);

		// get past any duplicate timestamps
		IndexEntry indexEntry;
		for (; indexPos > 0; indexPos--) {
			indexEntry = index.get(indexPos - 1);
			// This walks back over earlier entries with exactly the requested millisecond time, so
			// the search starts from the first of several equal timestamps.
			if ((indexEntry.julianTime * 1000L) + (indexEntry.msecs % 1000) != time) {
				break;
			}
		}
		//return previous record relative to the record closest to specified time
		return getPreviousFromPos(dataType, channelMask, indexPos);
	}

	/**
	 * @param dataType the type of data to be returned. This is a binary field,
	 *                 meaning that combinations of data types can be specified
	 *                 using the binary OR operator (|). For example, <br>
	 *                 <code>MPEG4I_FRAMES | AUDIO</code> returns only records
	 *                 which contain MPEG4 I Frames or Audio.
	 * @param channelMask  a binary field which can be used to specify which
	 *                         channels should be searched for records.
	 * @param currentRecord  the record before the one being sought
	 * @param allowCurrent  should the record relative to the specified record be returned.
	 * @return the next record after the specified currentRecord
	 */
	@Override
	public Record getNext(int dataType, long channelMask, Record currentRecord,
			boolean allowCurrent) {
		// Adding 0 lets the current record itself be returned when it matches.
		return getNextFromPos(dataType, channelMask, currentRecord.indexPos + ((allowCurrent) ? 0 : 1));
	}

	/**
	 * @param dataType the type of data to be returned. This is a binary field,
	 *                 meaning that combinations of data types can be specified
	 *                 using the binary OR operator (|). For example, <br>
	 *                 <code>MPEG4I_FRAMES | AUDIO</code> returns only records
	 *                 which contain MPEG4 I Frames or Audio.
	 * @param channelMask  a binary field which can be used to specify which
	 *                         channels should be searched for records.
	 * @param currentRecord  the record after the one being sought
	 * @return the previous record before the specified currentRecord
	 */
	@Override
	public Record getPrevious(int dataType, long channelMask, Record currentRecord) {
		return getPreviousFromPos(dataType, channelMask, currentRecord.indexPos - 1);
	}

	/**
	 * @param dataType the type of data to be returned. This is a binary field,
	 *                 meaning that combinations of data types can be specified
	 *                 using the binary OR operator (|). For example, <br>
	 *                 <code>MPEG4I_FRAMES | AUDIO</code> returns only records
	 *                 which contain MPEG4 I Frames or Audio.
	 * @param channelMask  a binary field which can be used to specify which
	 *                         channels should be searched for records.
	 * @return the first dataType record in the partition
	 */
	@Override
	public Record getFirst(int dataType, long channelMask) {
		return getNextFromPos(dataType, channelMask, 0);
	}

	/**
	 * @param dataType the type of data to be returned. This is a binary field,
	 *                 meaning that combinations of data types can be specified
	 *                 using the binary OR operator (|). For example, <br>
	 *                 <code>MPEG4I_FRAMES | AUDIO</code> returns only records
	 *                 which contain MPEG4 I Frames or Audio.
	 * @param channelMask  a binary field which can be used to specify which
	 *                         channels should be searched for records.
	 * @return the last dataType record in the partition
	 */
	@Override
	public Record getLast(int dataType, long channelMask) {
		return getPreviousFromPos(dataType, channelMask, index.size() - 1);
	}

	/**
	 * @return the number of data records within this partition
	 */
	@Override
	public int getNumberOfEntries() {
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return numberOfIndexEntries;
	}

	/**
	 * @return the time when this partition can be reclaimed for use by the
	 *         recorder.
	 */
	@Override
	public long getExpiryTime() {
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return protectionTimestamp;
	}

	/**
	 * Video bitmask is returned as a long operated upon in much the same way as
	 * a BitSet, but eliminates the need to synchronize on the BitSet.
	 *
	 * @return A bitmask of all the video channels contained within this
	 * paritition.
	 */
	@Override
	public long getVideoBitmask() {
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return videoBitmask;
	}

	/**
	 *  Audio bitmask is returned as a long operated upon in much the same way as
	 * a BitSet, but eliminates the need to synchronize on the BitSet.
	 *
	 * @return A bitmask of all the audio channels contained within this
	 * paritition.
	 */
	@Override
	public long getAudioBitmask() {
		if (cachedHeaderValues == false) {
			try {
				load();
				unload();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return audioBitmask;
	}

	/**
	 * Performs a lookup on the index data, and uses the result to retrieve and
	 * process the data from the VID file.
	 *
	 * @param record a record object containing the appropriate information for
	 *               a particular data record.
	 *
	 * @return Data object corresponding to the information specified by the
	 * record parameter.
	 */
	@Override
	@NotNull
	public synchronized Data getData(Record record) {
		try {
			IndexEntry indexEntry = index.get(record.indexPos);

			int offset = indexEntry.offsetInVIDFile;

			if(record.dataType == DATATYPE_VIDEO_JPEG) {
				VideoHeader videoHeader = new VideoHeader();
				videoHeader.readFrom(videoFileLE, offset);
				return new JPEGVideoData(DATATYPE_VIDEO_JPEG, videoHeader.getJPEGData(), record.getChannel(), record.getTimestamp(), videoHeader.targetPixels, videoHeader.targetLines, indexEntry.isNewTextPresent(), 0);
			} else if((record.dataType & DATATYPE_VIDEO_MPEG4) != 0) {
				VideoHeader videoHeader = new VideoHeader();
				videoHeader.readFrom(videoFileLE, offset);
				return new MPEG4VideoData(record.dataType, videoHeader.imageData, record.getChannel(), record.getTimestamp(), videoHeader.targetPixels, videoHeader.targetLines,videoHeader.getJPEGComment(), indexEntry.isNewTextPresent(), 0, Option.none());
			} else if((record.dataType & DATATYPE_AUDIO) != 0) {
				AudioHeader audioHeader = new AudioHeader();
				audioHeader.readFrom(videoFileLE, offset);
				// The mode selects the first constructor argument and the sample rate. Any mode
				// not listed falls back to 1024 at 8000.
				switch(audioHeader.mode) {
					case 6:
						return new AudioData(DATATYPE_AUDIO_ADPCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 16000);
					case 11:
						return new AudioData(DATATYPE_AUDIO_PCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 44100);
					case 16:
						return new AudioData(DATATYPE_AUDIO_ADPCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 11025);
					case 17:
						return new AudioData(DATATYPE_AUDIO_ADPCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 22050);
					case 96:
						return new AudioData(DATATYPE_AUDIO_ADPCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 32000);
					case 97:
						return new AudioData(DATATYPE_AUDIO_ADPCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 44100);
					case 98:
						return new AudioData(DATATYPE_AUDIO_ADPCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 48000);
					case 100:
						return new AudioData(DATATYPE_AUDIO_PCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 8000);
					case 101:
						return new AudioData(DATATYPE_AUDIO_PCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 11025);
					case 102:
						return new AudioData(DATATYPE_AUDIO_PCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 16000);
					case 103:
						return new AudioData(DATATYPE_AUDIO_PCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 22050);
					case 104:
						return new AudioData(DATATYPE_AUDIO_PCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 32000);
					case 105:
						return new AudioData(DATATYPE_AUDIO_PCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 48000);
					default:
						return new AudioData(DATATYPE_AUDIO_ADPCM, audioHeader.audioData, record.getChannel(), record.getTimestamp(), 8000);
				}
			} else { // Unknown data type
				throw new IllegalStateException("Unknown data encountered, type = " + record.getDataType());
			}

		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * @param pos offset of audio record in file
	 * @return true if an audio record starts at the position specified by
	 * pos
	 */
	private boolean isValidAudioHeader(long pos) {
		boolean retBoolean;
		AudioHeader audioHeader = new AudioHeader();

		retBoolean = true;
		try {
			audioHeader.readFrom(videoFileLE, pos, false);
			if (audioHeader.version != AUDIO_HEADER_V1)
				retBoolean = false;

			if (retBoolean == true) {
				// With readData false, the pointer is just past the 28-byte audio header. The
				// record must end within the file: header end plus offsetToData plus data size.
				long endOfRecordPos = videoFileLE.getFilePointer() + audioHeader.offsetToData + audioHeader.sizeOfAudioData;
				if (endOfRecordPos > videoFileLE.length())
					retBoolean = false;
			}
		} catch (IOException ex) {
			retBoolean = false;
		}
		return retBoolean;
	}

	/**
	 * @param pos offset of video record in file
	 * @return true if a video record starts at the position specified by pos
	 */
	private boolean isValidVideoHeader(long pos) {
		boolean retBoolean;
		VideoHeader videoHeader = new VideoHeader();

		retBoolean = true;
		try {
			videoHeader.readFrom(videoFileLE, pos, false);
			if ((videoHeader.version != VIDEO_HEADER_V1) && (videoHeader.version != VIDEO_HEADER_V2)) {
				retBoolean = false;
			}
			if (retBoolean == true) {
				// The pointer is just past the fixed video header fields. Comment and image data
				// follow it directly and must fit within the file.
				long endOfRecordPos = videoFileLE.getFilePointer() + videoHeader.sizeOfCommentData + videoHeader.sizeOfImageData;
				if (endOfRecordPos > videoFileLE.length()) {
					retBoolean = false;
				}
			}
		} catch (IOException ex) {
			retBoolean = false;
		}
		return retBoolean;
	}

	/**
	 * @return true if video file contains a valid video or audio record at the start
	 * of the file
	 */
	private boolean isVIDFile() {
		// A VID file must begin with a recognisable video or audio header at offset 0.
		return (isValidVideoHeader(0) || isValidAudioHeader(0));
	}

	/**
	 * Checks the first entry in the index, and confirms that the header information
	 * matches up with a record in the actual video partition
	 *
	 * @return true if the first entry in the index and the the corresponding record in the
	 *         actual video partition are both valid.
	 *
	 * @throws IOException if there is a problem reading from either the .VID file or the
	 *         accompanying .IDX file
	 */
	private boolean isFirstRecordValid() throws IOException {
		IndexEntry indexEntry = new IndexEntry();
		indexEntry.readFrom(indexFileLE, 0);
		if (!isValidIndexEntry(indexEntry)) {
			return false;
		}

		// A trustworthy index starts with the record at offset 0, and its seconds field must match
		// that record's header.
		if (indexEntry.offsetInVIDFile != 0) {
			return false;
		}

		if (indexEntry.isVideoData()) {
			VideoHeader videoHeader = new VideoHeader();
			videoHeader.readFrom(videoFileLE, 0);
			if (videoHeader.seconds != indexEntry.julianTime) {
				return false;
			}
		} else if (indexEntry.isAudioData()) {
			AudioHeader audioHeader = new AudioHeader();
			audioHeader.readFrom(videoFileLE, 0);
			if (audioHeader.seconds != indexEntry.julianTime) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Reads the record of the last entry in the index and checks whether a valid
	 * record header follows it in the actual video partition
	 * @return true if the data following the record of the last index entry does
	 *             not start with a valid header version.
	 * @throws IOException thrown if there is a problem reading from the .VID file
	 */
	private boolean isEndOfValidRecords() throws IOException {
		int versionNo;
		IndexEntry indexEntry = index.get(index.size() - 1);
		if (indexEntry.isVideoData()) {
			VideoHeader videoHeader = new VideoHeader();
			videoHeader.readFrom(videoFileLE, indexEntry.offsetInVIDFile);
		} else if (indexEntry.isAudioData()) {
			AudioHeader audioHeader = new AudioHeader();
			audioHeader.readFrom(videoFileLE, indexEntry.offsetInVIDFile);
		}
		// The header was read with its data, so the file pointer now sits just past this record.
		// This readInt therefore reads the version word of the record that follows.
		versionNo = videoFileLE.readInt();
		if ((versionNo != VIDEO_HEADER_V1) &&
			(versionNo != VIDEO_HEADER_V2) &&
			(versionNo != AUDIO_HEADER_V1))
			return true;
		else
			return false;
	}

	/**
	 * @param indexEntry a index header object
	 * @return true if field values in the index entry are reasonable
	 */
	private boolean isValidIndexEntry(IndexEntry indexEntry) throws IOException {
		// Cameras are limited to 0 to 63 because bitmasks and channel masks use 1L << camera in a
		// long.
		if (indexEntry.julianTime < 0) {
			return false;
		} else if (0 <= indexEntry.camera && indexEntry.camera <= 63) {
			if (!indexEntry.isAudioData() && !indexEntry.isVideoData()) {
				return false;
			}
			else if ((0 <= indexEntry.offsetInVIDFile) && (indexEntry.offsetInVIDFile < videoFileLE.length())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Used if the corresponding index file is missing or damaged. Rebuilds the index
	 * by reading the headers from the actual video data contained in the VID file.
	 *
	 * @throws IOException thrown if there is a problem reading from the .VID file.
	 */
	private void rebuildIndexFromVideoData()
	throws IOException {
		boolean validVersionNo = true;
		int versionNo;
		VideoHeader videoHeader = new VideoHeader();
		AudioHeader audioHeader = new AudioHeader();
		long offset;
		IndexEntry indexEntry = null;

		videoFileLE.seek(0);
		do {
			// Records are read back to back. Reading a header with its data leaves the pointer at
			// the next record's version word. The scan stops at the first unrecognised version.
			versionNo = videoFileLE.readInt();
			if ((versionNo == VIDEO_HEADER_V1) || (versionNo == VIDEO_HEADER_V2)) {
				validVersionNo = true;
				offset = videoFileLE.getFilePointer() - 4;
				videoHeader.readFrom(videoFileLE, offset);
				indexEntry = new IndexEntry();
				indexEntry.offsetInVIDFile= (int)offset;
				indexEntry.julianTime = videoHeader.seconds;
				indexEntry.msecs = (short)(videoHeader.msecs % 1000);
				// Header camera numbers are 1-based and index cameras 0-based.
				// createRecordFromIndexEntry adds 1 back, so camera 1 is stored as 0.
				indexEntry.camera = (byte)((videoHeader.camera - 1) & 0xFF);
				if (videoHeader.videoFormat == 2)
					indexEntry.flags = FLAG_MPEG4P;
				else if (videoHeader.videoFormat == 3)
					indexEntry.flags = FLAG_MPEG4I;
				else
					indexEntry.flags = 0x00;

			} else if (versionNo == AUDIO_HEADER_V1) {
				validVersionNo = true;
				offset = videoFileLE.getFilePointer() - 4;
				audioHeader.readFrom(videoFileLE, offset);
				indexEntry = new IndexEntry();
				indexEntry.offsetInVIDFile= (int)offset;
				indexEntry.julianTime = audioHeader.seconds;
				indexEntry.msecs = (short)(audioHeader.msecs % 1000);
				indexEntry.camera = (byte)((audioHeader.channel - 1) & 0xFF);
				// 0x02 is FLAG_AUDIO.
				indexEntry.flags = 0x02;

			} else {
				validVersionNo = false;
			}

			if (validVersionNo) {
				index.add(indexEntry);
			}
		} while (validVersionNo && videoFileLE.getFilePointer() + 4 <= videoFileLE.length());
	}

	/**
	 * Scans through all the index entries, and stores information such as
	 * the first time and last time, and which cameras are active.
	 *
	 * @throws IOException Thrown if there is a problem reading from the .VID file
	 */
	private void cacheHeaderValues() throws IOException {
		if (cachedHeaderValues == false) {
			numberOfIndexEntries = index.size();
			if (numberOfIndexEntries == 0) {
				return;
			}

			VideoHeader videoHeader = new VideoHeader();

			IndexEntry indexEntry = index.get(0);
			// Times are in milliseconds. For example, julianTime 1000 with msecs 250 gives
			// 1000250.
			firstDataTime = (indexEntry.julianTime * 1000L) + indexEntry.msecs;

			indexEntry = index.get(numberOfIndexEntries - 1);
			lastDataTime = (indexEntry.julianTime * 1000L) + indexEntry.msecs;

			ListIterator iterator = index.listIterator();
			while (iterator.hasNext()) {
				indexEntry = (IndexEntry)iterator.next();

				if (indexEntry.isVideoData()) {
					videoBitmask |= 1L << indexEntry.camera;

					// Zero doubles as "not yet read". When the real offset is zero, the header of
					// every later video entry is also read.
					if (firstUTCOffset == 0) {
						videoHeader.readFrom(videoFileLE, indexEntry.offsetInVIDFile);
						if (videoHeader.mode == 2 && videoHeader.version == VIDEO_HEADER_V2) {
							// A V2 mode 2 record holds a complete JPEG, so the offset comes from
							// its comment, in minutes. Otherwise it comes from the header field.
							// Either way, minutes times 60000 gives milliseconds; for example 60
							// becomes 3,600,000.
							firstUTCOffset = Integer.parseInt(JPEGCommentData.extractFromJFIFData(videoHeader.getJPEGData()).getOffsetFromUTCInMins())*60000;
						} else {
							firstUTCOffset = videoHeader.UTCOffset*60000;
						}
					}
				} else if (indexEntry.isAudioData()) {
					audioBitmask |= 1L << indexEntry.camera;
				}
			}

			// After the forward pass the iterator is at the end and indexEntry is the last entry.
			// This steps back to the last video entry, which supplies lastUTCOffset.
			while (!indexEntry.isVideoData() && iterator.hasPrevious()) {
				indexEntry = (IndexEntry)iterator.previous();
			}
			if (indexEntry.isVideoData()) {
				videoHeader.readFrom(videoFileLE, indexEntry.offsetInVIDFile);
				if ((videoHeader.mode == 2) && (videoHeader.version == VIDEO_HEADER_V2)) {
					lastUTCOffset = Integer.parseInt(JPEGCommentData.extractFromJFIFData(videoHeader.getJPEGData()).getOffsetFromUTCInMins()) * 60000;
				} else {
					lastUTCOffset = videoHeader.UTCOffset * 60000;
				}
			} else {
				System.err.println("No video found in file " + videoFile.getName());
			}
			// This is set even when no video was found, so the getters will not load the file
			// again.
			cachedHeaderValues = true;
		}
	}

	/**
	 *
	 * @param indexPos the position of an IndexEntry in the index array list
	 * @param indexEntry an IndexEntry object
	 * @return  a fully set-up record object, containing information from the
	 * specified index entry
	 */
	private Record createRecordFromIndexEntry(int indexPos, IndexEntry indexEntry) {
		int dataType;

		if (indexEntry.isAudioData()) {
			dataType = DATATYPE_AUDIO;
		} else if (indexEntry.isJPEGVideoData()) {
				dataType = DATATYPE_VIDEO_JPEG;
		} else if (indexEntry.isMPEG4IFrame()) {
			dataType = DATATYPE_VIDEO_MPEG4I;
		} else if (indexEntry.isMPEG4PFrame()) {
			dataType = DATATYPE_VIDEO_MPEG4P;
		} else {
			throw new RuntimeException();
		}
		// The timestamp is in milliseconds, and the camera is converted back to 1-based.
		return new Record((indexEntry.julianTime*1000L) + (indexEntry.msecs % 1000), dataType, indexEntry.camera + 1, indexPos, 0, 0);
	}

	/**
	 * Looks up the next record based on the specified dataType AND channelMask starting at
	 *        the record indexed by the indexPos parameter
	 *
	 * @param dataType the type of data to be seeked. This is a binary field,
	 *                     meaning that combinations of data types can be specified
	 *                     using the binary OR operator (|). For example,
	 *                     MPEG4I_FRAMES | AUDIO
	 *                     seeks only records
	 *                     which contain MPEG4 I Frames or Audio.
	 * @param channelMask  a binary field which can be used to specify which
	 *                         channels should be searched for records.
	 * @param indexPos     the position in the index to start the search for this
	 *                         dataType and channelMask
	 *
	 * @return a record corresponding to the next occurrence of this dataType
	 *         and channelMask
	 */
	@Nullable
	private Record getNextFromPos(int dataType, long channelMask, int indexPos) {
		// Pre-decrementing means the first pass of the loop examines indexPos itself.
		indexPos--;

		IndexEntry indexEntry = null;
		boolean foundDataType = false;
		boolean foundChannel = false;

		while (foundChannel == false || foundDataType == false) {
			indexPos++;

			if (indexPos >= index.size()) {
				return null;
			}

			indexEntry = index.get(indexPos);

			// Bit n of channelMask selects the 0-based camera n.
			foundChannel = ((channelMask & (1L << indexEntry.camera)) != 0);

			foundDataType = false;
			if ((dataType & DATATYPE_VIDEO_JPEG) != 0) {
				foundDataType = (foundDataType || indexEntry.isJPEGVideoData());
			}

			if ((dataType & DATATYPE_VIDEO_MPEG4I) != 0) {
				foundDataType = (foundDataType || indexEntry.isMPEG4IFrame());
			}

			if ((dataType & DATATYPE_VIDEO_MPEG4P) != 0) {
				foundDataType = (foundDataType || indexEntry.isMPEG4PFrame());
			}

			if ((dataType & DATATYPE_AUDIO) != 0) {
				foundDataType = (foundDataType || indexEntry.isAudioData());
			}
		}

		return createRecordFromIndexEntry(indexPos, indexEntry);
	}

	/**
	 * Looks up the previous record based on the specified dataType starting at
	 *        the record indexed by the indexPos parameter
	 *
	 * @param dataType the type of data to be seeked. This is a binary field,
	 *                     meaning that combinations of data types can be specified
	 *                     using the binary OR operator (|). For example,
	 *                     MPEG4I_FRAMES | AUDIO
	 *                     seeks only records
	 *                     which contain MPEG4 I Frames or Audio.
	 * @param indexPos     the position in the index to start the search for this
	 *                         dataType
	 * @return a record corresponding to the previous occurrence of this dataType
	 */
	@Nullable
	private Record getPreviousFromPos(int dataType, long channelMask, int indexPos) {
		// Pre-incrementing means the first pass of the loop examines indexPos itself.
		indexPos++;

		IndexEntry indexEntry = null;
		boolean foundDataType = false;
		boolean foundChannel = false;
		while (foundChannel == false || foundDataType == false) {
			indexPos--;

			if (indexPos < 0) {
				return null;
			}

			indexEntry = index.get(indexPos);

			foundChannel = ((channelMask & (1L << indexEntry.camera)) != 0);

			foundDataType = false;

			if ((dataType & DATATYPE_VIDEO_JPEG) != 0) {
				foundDataType = (foundDataType || indexEntry.isJPEGVideoData());
			}

			if ((dataType & DATATYPE_VIDEO_MPEG4I) != 0) {
				foundDataType = (foundDataType || indexEntry.isMPEG4IFrame());
			}

			if ((dataType & DATATYPE_VIDEO_MPEG4P) != 0) {
				foundDataType = (foundDataType || indexEntry.isMPEG4PFrame());
			}

			if ((dataType & DATATYPE_AUDIO) != 0) {
				foundDataType = (foundDataType || indexEntry.isAudioData());
			}
		}

		return createRecordFromIndexEntry(indexPos, indexEntry);
	}

	/**
	 * IndexEntry is a class representing the information stored in an index entry
	 * record
	 */
	private class IndexEntry implements Comparable<Object> {
		int offsetInVIDFile;
		int julianTime;
		short msecs;
		byte camera;
		byte flags;

		@Override
		public int compareTo(Object obj) {
			long otherTime;

			if (obj instanceof Long) {
				Long l = (Long)obj;
				otherTime = l.longValue();
			} else if (obj instanceof IndexEntry) {
				IndexEntry indexEntry = (IndexEntry)obj;
				// Entries compare by julianTime times 1000 plus msecs. A Long is accepted as well,
				// so the sorted index can be searched by a millisecond time.
				otherTime = (((long)indexEntry.julianTime) * 1000L) + (long)indexEntry.msecs;
			} else {
				throw new ClassCastException();
			}

			long thisTime = (((long)julianTime) * 1000L) + (long)msecs;

			if (thisTime < otherTime) {
				return -1;
			} else if (thisTime > otherTime) {
				return 1;
			} else {
				return 0;
			}
		}

		/**
		 * Used to read the field values for each value in an index record at the
		 * specified offset
		 *
		 * @param f an open LERandomAccessFile for reading the index file contents
		 * @param offset the offset within the .IDX file record to start reading from
		 *
		 * @throws IOException if there is a problem reading the field values from the
		 * 		   .IDX file
		 */
		private void readFrom(LERandomAccessFile f, long offset)
		throws IOException {
			f.seek(offset);
			offsetInVIDFile = f.readInt();
			julianTime = f.readInt();
			msecs = f.readShort();
			camera = f.readByte();
			flags = f.readByte();
		}

		/**
		 * Writes the index record field values to the specified output stream
		 *
		 * @param out the PrintStream to which to write the values
		 * @param indent the amount to indent the field values by - this is to allow
		 * 		  	the value to be nested within other objects, but have an indentation
		 * 			level specified when printing
		 */
		private void print(PrintStream out, int indent) {
			printLine(out, indent, "Offset From Start Of File", offsetInVIDFile);
			printLine(out, indent, "Timestamp", getDateAndTimeString(julianTime));
			printLine(out, indent, "Milliseconds", msecs);
			printLine(out, indent, "Camera", camera);
			printLine(out, indent, "Flags", "0x" + Integer.toHexString(flags));
		}

		public boolean isVideoData() {
			return (isJPEGVideoData() || isMPEG4VideoData());
		}
		public boolean isJPEGVideoData() {
			// JPEG means no flags are set other than alarm and new-text, so audio and MPEG4
			// entries are never JPEG.
			return ((flags & ~(FLAG_ALARM | FLAG_NEW_TEXT)) == 0);
		}
		public boolean isMPEG4IFrame() {
			return ((flags & FLAG_MPEG4I) != 0);
		}
		public boolean isMPEG4PFrame() {
			return ((flags & FLAG_MPEG4P) != 0);
		}
		public boolean isMPEG4VideoData() {
			return (isMPEG4IFrame() || isMPEG4PFrame());
		}
		public boolean isAudioData() {
			return ((flags & FLAG_AUDIO) != 0);
		}
		public boolean isNewTextPresent() {
			return ((flags & FLAG_NEW_TEXT) != 0);
		}
		public boolean isAlarmData() {
			return ((flags & FLAG_ALARM) != 0);
		}
	}

	/**
	 * Contains all the field values within a video header record. The comment and
	 * image data fields are optional
	 */
	private class VideoHeader {
		int version;  // VIDEO_HEADER_V1 or VIDEO_HEADER_V2
		int mode;
		int camera;
		int videoFormat;
		int sizeOfCommentData;
		int sizeOfImageData;
		int QFactor;
		int seconds;
		int msecs;
		byte[] res = new byte[4];
		byte[] title = new byte[31];
		byte[] alarmText = new byte[31];
		short targetPixels;
		short targetLines;
		byte[] locale = new byte[30];
		int UTCOffset;
		byte[] commentData;
		byte[] imageData;

		private void readFrom(LERandomAccessFile f, long offset) throws IOException {
			readFrom(f, offset, true);
		}

		public void readFrom(LERandomAccessFile f, long offset, boolean readData) throws IOException {
			f.seek(offset);
			this.version = f.readInt();
			if (version != VIDEO_HEADER_V1 && version != VIDEO_HEADER_V2) {
				throw new IOException("Error Reading version from index header in file '" + f.getAbsolutePath() + "'");
			}
			this.mode = f.readInt();
			this.camera = f.readInt();
			this.videoFormat = f.readInt();
			this.sizeOfCommentData = f.readInt();
			this.sizeOfImageData = f.readInt();
			f.readInt();
			f.readInt();
			this.QFactor = f.readInt();
			f.readInt();
			f.readInt();
			this.seconds = f.readInt();
			this.msecs = f.readInt();
			f.readFully(res);
			f.readFully(title);
			f.readFully(alarmText);
			f.readShort();
			f.readShort();

			short s = f.readShort();
			// These two 16-bit fields are stored in the opposite byte order to the rest of the
			// header. For example, bytes 02 80 read as 0x8002 and become 0x0280, which is 640.
			this.targetPixels = (short)(((s & 0xFF) << 8) | ((s >> 8) & 0xFF));

			s = f.readShort();
			this.targetLines= (short)(((s & 0xFF) << 8) | ((s >> 8) & 0xFF));

			f.readShort();
			f.readShort();
			f.readFully(locale);
			UTCOffset = f.readInt();
			f.readInt();

			if (readData) {
				if (sizeOfCommentData > 0) {
					// Oversize values only produce a warning. checkRemaining is what rejects a
					// size larger than the rest of the file.
					if (sizeOfCommentData > MAX_COMMENT_DATA_SIZE) {
						System.err.println("VIDFile: Irregular Comment Data Size: " + sizeOfCommentData);
					}
					checkRemaining(f, sizeOfCommentData);
					this.commentData = new byte[sizeOfCommentData];
					f.readFully(commentData);
				}

				if (sizeOfImageData > 0) {
					if (sizeOfImageData > MAX_IMAGE_DATA_SIZE) {
						System.err.println("VIDFile: Irregular Image Data Size: " + sizeOfImageData);
					}
					checkRemaining(f, sizeOfImageData);
					this.imageData = new byte[sizeOfImageData];
					f.readFully(imageData);
				}
			}
		}

		/**
		 * @return a byte array containing JPEG data which can be used to display/
		 * decode the image associated with this video header.
		 */
		@Nullable
		public byte[] getJPEGData() {
			try {
				// V2 mode 2 image data is already a complete JPEG. For other records, a JFIF
				// stream is assembled around the stored scan data.
				if(version == VIDEO_HEADER_V2 && mode == 2) {
					return imageData;
				}
				// One buffer is shared by all headers of this file, so assembly must hold its
				// lock. toByteArray returns a copy, so the caller's array survives the next reset.
				synchronized (JPEGBuffer) {
					JPEGBuffer.reset();
					JPEGBuffer.write(JFIF_HEADER);
					byte[] thisJPEGComment = getJPEGComment();
					JPEGBuffer.write(SOC_MARKER);
					// The comment segment length is big-endian and counts its own 2 length bytes.
					// A 100-byte comment gives 0x00 0x66.
					JPEGBuffer.write(((thisJPEGComment.length+2)>>8) & 0xFF);
					JPEGBuffer.write((thisJPEGComment.length+2) & 0xFF);
					JPEGBuffer.write(thisJPEGComment);
					// Quantisation tables are rebuilt only when QFactor differs from the last one
					// built. lastQFactor starts at 0, so the first nonzero QFactor builds them.
					if(QFactor != lastQFactor) {
						buildQTables(QFactor);
						lastQFactor = QFactor;
					}

					JPEGBuffer.write(YQ_HEADER);
					JPEGBuffer.write(YQFactors);
					JPEGBuffer.write(UVQ_HEADER);
					JPEGBuffer.write(UVQFactors);
					JPEGBuffer.write(getSOF());
					JPEGBuffer.write(GenericVideoHeader.HUFFMAN_HEADER);
					JPEGBuffer.write(SOS_HEADER);
					JPEGBuffer.write(imageData);
					JPEGBuffer.write(EOI_MARKER);

					return JPEGBuffer.toByteArray();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		}

		/**
		 * @return a byte array containing the values of the video header's
		 * comment field.
		 */
		private byte[] getJPEGComment() {
			synchronized (commentBuffer) {
				commentBuffer.setLength(0);
				commentBuffer.append("Version: 00.03");
				commentBuffer.append('\n');
				commentBuffer.append("Number: ");
				commentBuffer.append(String.valueOf(camera));
				commentBuffer.append('\n');
				commentBuffer.append("Name: ");
				// The 31-byte title ends at its first NUL, or fills the whole field when there is
				// none. The same applies to locale and alarm text.
				commentBuffer.append(GenericVideoHeader.text(title));
				commentBuffer.append('\n');

				synchronized (datetime) {
					// seconds is counted from 1970-01-01 00:00:00 in the datetime calendar. The
					// shared calendar is locked because it is mutated here.
					datetime.set(1970, 0, 1, 0, 0, 0);
					datetime.add(Calendar.SECOND, seconds);

					commentBuffer.append("Date: ");
					commentBuffer.append(dateFormatter.format(datetime.getTime()));
					commentBuffer.append('\n');

					commentBuffer.append("Time: ");
					commentBuffer.append(timeFormatter.format(datetime.getTime()));
					commentBuffer.append('\n');
				}
				commentBuffer.append("MSec: ");
				// Only the sub-second part of msecs is written.
				commentBuffer.append(String.valueOf(msecs % 1000));
				commentBuffer.append('\n');

				commentBuffer.append("Locale: ");
				commentBuffer.append(GenericVideoHeader.text(locale));
				commentBuffer.append('\n');

				commentBuffer.append("UTCoffset: ");
				commentBuffer.append(String.valueOf(UTCOffset));
				commentBuffer.append('\n');

				String alarmTextString = GenericVideoHeader.text(alarmText);
				if(alarmTextString.length() > 0) {
					commentBuffer.append("Alarm-text: ");
					commentBuffer.append(alarmTextString);
					commentBuffer.append('\n');
				}

				if(sizeOfCommentData > 0) {
					commentBuffer.append(new String(commentData));
				}
				return commentBuffer.toString().getBytes();
			}
		}

		private byte[] getSOF() {
			byte[] SOF = {
					(byte)0xFF, (byte)0xC0,             // SOF 	marker
					(byte)0x00, (byte)0x11,       	// SOF 	length
					(byte)0x08,                     // precision (bits per pixel per colour)
					(byte)0x01, (byte)0x00,         // lines
					(byte)0x02, (byte)0x80,         // pixels
					(byte)0x03,                     // no of components (always 3 : Y,Cr,Cb)
						(byte)0x01,                 // component identifier 1=Y,2=Cb,3=Cr
						(byte)0x21,                 // bits 0-3 = vertical subsample factor
													// bits 4-7 = horizontal subsample factor
						(byte)0x00,                 // quantization table for this component
												// 0 = Y, 1 = UV (defined earlier)
					(byte)0x02,                     // Cb
						(byte)0x11,
						(byte)0x01,
					(byte)0x03,                     // Cr
						(byte)0x11,
						(byte)0x01
									};

			// Lines and pixels go into SOF bytes 5 to 8 in big-endian order, replacing the
			// template defaults of 256 lines and 640 pixels.
			SOF[5] = (byte)((targetLines >> 8) & 0xFF);
			SOF[6] = (byte)(targetLines & 0xFF);
			SOF[7] = (byte)((targetPixels >> 8) & 0xFF);
			SOF[8] = (byte)(targetPixels & 0xFF);
			// videoFormat 1 changes the Y sampling byte from 0x21 to 0x22 and leaves Cb and Cr at
			// 0x11.
			if(videoFormat == 1)
				SOF[11] = 0x22;

			return SOF;
		}
	}


	/**
	 * Contains all the field values within a audio header record. The audioData field
	 * is optional
	 */
	private static class AudioHeader {
		int version  = 0;  	// Corresponds to AUDIO_HEADER_V1;
		int mode     = 0;
		int channel  = 0;
		int offsetToData = 0;
		int sizeOfAudioData = 0;
		int seconds  = 0;
		int msecs    = 0;
		byte[] audioData;

		private void readFrom(LERandomAccessFile f, long offset) throws IOException {
			readFrom(f, offset, true);
		}

		public void readFrom(LERandomAccessFile f, long offset, boolean readData) throws IOException {
			f.seek(offset);
			version = f.readInt();
			mode = f.readInt();
			channel = f.readInt();
			offsetToData = f.readInt();
			sizeOfAudioData = f.readInt();
			seconds = f.readInt();
			msecs = f.readInt();

			if(readData && (sizeOfAudioData > 0)) {
				checkRemaining(f, sizeOfAudioData);
				audioData = new byte[sizeOfAudioData];
				int pos = 0;
				// swap the byte order of each 16-bit sample
				switch (mode) {
					case 11:
					case 100:
					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
						short sample;
						while(pos < audioData.length) {
							sample = f.readShort();
							audioData[pos++] = (byte)(sample >> 8);
							audioData[pos++] = (byte)(sample & 0xFF);
						}
					break;
					default:
						f.readFully(audioData);
				}
			}
		}
	}

	/**
	 * Ensures that the specified number of bytes remain in the file after the
	 * current file pointer.
	 *
	 * @param f the file being read
	 * @param size the number of bytes about to be read
	 * @throws IOException if fewer than size bytes remain in the file
	 */
	private static void checkRemaining(LERandomAccessFile f, int size) throws IOException {
		if ((long)size > f.length() - f.getFilePointer()) {
			throw new IOException("Record data size " + size + " exceeds remaining length of file '" + f.getAbsolutePath() + "'");
		}
	}

	@Override
	public void close() throws IOException {
		try {
			if (indexFileLE != null) {
				indexFileLE.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (videoFileLE != null) {
			videoFileLE.close();
		}
	}
}
