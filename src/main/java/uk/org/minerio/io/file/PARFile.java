package uk.org.minerio.io.file;

import fj.F;
import fj.data.Option;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.util.JFIF;

/**
 * Class for reading and writing PAR files. It mainly deals with {@link Data} objects such as JPEGVideoData and
 * AudioData.
 * <p>
 * A PAR file stores video, audio and layout data. The Partition Header (the first component in the file) references
 * the sections of the file: <br>
 * 1 - The Data Header, followed by the data itself <br>
 * 2 - The Index Header
 * <p>
 * The Data Header provides meta-data about the data present in the file. This includes the data types and the
 * channels present for each data type. This header also provides space for additional data.
 * <p>
 * The Index Header provides meta-data on each piece of data stored in the file. This is used to extract the data when
 * requested.
 * <p>
 * The data section is made up of headers followed by their data: Audio Data uses the Audio Header, Video the Video
 * Header and Layout Data the Layout Header.
 */
public final class PARFile extends PartitionFile {

    /**
     * Only the partition magic number is checked when reading; the data and index magic numbers
     * are written into their headers.
     */
    private static final int PARTITION_MAGIC_NO = 5390672;
    private static final int DATA_MAGIC_NO = 5521732;
    private static final int INDEX_MAGIC_NO = 5784649;
    private static final int DATA_SECTION = 1;
    private static final int INDEX_SECTION = 2;
    private static final int TEXT_SECTION = 3;
    /**
     * The DATA_ values are positions in sequenceMasks and bit numbers in dataTypeMask.
     */
    private static final int DATA_JPEG = 0;

    private static final int DATA_JFIF = 1;
    private static final int DATA_MPEG4I = 2;
    private static final int DATA_MPEG4P = 3;
    private static final int DATA_AUDIO_ADPCM = 4;
    private static final int DATA_AUDIO_RAW = 5;

    private static final int DATA_H264I = 10;
    private static final int DATA_H264P = 11;
    /**
     * One past the highest data type, DATA_H264P.
     */
    private static final int MAX_DATA_TYPE = 12;

    /**
     * Prefix of the line that IndexEntryV3.getData appends to JPEG log comments.
     */
    protected static final String VIDEO_LOG_REC_TIME = "VideoLogRecTime: ";

    private PartitionHeader header;
    private File file;
    private LERandomAccessFile fileLE;
    /**
     * Number of load() calls not yet matched by unload(); the input file is open while it is above
     * 0.
     */
    private int loadCount;

    private boolean cachedHeaderValues;
    /**
     * The times below are in milliseconds, and the UTC offsets in milliseconds too.
     */
    private long firstDataTime;
    private long lastDataTime;
    private int firstUTCOffset;
    private int lastUTCOffset;
    private long protectionTime;
    private long videoBitmask;
    private long audioBitmask;
    private int numberOfIndexEntries;

    // Used to calculate size of partition
    private boolean outputFile;
    private DataHeader outputDataHeader;
    private IndexHeader outputIndexHeader;
    /**
     * Sum of the sizes of records written, stored as the data section size at close.
     */
    private int sizeOfOutputData;
    /**
     * Entries in the order written; the list becomes the index at close.
     */
    private List<IndexEntry> outputIndex;

    /**
     * Version number of V1 index entries, the default for output files.
     */
    public static final int INDEX_ENTRY_V1_VERSION_NUMBER = 1;

    /**
     * Constructs a file to the PAR file given.
     * <p>
     * The file must be closed with a call to {@link #unload()} when it is no longer needed.
     *
     * @param file the PAR {@link java.io.File} to read or write.
     * @throws IOException thrown if creating a new PAR file fails
     */
    public PARFile(File file) throws IOException {
        this(file, false);
    }

    /**
     * Constructs a file to the PAR file given for either data input or output. Whether the file is for input or output
     * is specified by the second argument and can only be set for the given instance.
     * <p>
     * The file must be closed with a call to {@link #unload()} when it is no longer needed.
     *
     * @param forOutput Are we creating a new file for output?
     * @throws IOException
     */
    public PARFile(File file, boolean forOutput) throws IOException {
        this(file, forOutput, INDEX_ENTRY_V1_VERSION_NUMBER);
    }

    /**
     * Constructs a file to the PAR file given for either data input or output. Whether the file is for input or output
     * is specified by the second argument and can only be set for the given instance.
     * <p>
     * For input files, the <code>indexVersion</code> argument is ignored. When creating output files, the version
     * number supplied is the version of index entry to use when writing to the file.
     * <p>
     * The file must be closed with a call to {@link #unload()} when it is no longer needed.
     *
     * @param forOutput    Are we creating a new file for output?
     * @param indexVersion For output files, the version of index entry to use (1 to 5). It is ignored for input files.
     */
    public PARFile(File file, boolean forOutput, int indexVersion)
            throws IOException {
        this.file = file;
        this.outputFile = forOutput;
        if (outputFile) {
            fileLE = new LERandomAccessFile(this.file, true);
            this.cachedHeaderValues = true;
            // Every single call on the list is synchronized on the list.
            outputIndex = Collections
                    .synchronizedList(new ArrayList<IndexEntry>());
            outputDataHeader = new DataHeader();
            // One mask per data type up to MAX_DATA_TYPE, so output data headers hold 12 masks.
            outputDataHeader.nDataTypes = MAX_DATA_TYPE;
            outputDataHeader.sequenceMasks = new long[MAX_DATA_TYPE];
            outputIndexHeader = new IndexHeader(indexVersion);
            header = new PartitionHeader();
            header.nSections = 2;
            header.partitionHeaderEntries = new PartitionHeaderEntry[2];
            header.partitionHeaderEntries[0] = new PartitionHeaderEntry();
            header.partitionHeaderEntries[0].sectionType = DATA_SECTION;
            header.partitionHeaderEntries[0].section = outputDataHeader;
            header.partitionHeaderEntries[1] = new PartitionHeaderEntry();
            header.partitionHeaderEntries[1].sectionType = INDEX_SECTION;
            header.partitionHeaderEntries[1].section = outputIndexHeader;
            // Write an invalid partition header out and then write the data
            // header out so that the write position
            // is at the correct position for writing data. We'll re-write the
            // partition header after writing the
            // data.
            header.writeTo(fileLE, 0);
            // The placeholder header just written has two entries, 28 + 2 × 12 = 52 bytes, so the
            // data section starts at byte 52. closeOutputFile rewrites this header in place, which
            // only works while it keeps exactly two sections.
            header.partitionHeaderEntries[0].offset = fileLE.getFilePointer();
            // With 12 data types and no additional data the data header is 32 + 12 × 8 = 128
            // bytes. After this write the file pointer is where the first record goes.
            outputDataHeader.writeTo(fileLE);
        }
    }

    /**
     * Instructs the file to load itself into memory. After a call to this method it is safe to interrogate the instance
     * for details such as first and last time data times or the availability of various data types. A call to this
     * method must be paired with a call to {@link #unload()} when the file will no longer be used. The class maintains
     * a "load count" to allow several clients to interrogate the PARFile safely.
     */
    public synchronized void load() {
        // Output files never load; their header is the one built by the constructor. Only the
        // first load reads the file; later calls just count, and each one needs a matching
        // unload().
        if (outputFile == false) {
            if (this.loadCount == 0) {
                boolean rebuildIndex = false;

                try {
                    this.fileLE = new LERandomAccessFile(this.file);
                    this.header = new PartitionHeader();
                    this.header.readFrom(this.fileLE, 0);

                    // An unusable time range or an empty index means the index has to be rebuilt
                    if (this.header.firstDataTime >= this.header.lastDataTime) {
                        // Header times are whole seconds, so equal first and last times also count
                        // as unusable. A file whose data all falls in one second has its index
                        // rebuilt.
                        rebuildIndex = true;
                        System.err
                                .println("First index time greater than last index time from "
                                        + this.file.getName()
                                        + ", building index from video data instead");
                        System.err.println(this.header.firstDataTime + " >= "
                                + this.header.lastDataTime);
                    } else {
                        IndexHeader ih;
                        for (Iterator i = getIndexHeader().iterator(); i
                                .hasNext(); ) {
                            ih = (IndexHeader) i.next();
                            // Index headers that fail their checks are reset to zero entries when
                            // read, so this catches them as well as empty ones.
                            if (ih.nEntries == 0) {
                                System.err
                                        .println("Index data missing from "
                                                + this.file.getName()
                                                + ", building index from video data instead");
                                rebuildIndex = true;
                            }
                        }
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Index and partition entry offsets are unsigned 32-bit, so positions beyond
                    // 4294967295 cannot be stored. This threshold lies just below that.
                    if (this.file.length() > 4000000000L) {
                        System.err.println("The size of the file "
                                + this.file.getName()
                                + ", "
                                + this.file.length()
                                + ", may cause problems.  Rebuilding index anyway.");
                    }
                    // Any read failure, including a wrong magic number, leads to a rebuild
                    // attempt.
                    rebuildIndex = true;
                }

                // The index could not be trusted, so build it from the data section
                if (rebuildIndex) {
                    this.rebuildIndexFromVideoData();
                }
            }

            // The count rises even when reading failed, so the caller still has to call unload().
            this.loadCount++;
        }
    }

    /**
     * Unloads the file from memory if there are no other clients working with it. See {@link #load()}
     */
    public synchronized void unload() {
        if (outputFile == false) {
            // At zero the file is closed and the header dropped, so the next load() reads
            // everything again.
            this.loadCount--;

            if (this.loadCount == 0) {
                try {
                    if (this.fileLE != null) {
                        this.fileLE.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                // With the header dropped, getIndexHeader loads again on its next use.
                this.header = null;
            }
        }
    }

    /**
     * Creates an instance of {@link JPEGVideoData} and then adds the new object to this file using
     * {@link #addVideoData(VideoData)}. This call also sets the associated metadata such as channel, timestamp
     * etc.
     *
     * @param type        the type of video data. See {@link VideoData} for the possible values.
     * @param data        The actual video data itself. This normally contains jpeg data and meta data
     * @param channel     The channel number to associate with this data
     * @param timestamp   The timestamp for this data in milliseconds
     * @param width       The width of the video data
     * @param height      The height of the video data
     * @param isNewText   Whether this frame carries new text
     * @param videoStatus The status number to associate with this data.
     * @throws IOException if there is an error adding the new video data to the output file
     */
    public void addVideoData(int type, byte[] data, int channel,
                             long timestamp, int width, int height, boolean isNewText, int videoStatus)
            throws IOException {
        addVideoData(new JPEGVideoData(type, data, channel, timestamp, width,
                height, isNewText, videoStatus));
    }

    /**
     * Creates an instance of a {@link JPEGVideoLogData} and then adds the new object to this file using
     * {@link #addVideoData(VideoData)}. This call also sets the associated metadata such as channel, timestamp etc.
     *
     * @param data      The actual video data itself. This normally contains jpeg data and meta data
     * @param channel   The channel number to associate with this data
     * @param segment   The video log segment
     * @param timestamp The timestamp for this data in milliseconds
     * @param width     The width of the video data
     * @param height    The height of the video data
     * @param status    The status mask to associate with this data.
     * @throws IOException if there is an error adding the new video data to the output file
     */
    public void addJPEGVideoLogData(byte[] data, int channel, int segment,
                                    long timestamp, int width, int height, int status)
            throws IOException {
        addVideoData(new JPEGVideoLogData(data, channel, segment, timestamp,
                width, height, status));
    }

    /**
     * Creates an instance of a {@link MPEG4VideoLogData} and then adds the new object to this file using
     * {@link #addVideoData(VideoData)}. This call also sets the associated metadata such as channel, timestamp etc.
     *
     * @param channel   The channel number to associate with this data
     * @param segment   The video log segment
     * @param timestamp The timestamp for this data in milliseconds
     * @param width     The width of the video data
     * @param height    The height of the video data
     * @param status    The status mask to associate with this data.
     * @throws IOException if there is an error adding the new video data to the output file
     */
    public void addMPEG4VideoLogData(int type, byte[] data, int channel,
                                     int segment, long timestamp, int width, int height,
                                     @Nullable byte[] videoLogComment, int status) throws IOException {
        addVideoData(new MPEG4VideoLogData(type, data, channel, segment,
                timestamp, width, height, videoLogComment, status));
    }

    /**
     * Adds a new instance of {@link VideoData} to the file. Only valid for a file opened for output.
     *
     * @param video the {@link VideoData} object to store in this PAR file
     * @throws IOException if there is an problem adding the new video data to the output file
     */
    public void addVideoData(VideoData video) throws IOException {
        VideoHeader videoHeader = new VideoHeader();
        videoHeader.setStatus(video.getStatus());

        for (GenericVideoHeader.VideoFormat format : video.getVideoFormat()) {
            videoHeader.setVideoFormat(format);
        }

        final IndexEntry indexEntry;
        final IndexEntryV3 indexEntryV3;
        JPEGCommentData commentData = null;
        int dataType = DATA_JFIF;
        int segment = 0;

        // Non-zero means log file..
        if ((video.getType() & DATATYPE_VIDEO_LOG) == 0) {
            // Types 8, 16 and 32 are log data (0x38 covers all three); 1, 2 and 4 are live data.
            // Log entries use IndexEntryV3, which stores a segment and 16-bit flags.
            indexEntry = new IndexEntryV1();
            indexEntryV3 = null;

            // Live...
            // Set up specific data
            if (video.getType() == DATATYPE_VIDEO_JPEG) {
                // Type 1 is live JPEG. getComment is iterated, so with several comments the last
                // one wins; with none, commentData stays null and the defaults below apply.
                for (JPEGCommentData data : video.getComment()) {
                    commentData = data;
                }
            } else {
                // Any live type other than 1 is cast to MPEG4VideoData. Type 2 is taken as an
                // I-frame and anything else as a P-frame.
                MPEG4VideoData mpegData = (MPEG4VideoData) video;
                for (JPEGCommentData data : mpegData.getComment()) {
                    commentData = data;
                }

                videoHeader.mode = 0;
                if (video.getType() == DATATYPE_VIDEO_MPEG4I) {
                    dataType = DATA_MPEG4I;
                    indexEntry.setFlag(IndexEntry.FLAG_MPEG4I, true);
                    // A header still holding the JPEG_422 format is switched to the matching GOV
                    // frame format. A format already set from the video is kept.
                    videoHeader
                            .setVideoFormat((videoHeader.getVideoFormat() == GenericVideoHeader.VideoFormat.JPEG_422) ? GenericVideoHeader.VideoFormat.MPEG4_GOV_I_FRAME
                                    : videoHeader.getVideoFormat());
                } else {
                    dataType = DATA_MPEG4P;
                    indexEntry.setFlag(IndexEntry.FLAG_MPEG4P, true);
                    videoHeader
                            .setVideoFormat((videoHeader.getVideoFormat() == GenericVideoHeader.VideoFormat.JPEG_422) ? GenericVideoHeader.VideoFormat.MPEG4_GOV_P_FRAME
                                    : videoHeader.getVideoFormat());
                }
            }

            indexEntry.setFlag(IndexEntry.FLAG_NEW_TEXT,
                    video.isNewTextPresent());

        } else {
            // Log file
            indexEntry = indexEntryV3 = new IndexEntryV3();
            if (video.getType() == DATATYPE_VIDEO_LOG_JPEG) {
                JPEGVideoLogData jpegData = (JPEGVideoLogData) video;
                segment = jpegData.getSegment();
                for (JPEGCommentData data : video.getComment()) {
                    commentData = data;
                }
            } else {
                MPEG4VideoLogData mpegLogData = (MPEG4VideoLogData) video;
                segment = mpegLogData.getSegment();
                for (JPEGCommentData data : video.getComment()) {
                    commentData = data;
                }

                videoHeader.mode = 0;
                if (video.getType() == DATATYPE_VIDEO_LOG_MPEG4I) {
                    dataType = DATA_MPEG4I;
                    indexEntry.setFlag(IndexEntry.FLAG_GOV_MPEG4I, true);
                    videoHeader
                            .setVideoFormat(GenericVideoHeader.VideoFormat.MPEG4_GOV_I_FRAME);
                } else {
                    dataType = DATA_MPEG4P;
                    indexEntry.setFlag(IndexEntry.FLAG_GOV_MPEG4P, true);
                    videoHeader
                            .setVideoFormat(GenericVideoHeader.VideoFormat.MPEG4_GOV_P_FRAME);
                }
            }
        }

        // Set up generic data
        videoHeader.imageData = video.getData();
        videoHeader.sizeOfImageData = videoHeader.imageData.length;
        videoHeader.setTargetPixels((short) video.getWidth());
        videoHeader.setTargetLines((short) video.getHeight());
        // Without comment data, camera 1, an empty title, the clock and the default locale and
        // time zone are used. A non-numeric channel number in the comment throws
        // NumberFormatException before anything is written.
        videoHeader
                .setCamera((commentData == null) ? 1 : Integer
                        .parseInt(commentData.getChannelNumber()));
        videoHeader.setTitle((commentData == null) ? "" : commentData
                .getChannelName());
        // The header time comes from the comment or the clock, while the index entry time below
        // comes from video.getTimestamp(), so the two can differ.
        long imageTime = (commentData == null) ? System.currentTimeMillis()
                : commentData.getJulianTimeAsLong();
        // For example, 1234567890123 ms gives 1234567890 s and 123 ms.
        videoHeader.setSeconds((int) (imageTime / 1000));
        videoHeader.setMilliSeconds((int) (imageTime % 1000));
        videoHeader
                .setLocale((commentData == null) ? Locale.getDefault()
                        .getDisplayVariant() : commentData.getLocale());
        videoHeader
                .setUTCOffset((commentData == null) ? TimeZone.getDefault()
                        .getOffset(imageTime) / 60000 : Integer.parseInt(commentData
                        .getOffsetFromUTCInMins()));
        videoHeader.setCommentData((commentData == null) ? "" : commentData
                .getOptionalFields());
        if (commentData != null && commentData.getAlarmText() != null) {
            videoHeader.setAlarmText(commentData.getAlarmText());
        }

        // Now we can finally set up the index entry
        indexEntry.setOffset(fileLE.getFilePointer()
                - header.partitionHeaderEntries[0].offset);
        // The size covers the whole record: header, comment and image.
        indexEntry.setSize(videoHeader.getSizeInBytes());

        indexEntry.setJulianSeconds((int) (video.getTimestamp() / 1000));
        indexEntry.setMilliSecondCount((int) (video.getTimestamp() % 1000));
        indexEntry.setChannel(video.getChannel());

        if (indexEntryV3 != null) {
            indexEntryV3.setSegment(segment);
        }

        // A duplicate is neither indexed nor written, so the file position, the data header and
        // sizeOfOutputData stay unchanged.
        if (outputIndex.contains(indexEntry)) {
            System.err.println("Attempting to add duplicate entry to "
                    + file.getName() + ", ignoring duplicate");
        } else {
            outputIndex.add(indexEntry);
            videoHeader.writeTo(fileLE);

            // Update generic data
            if (outputDataHeader.firstDataTime == 0
                    || outputDataHeader.firstDataTime > videoHeader.seconds) {
                // 0 stands for no start time yet, so a record at time 0 never sets the start. The
                // data header times come from the video header, not the index entry.
                outputDataHeader.firstDataTime = videoHeader.seconds;
            }
            if (outputDataHeader.lastDataTime == 0
                    || outputDataHeader.lastDataTime < videoHeader.seconds) {
                outputDataHeader.lastDataTime = videoHeader.seconds;
            }
            // For example, DATA_MPEG4P, 3, sets 0x8 in dataTypeMask.
            outputDataHeader.dataTypeMask |= 1 << dataType;
            // Channel 1 sets bit 0 and channel 64 sets bit 63 of this data type's mask;
            // getVideoBitmask and getAudioBitmask report these masks.
            outputDataHeader.sequenceMasks[dataType] |= 1L << (indexEntry
                    .getChannel() - 1);
            outputDataHeader.nEntries++;
            // The running total becomes the data section size written at close.
            sizeOfOutputData += indexEntry.getSize();
        }
    }

    /**
     * Adds a new video data header to the file. Only valid for a file opened for output.
     *
     * @param genericVideoHeader the video header to store in this PAR file
     * @throws IOException if there is an problem adding the new video data to the output file
     */
    public void addVideoData(GenericVideoHeader genericVideoHeader) throws IOException {
        // Always indexed as a V1 entry with no flags, so it reads back as JPEG. It is also counted
        // as JFIF whatever format the header holds.
        VideoHeader videoHeader = new VideoHeader(genericVideoHeader);

        // Set up generic data
        final IndexEntry indexEntry = new IndexEntryV1();
        // Entry offsets are relative to the start of the data section, not the file. In a new file
        // the partition header takes 52 bytes and the data header 128, so the first record is
        // written at byte 180 and its entry offset is 128.
        indexEntry.setOffset(fileLE.getFilePointer()
                - header.partitionHeaderEntries[0].offset);
        indexEntry.setSize(videoHeader.getSizeInBytes());

        indexEntry.setJulianSeconds(videoHeader.getSeconds());
        indexEntry.setMilliSecondCount(videoHeader.getMilliSeconds());
        indexEntry.setChannel(videoHeader.getCamera());

        if (outputIndex.contains(indexEntry)) {
            System.err.println("Attempting to add duplicate entry to "
                    + file.getName() + ", ignoring duplicate");
        } else {
            outputIndex.add(indexEntry);
            videoHeader.writeTo(fileLE);

            // Update generic data
            if (outputDataHeader.firstDataTime == 0
                    || outputDataHeader.firstDataTime > videoHeader.getSeconds()) {
                outputDataHeader.firstDataTime = videoHeader.getSeconds();
            }
            if (outputDataHeader.lastDataTime == 0
                    || outputDataHeader.lastDataTime < videoHeader.getSeconds()) {
                outputDataHeader.lastDataTime = videoHeader.getSeconds();
            }
            outputDataHeader.dataTypeMask |= 1 << DATA_JFIF;
            outputDataHeader.sequenceMasks[DATA_JFIF] |= 1L << (indexEntry
                    .getChannel() - 1);
            outputDataHeader.nEntries++;
            sizeOfOutputData += indexEntry.getSize();
        }
    }


    /**
     * Layout records get a V3 entry flagged FLAG_LAYOUT. There is no duplicate check, and
     * dataTypeMask and the sequence masks are not touched. A file with only layout data therefore
     * has empty masks and is deleted by closeOutputFile.
     */
    public void addLayoutData(byte data[], int channel, long timestamp)
            throws IOException {

        final LayoutHeader layoutHeader = new LayoutHeader();
        final IndexEntryV3 indexEntry = new IndexEntryV3();

        layoutHeader.setChannel(channel);
        layoutHeader.setJulianSeconds((int) (timestamp / 1000));
        layoutHeader.setMilliSecondCount((int) (timestamp % 1000));
        layoutHeader.setSizeOfLayoutData(data.length);
        layoutHeader.setLayoutData(data);

        // Now we can finally set up the index entry
        indexEntry.setOffset(fileLE.getFilePointer()
                - header.partitionHeaderEntries[0].offset);
        indexEntry.setSize(layoutHeader.getSizeInBytes());

        indexEntry.setJulianSeconds(layoutHeader.getJulianSeconds());
        indexEntry.setMilliSecondCount(layoutHeader.getMilliSecondCount());
        indexEntry.setChannel(layoutHeader.getChannel());
        indexEntry.setSegment(0);
        indexEntry.setFlag(IndexEntry.FLAG_LAYOUT, true);

        outputIndex.add(indexEntry);
        layoutHeader.writeTo(fileLE);

        // Update generic data
        if (outputDataHeader.firstDataTime == 0
                || outputDataHeader.firstDataTime > layoutHeader
                .getJulianSeconds()) {
            outputDataHeader.firstDataTime = layoutHeader.getJulianSeconds();
        }
        if (outputDataHeader.lastDataTime == 0
                || outputDataHeader.lastDataTime < layoutHeader
                .getJulianSeconds()) {
            outputDataHeader.lastDataTime = layoutHeader.getJulianSeconds();
        }

        outputDataHeader.nEntries++;
        sizeOfOutputData += indexEntry.getSize();
    }

    /**
     * Adds audio data to this file, using the timestamp of the given audio data. Only valid for a file opened for
     * output.
     *
     * @param audio the audio data itself
     * @throws IOException if there is an problem adding the new audio data to the output file
     */
    public void addAudioData(AudioData audio) throws IOException {
        AudioHeader audioHeader = new AudioHeader();
        final IndexEntry indexEntry = new IndexEntryV1();

        audioHeader.audioData = audio.getData();
        audioHeader.sizeOfAudioData = audioHeader.audioData.length;
        audioHeader.channel = audio.getChannel();
        audioHeader.seconds = (int) (audio.getTimestamp() / 1000);
        audioHeader.msecs = (int) (audio.getTimestamp() % 1000);
        // Only type 1024 uses the ADPCM table; every other type gets a raw mode. The mode is all
        // the file keeps of the sample rate, so a rate such as 12000 reads back as 8000.
        if (audio.getType() == DATATYPE_AUDIO_ADPCM) {
            // ADPCM modes
            switch (audio.getSampleRate()) {
                case 48000:
                    audioHeader.mode = 98;
                    break;
                case 44100:
                    audioHeader.mode = 97;
                    break;
                case 32000:
                    audioHeader.mode = 96;
                    break;
                case 22050:
                    audioHeader.mode = 17;
                    break;
                case 16000:
                    audioHeader.mode = 6;
                    break;
                case 11025:
                    audioHeader.mode = 16;
                    break;
                default:
                    audioHeader.mode = 5;
                    break;
            }
        } else {
            // Raw modes
            switch (audio.getSampleRate()) {
                case 48000:
                    audioHeader.mode = 105;
                    break;
                case 44100:
                    audioHeader.mode = 11;
                    break;
                case 32000:
                    audioHeader.mode = 104;
                    break;
                case 22050:
                    audioHeader.mode = 103;
                    break;
                case 16000:
                    audioHeader.mode = 102;
                    break;
                case 11025:
                    audioHeader.mode = 101;
                    break;
                default:
                    audioHeader.mode = 100;
                    break;
            }
        }

        // Now we can finally set up the index entry
        indexEntry.setOffset(fileLE.getFilePointer()
                - header.partitionHeaderEntries[0].offset);
        indexEntry.setSize(audioHeader.getSizeInBytes());
        indexEntry.setJulianSeconds(audioHeader.seconds);
        indexEntry.setMilliSecondCount(audioHeader.msecs);
        indexEntry.setChannel(audioHeader.channel);
        indexEntry.setFlag(IndexEntry.FLAG_AUDIO, true);

        outputIndex.add(indexEntry);
        audioHeader.writeTo(fileLE);

        // Update generic data
        if (outputDataHeader.firstDataTime == 0
                || outputDataHeader.firstDataTime > audioHeader.seconds) {
            outputDataHeader.firstDataTime = audioHeader.seconds;
        }
        if (outputDataHeader.lastDataTime == 0
                || outputDataHeader.lastDataTime < audioHeader.seconds) {
            outputDataHeader.lastDataTime = audioHeader.seconds;
        }
        // Mask bits are set only for types 1024 and 2048. Audio of any other type is written and
        // indexed but leaves the masks unchanged, so closeOutputFile does not count it.
        if (audio.getType() == DATATYPE_AUDIO_ADPCM) {
            outputDataHeader.dataTypeMask |= 1 << DATA_AUDIO_ADPCM;
            outputDataHeader.sequenceMasks[DATA_AUDIO_ADPCM] |= 1L << (indexEntry
                    .getChannel() - 1);
        } else if (audio.getType() == DATATYPE_AUDIO_PCM) {
            outputDataHeader.dataTypeMask |= 1 << DATA_AUDIO_RAW;
            outputDataHeader.sequenceMasks[DATA_AUDIO_RAW] |= 1L << (indexEntry
                    .getChannel() - 1);
        }
        outputDataHeader.nEntries++;
        sizeOfOutputData += indexEntry.getSize();
    }

    /**
     * This call is only valid on an output file that has been opened. It will return the size of the part. file in
     * bytes.
     *
     * @return the total size of the written par file
     */
    public long getPARFileSizeInBytes() {
        try {
            // outputIndexHeader.nEntries is set only in closeOutputFile, so before closing this is
            // just the current file length, without the index still to come.
            return getHeaderSizeInBytes() + fileLE.length();
        } catch (IOException ex) {
            throw new RuntimeException(ex.getMessage() + " (filename: "
                    + fileLE.getAbsolutePath() + ", parent exists: "
                    + new File(fileLE.getAbsolutePath()).getParentFile().exists() + ')', ex);
        }
    }

    /**
     * Closes an output file. This method finishes off the last details such as the time ranges, the index and the
     * data header. If the file holds no audio or video it is deleted.
     *
     * @return succeeded if the output part. file has been deemed fit for using
     * @throws IOException if there is a problem closing the output file
     */
    public boolean closeOutputFile() throws IOException {
        return closeOutputFile(outputDataHeader.firstDataTime,
                outputDataHeader.lastDataTime);
    }

    /**
     * Closes an output file and sets the given start and end times. This method finishes off the last details such as
     * the index and the data header. If the file holds no audio or video it is deleted.
     *
     * @param startTime the first time for the part. file in seconds
     * @param endTime   the last time for the part. file in seconds
     * @return succeeded if the output part. file has been deemed fit for using
     * @throws IOException if there is a problem closing the output file
     */
    public boolean closeOutputFile(int startTime, int endTime) throws IOException {
        // Files opened for input are left untouched and report false.
        if (outputFile == false) {
            return false;
        }

        // Fill in header
        header.partitionHeaderEntries[0].size = sizeOfOutputData;
        outputIndexHeader.nEntries = outputIndex.size();
        outputIndexHeader.indexEntries = new IndexEntry[outputIndexHeader.nEntries];
        outputIndexHeader.indexEntries = outputIndex
                .toArray(outputIndexHeader.indexEntries);
        // The index section starts right after the last record, because records are appended in
        // order and nothing else is written before closing.
        header.partitionHeaderEntries[1].offset = fileLE.getFilePointer();
        // The index section is the index header plus one fixed-size entry per record. With 100
        // entries of the 16-byte V1 size this gives 24 + 1600 = 1624.
        header.partitionHeaderEntries[1].size = outputIndexHeader
                .getSizeInBytes() + (outputIndexHeader.nEntries * 1L * outputIndexHeader.entrySize);

        // Write the index header and its entries
        outputIndexHeader.writeTo(fileLE);
        // The rewrite at offset 0 below leaves the file pointer at byte 52, where the data header
        // began. The data header written next without an offset therefore lands back in its place.
        // The partition header times come from the arguments, while the data header keeps the
        // times gathered by the add methods.
        header.firstDataTime = startTime;
        header.lastDataTime = endTime;

        // write entire partition header again so it has the proper values in
        // there (apart from protection time)
        header.writeTo(fileLE, 0);

        // Write data header again so we get correct times and masks etc
        outputDataHeader.writeTo(fileLE);

        fileLE.close();

        // Hack to delete invalid PAR files
        PARFile outputPARFile = new PARFile(file);
        if (outputPARFile.getAudioBitmask() == 0
                && outputPARFile.getVideoBitmask() == 0) {
            file.delete();
            System.err
                    .println(String
                            .format("No data received for video log recorded at %s, file deleted",
                                    file.getAbsolutePath()));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the absolute path of the PAR file.
     *
     * @return the absolute path
     */
    public String getAbsolutePath() {
        return this.file.getAbsolutePath();
    }

    /**
     * This method finds the nearest parent directory whose name does not start with DIR and returns its path. This is
     * so files generated in different locations but associated with the same collection of par files, such as video
     * logs, can be identified.
     *
     * @return String representation of the Realm to which this par file belongs.
     */
    public String getRealm() {
        File realm = this.file.getParentFile();
        // Skips every parent whose name starts with DIR; for /rec/site/DIR01/DIR02/a.par the realm
        // is /rec/site. If every parent matches, the file's own parent path is returned.
        while (realm != null && realm.getName().startsWith("DIR")) {
            realm = realm.getParentFile();
        }

        return (realm == null) ? this.file.getParent() : realm
                .getAbsolutePath();
    }

    /**
     * Returns the name of the PAR file, when initially constructed. See the constructors for {@link PARFile}.
     *
     * @return the name of the PAR file.
     */
    public String getName() {
        return this.file.getName();
    }

    @Nullable
    public String getWatermark(int bits) {
        // Output files give null.
        if (this.outputFile) {
            return null;
        } else {
            return getWatermarkFromFile(this.file, bits);
        }
    }

    /**
     * Returns the time of the earliest data recorded in this file in milliseconds.
     *
     * @return the time of the earliest data recorded in this file in milliseconds.
     * @see PartitionHeader
     */
    public long getFirstDataTime() {
        loadHeaderValues();
        return firstDataTime;
    }

    /**
     * Returns the time of the latest data recorded in this file in milliseconds.
     *
     * @return the time of the latest data recorded in this file in milliseconds.
     * @see PartitionHeader
     */
    public long getLastDataTime() {
        loadHeaderValues();
        return lastDataTime;
    }

    /**
     * Return the UTC offset in MS stored with the first video frame of this file.
     *
     * @return UTCOffset in ms
     */
    public int getFirstUTCOffset() {
        loadHeaderValues();
        return firstUTCOffset;
    }

    /**
     * Return the UTC offset in MS stored with the last video frame of this file.
     *
     * @return UTCOffset in ms
     */
    public int getLastUTCOffset() {
        loadHeaderValues();
        return lastUTCOffset;
    }

    public Record[] getAlarmRecords() {
        List<Record> result = new ArrayList<Record>();
        // The load and unload bracket keeps the file open for the scan. Positions are array
        // positions, the same ones getData uses.
        this.load();

        for (IndexEntry[] indexEntries : getIndexHeader().map(IndexHeaders.indexEntries())) {
            for (int i = 0; i < indexEntries.length; i++) {
                IndexEntry indexEntry = indexEntries[i];

                if (indexEntry.isAlarmData()) {
                    result.add(createRecordFromIndexEntry(i, indexEntry));
                }
            }
        }

        this.unload();
        return result.toArray(new Record[result.size()]);
    }

    /**
     * Finds the record matching the given type and channels at or before the given time. If there is no such record
     * before the time, the first matching record of the file is returned.
     *
     * @param type        the type of data to seek out
     * @param channelMask selects channels to look at by setting the respective bits
     * @param offset      the time in milliseconds to look for
     * @return the record found, null is returned if no valid records can be found
     * @throws NullPointerException thrown if the part. file is empty
     * @see #getNext(int, long, Record, boolean)
     * @see #getPrevious(int, long, Record)
     * @see #getFirst(int, long)
     * @see #getLast(int, long)
     */
    public @Nullable
    Record get(int type, long channelMask, long offset)
            throws NullPointerException {
        Record r = null;

        for (IndexHeader indexHeader : getIndexHeader()) {
            // The binarySearch method provides the index position if entry is found, or the index to insert at if not.
            // This needs to be processed to get the correct index position
            int indexPos = Arrays.binarySearch(indexHeader.indexEntries, offset);
            // A miss gives -(insertion point) - 1. With entry times 1000, 2000, 2000, 3000 ms and
            // offset 2500 the result is -4, which becomes position 3. With offset 2000 the result
            // is 1 or 2, and the loop below moves it back to 1. An offset after every entry gives
            // position nEntries, so the backward scan is clamped to start at nEntries - 1. That
            // scan includes its starting entry, so a later entry there is skipped and for offset
            // 2500 the scan starts at the 2000 ms entry.
            if (indexPos < 0) {
                indexPos = -indexPos - 1;
            }

            // Multiple records may have the same julian time, so iterate backwards through the list until we
            // find the earliest possible index entry with the same timestamp
            for (; indexPos > 0; indexPos--) {
                IndexEntry indexEntry = indexHeader.indexEntries[indexPos - 1];
                if (indexEntry.getJulianTimeInMillis() != offset) {
                    break;
                }
            }

            // Match or insert point is at beginning of list
            if (indexPos == 0) {
                // The offset is at or before the first entry, so the search runs forward from the
                // start and returns the first matching record of the file.
                r = getNextFromPos(type, channelMask, 0);
            } else {
                // NB this may bring back the record that we're really interested in
                int startPos = Math.min(indexPos, indexHeader.nEntries - 1);
                if (indexHeader.indexEntries[startPos].getJulianTimeInMillis() > offset) {
                    startPos--;
                }
                r = getPreviousFromPos(type, channelMask, startPos);
            }
        }

        return r;
    }

    /**
     * Locates if any further records can be found in the part. file after the record given, this is subject to all
     * other conditions also being met. In particular the next record found must have a type and channel matching the
     * type and channel mask supplied.
     *
     * @param type          the type of data to seek out
     * @param channelMask   selects channels to look at by setting the respective bits
     * @param currentRecord the record to start from
     * @param allowCurrent  true if the record the method is trying to be called on may itself be valid
     * @return the first valid record found after the one supplied, if no more valid records can be found <code>null</code>
     * is returned instead
     * @throws NullPointerException thrown if the part. file is empty
     * @see #get(int, long, long)
     * @see #getPrevious(int, long, Record)
     * @see #getFirst(int, long)
     * @see #getLast(int, long)
     */
    public Record getNext(int type, long channelMask, Record currentRecord,
                          boolean allowCurrent) throws NullPointerException {
        // With allowCurrent the given record is checked first; otherwise the search starts at the
        // next position. Past the end the result is null.
        return getNextFromPos(type, channelMask, currentRecord.indexPos
                + (allowCurrent ? 0 : 1));
    }

    /**
     * Locates if any previous records can be found in the part. file before the record given, this is subject to all
     * other conditions also being met. In particular the previous record found must have a type and channel matching
     * the type and channel mask supplied.
     *
     * @param type          the type of data to seek out
     * @param channelMask   selects channels to look at by setting the respective bits
     * @param currentRecord the record from which to start looking
     * @return the first valid record found before the one supplied, if no more valid records can be found
     * <code>null</code> is returned instead
     * @throws NullPointerException thrown if the part. file is empty
     * @see #get(int, long, long)
     * @see #getNext(int, long, Record, boolean)
     * @see #getFirst(int, long)
     * @see #getLast(int, long)
     */
    public Record getPrevious(int type, long channelMask, Record currentRecord)
            throws NullPointerException {
        // For the first record the start is -1, which gives null at once.
        return getPreviousFromPos(type, channelMask, currentRecord.indexPos - 1);
    }

    /**
     * Returns the first valid record found in this part. file, implemented as a call to
     * {@link #getNextFromPos(int, long, int)}.
     *
     * @param type        the type of data to seek out
     * @param channelMask selects channels to look at by setting the respective bits
     * @return the first available record
     * @throws NullPointerException thrown if the par file is empty
     * @see #get(int, long, long)
     * @see #getNext(int, long, Record, boolean)
     * @see #getPrevious(int, long, Record)
     * @see #getLast(int, long)
     */
    public @Nullable
    Record getFirst(int type, long channelMask) throws NullPointerException {
        Record r = null;

        // Runs at most once; without an index header the result stays null.
        for (IndexHeader indexHeader : getIndexHeader()) {
            r = getNextFromPos(type, channelMask, 0);
        }

        return r;
    }

    /**
     * Returns the last record found in this file, implemented as a call to
     * {@link #getPreviousFromPos(int, long, int)}.
     *
     * @param type        the type of data to seek out
     * @param channelMask selects channels to look at by setting the respective bits
     * @return the last available record
     * @throws NullPointerException thrown if the par file is empty
     * @see #get(int, long, long)
     * @see #getNext(int, long, Record, boolean)
     * @see #getPrevious(int, long, Record)
     * @see #getFirst(int, long)
     */
    public @Nullable
    Record getLast(int type, long channelMask) throws NullPointerException {
        Record r = null;

        for (IndexHeader indexHeader : getIndexHeader()) {
            // An empty index gives -1 and so null.
            r = getPreviousFromPos(type, channelMask, indexHeader.nEntries - 1);
        }

        return r;
    }

    /**
     * Returns the number of index entries present in the file, or 0 if no video record can be found.
     *
     * @return the number of entries in the part. file
     */
    public int getNumberOfEntries() {
        loadHeaderValues();
        return this.numberOfIndexEntries;
    }

    /**
     * Returns the protection time stored in the partition header. Please note that a value of 0 is interpreted as
     * 01 January 1970 00:00:00 GMT.
     *
     * @return the expiry time as the number of milliseconds since the epoch (may or may not be in the past)
     */
    public long getExpiryTime() {
        loadHeaderValues();
        return protectionTime;
    }

    /**
     * The video channel mask is a bitmap of available channels for the JPEG, JFIF, MPEG4 and H264 data types.
     *
     * @return the mask of channels which have video recorded in the file; this does not necessarily mean that
     * there is video for all of these channels at every time
     */
    public long getVideoBitmask() {
        loadHeaderValues();
        return videoBitmask;
    }

    /**
     * The sound channel mask is a bitmap of available channels for the ADPCM and Raw data types.
     *
     * @return the mask of channels which have audio recorded in the file
     */
    public long getAudioBitmask() {
        loadHeaderValues();
        return audioBitmask;
    }

    // Used by output routines to determine how big generated files should be
    private int getHeaderSizeInBytes() {
        // Entry count times the size of the first entry; 100 V1 entries give 1600 bytes. This is 0
        // until closeOutputFile fills the index.
        return (outputIndexHeader != null && outputIndexHeader.nEntries > 0) ? (outputIndexHeader.nEntries * outputIndexHeader.indexEntries[0].getSizeInBytes())
                : 0;
    }

    // Creates a record object from an index header and an index entry
    private Record createRecordFromIndexEntry(int indexPos, IndexEntry indexEntry) {
        int dataType;

        // Audio is tested before JPEG because the second test in IndexEntryV5.isJPEGVideoData does
        // not look at FLAG_AUDIO. The codes match the type bits of
        // indexEntryMatchesSearchCriteria: 3072 is 0x400 | 0x800, both audio bits, and 32768 is
        // 0x8000.
        if (indexEntry.isAudioData()) {
            dataType = DATATYPE_AUDIO;
        } else if (indexEntry.isJPEGVideoData()) {
            // V3 entries get the log codes 8, 16 and 32, the same values addVideoData selects with
            // type & 0x38. Other entry versions get the live codes 1, 2 and 4.
            dataType = indexEntry instanceof IndexEntryV3 ? DATATYPE_VIDEO_LOG_JPEG
                    : DATATYPE_VIDEO_JPEG;
        } else if (indexEntry.isMPEG4IFrame()) {
            dataType = indexEntry instanceof IndexEntryV3 ? DATATYPE_VIDEO_LOG_MPEG4I
                    : DATATYPE_VIDEO_MPEG4I;
        } else if (indexEntry.isMPEG4PFrame()) {
            dataType = indexEntry instanceof IndexEntryV3 ? DATATYPE_VIDEO_LOG_MPEG4P
                    : DATATYPE_VIDEO_MPEG4P;
        } else if (indexEntry.isLayoutData()) {
            dataType = DATATYPE_LAYOUT;
        } else {
            // An entry whose flags fit no known kind stops the caller with an unchecked exception.
            throw new RuntimeException();
        }

        return new Record(indexEntry.getJulianTimeInMillis(), dataType,
                indexEntry.getChannel(), indexPos,
                indexEntry.getRecordMode(),
                indexEntry instanceof IndexEntryV5 ? ((IndexEntryV5) indexEntry)
                        .getPreTriggerMode() : 0);
    }

    // Finds the first record at or after the given position in
    // the specified channel and of the specified data type
    private synchronized Record getNextFromPos(int type, long channelMask, int indexPos)
            throws NullPointerException {
        Option<IndexHeader> indexHeader = getIndexHeader();
        Record result = null;

        if (indexHeader.isSome()) {
            for (; (indexPos < indexHeader.some().nEntries) && (result == null); indexPos++) {
                IndexEntry indexEntry = null;

                // A null slot is retried up to 5 times with 5 ms pauses, about 25 ms in all. A
                // slot still null is skipped and the search goes on.
                int escapeCount = 0;
                while (indexEntry == null && escapeCount < 5) {
                    indexEntry = indexHeader.some().indexEntries[indexPos];
                    if (indexEntry == null) {
                        // try again in 5 ms
                        try {
                            Thread.sleep(5);
                            escapeCount++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

                if (escapeCount > 0) {
                    System.err.println("Used escape count " + escapeCount + " time(s) to try to catch up.");
                }

                // Continue if the indexEntry is valid
                if (indexEntry != null && indexEntryMatchesSearchCriteria(indexEntry, type, channelMask)) {
                    result = createRecordFromIndexEntry(indexPos, indexEntry);
                }
            }
        }


        return result;
    }

    // Finds the last record at or before the given position in
    // the specified channel and of
    // the specified data type
    private Record getPreviousFromPos(int type, long channelMask, int indexPos)
            throws NullPointerException {
        Option<IndexHeader> indexHeader = getIndexHeader();
        Record result = null;

        if (indexHeader.isSome()) {
            for (; indexPos >= 0 && result == null; indexPos--) {
                // A null entry is not waited for here; indexEntryMatchesSearchCriteria throws
                // NullPointerException for it. The start must be below nEntries.
                IndexEntry indexEntry = indexHeader.some().indexEntries[indexPos];

                if (indexEntryMatchesSearchCriteria(indexEntry, type, channelMask)) {
                    result = createRecordFromIndexEntry(indexPos, indexEntry);
                }
            }
        }

        return result;
    }

    /**
     * An entry matches when its channel bit is set in channelMask and one of the set type bits
     * fits it. The type bits are 1 JPEG, 2 MPEG4 I-frame, 4 MPEG4 P-frame, 0xc00 audio and 0x8000
     * layout. Bits 8, 16 and 32 mean the same three video kinds in V3 entries only. Bits 1, 2 and
     * 4 do not check the version, so they also match V3 entries. A null entry throws
     * NullPointerException.
     */
    private boolean indexEntryMatchesSearchCriteria(IndexEntry indexEntry,
                                                    int dataTypeMask, long channelMask) throws NullPointerException {
        if (indexEntry != null) {
            // First of all check if we are even interested in the channel
            // associated with the entry
            boolean foundChannel = (channelMask & 1L << (indexEntry.getChannel() - 1)) != 0;

            // Skip if this entry was not generated by the requested channel
            if (foundChannel == false) {
                return false;
            } else {
                // now check the type matches
                if (((dataTypeMask & DATATYPE_VIDEO_JPEG) != 0)
                        && indexEntry.isJPEGVideoData()) {
                    return true;
                } else if (((dataTypeMask & DATATYPE_VIDEO_MPEG4I) != 0)
                        && indexEntry.isMPEG4IFrame()) {
                    return true;
                } else if (((dataTypeMask & DATATYPE_VIDEO_MPEG4P) != 0)
                        && indexEntry.isMPEG4PFrame()) {
                    return true;
                } else if (((dataTypeMask & DATATYPE_AUDIO) != 0)
                        && indexEntry.isAudioData()) {
                    return true;
                } else if (((dataTypeMask & DATATYPE_LAYOUT) != 0)
                        && indexEntry.isLayoutData()) {
                    return true;
                } else if (((dataTypeMask & DATATYPE_VIDEO_LOG_JPEG) != 0)
                        && indexEntry instanceof IndexEntryV3
                        && indexEntry.isJPEGVideoData()) {
                    return true;
                } else if (((dataTypeMask & DATATYPE_VIDEO_LOG_MPEG4I) != 0)
                        && indexEntry instanceof IndexEntryV3
                        && indexEntry.isMPEG4IFrame()) {
                    return true;
                } else if (((dataTypeMask & DATATYPE_VIDEO_LOG_MPEG4P) != 0)
                        && indexEntry instanceof IndexEntryV3
                        && indexEntry.isMPEG4PFrame()) {
                    return true;
                }
                return false;
            }
        } else {
            throw new NullPointerException("indexEntry is null");
        }
    }

    /**
     * Uses the offset and size of the index entry of the given record to read the data it refers to.
     *
     * @param record the part. file record indicator
     * @return a new {@link Data} instance encapsulating the data
     */
    public synchronized @NotNull
    Data getData(Record record) {
        // Throws if the file has no index header. record.indexPos must be a position in the
        // current index array.
        return getIndexHeader().some().indexEntries[record.indexPos]
                .getData();
    }

    public void print(PrintStream out) {
        // Prints nothing while no header is loaded.
        if (this.header != null) {
            this.header.print(out, 0);
        }
    }

    // Reads in some common PAR file data into this object's variables as needed
    private void loadHeaderValues() {
        // Only the output constructor sets cachedHeaderValues. For an input file every getter runs
        // this method again; for an output file these fields keep their default of 0.
        if (this.cachedHeaderValues == false) {
            try {
                this.load();

                // Header times are in seconds
                this.firstDataTime = this.header.firstDataTime * 1000L;
                // Header times are whole seconds. Adding 999 makes the last time cover all of the
                // last second, so a last data time of 100 s gives 100999 ms.
                this.lastDataTime = (this.header.lastDataTime * 1000L) + 999L;
                this.protectionTime = this.header.protectionTime * 1000L;

                // Video covers the JPEG, JFIF, MPEG4 and H264 masks; audio covers ADPCM and raw.
                this.videoBitmask = getOrElse(getDataHeader().sequenceMasks, DATA_JPEG, 0)
                        | getOrElse(getDataHeader().sequenceMasks, DATA_JFIF, 0)
                        | getOrElse(getDataHeader().sequenceMasks, DATA_MPEG4I, 0)
                        | getOrElse(getDataHeader().sequenceMasks, DATA_MPEG4P, 0)
                        | getOrElse(getDataHeader().sequenceMasks, DATA_H264I, 0)
                        | getOrElse(getDataHeader().sequenceMasks, DATA_H264P, 0);
                this.audioBitmask = getOrElse(getDataHeader().sequenceMasks, DATA_AUDIO_ADPCM, 0)
                        | getOrElse(getDataHeader().sequenceMasks, DATA_AUDIO_RAW, 0);
                this.numberOfIndexEntries = getIndexHeader().some().nEntries;

                // Calculate the Primary Client Offset
                long primClientOffset = 0;
                for (int i = 0; i < this.header.nSections; i++) {
                    if (this.header.partitionHeaderEntries[i].sectionType == DATA_SECTION) {
                        primClientOffset = this.header.partitionHeaderEntries[i].offset;
                    }
                }

                // Using this method we can also get the utc offset stored in the header
                Record rec = null;
                if ((rec = getFirst(DATATYPE_VIDEO, -1)) != null) {
                    IndexEntry indexEntry = getIndexHeader().some().indexEntries[rec.indexPos];
                    VideoHeader videoHeader = new VideoHeader();
                    videoHeader.readFrom(fileLE,
                            primClientOffset + indexEntry.getOffset());
                    // Mode 2 headers carry the offset in the JFIF comment text, other modes in the
                    // header field. Both are in minutes, so 60 becomes 3600000 ms.
                    this.firstUTCOffset = (videoHeader.mode == 2) ? Integer
                            .parseInt(JPEGCommentData
                                    .extractFromJFIFData(videoHeader.getJPEGData())
                                    .getOffsetFromUTCInMins()) * 60000
                            : videoHeader.UTCOffset * 60000;
                    // V3 entries replace the second-resolution header time with the exact time of
                    // the first video record.
                    if(indexEntry instanceof IndexEntryV3) {
                        this.firstDataTime = indexEntry.getJulianTimeInMillis();
                    }
                    // Cannot be null: getFirst found a matching record, and the backward scan from
                    // the last entry reaches it at the latest.
                    rec = getLast(DATATYPE_VIDEO, -1);
                    indexEntry = getIndexHeader().some().indexEntries[rec.indexPos];
                    videoHeader.readFrom(fileLE,
                            primClientOffset + indexEntry.getOffset());
                    this.lastUTCOffset = (videoHeader.mode == 2) ? Integer
                            .parseInt(JPEGCommentData
                                    .extractFromJFIFData(videoHeader.getJPEGData())
                                    .getOffsetFromUTCInMins()) * 60000
                            : videoHeader.UTCOffset * 60000;
                    if(indexEntry instanceof IndexEntryV3) {
                        this.lastDataTime = indexEntry.getJulianTimeInMillis();
                    }
                } else {
                    // A file without video reports zero entries even when it holds audio or layout
                    // records.
                    this.numberOfIndexEntries = 0;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } finally {
                // Balances the load() above even when reading failed.
                this.unload();
            }
        }
    }

    static private long getOrElse(long array[], int index, int orElse) {
        // Files may hold fewer data types than the constants cover. With nDataTypes 6, the H264
        // indices 10 and 11 give 0 instead of throwing.
        return (array.length > index) ? array[index] : orElse;
    }

    // Checks that a count read from the file fits in the bytes remaining after the current position
    private static void checkRemaining(LERandomAccessFile f, long count, int bytesPerItem) throws IOException {
        // The product is a long, so a large count cannot wrap; for example, 1000 partition entries
        // of 12 bytes need 12000 bytes after the current position. EOFException is an IOException,
        // so in load() an oversized count leads to an index rebuild.
        if (count < 0 || count * bytesPerItem > f.length() - f.getFilePointer()) {
            throw new EOFException("Size " + count + " exceeds the remaining data in " + f.getAbsolutePath());
        }
    }

    /// Find the data header. There must be one, so throw if there is not.
    @Nullable
    private DataHeader getDataHeader() {
        // Never returns null. A missing data section, or any call on an output file, throws
        // NullPointerException, which loadHeaderValues catches.
        if (!outputFile) {
            for (int i = 0; i < header.nSections; i++) {
                if (header.partitionHeaderEntries[i].sectionType == DATA_SECTION) {
                    DataHeader section = (DataHeader) header.partitionHeaderEntries[i].section;
                    if (section == null) {

                        // The SECTION object is created in the readFrom method of PartitionHeaderEntry
                        throw null; // throws a NullPointerException, which calling methods catch
                    }
                    return section;
                }
            }
        }
        throw null;
    }

    /**
     * Get the index header. Normally there is one, but the header or index header might be absent, or the index header
     * might have zero entries. In normal use it is not an error for these to be absent. If debugging a problem that
     * might be related to this, search for uses of getIndexHeader()
     */
    @NotNull
    private Option<IndexHeader> getIndexHeader() {
        // Output files always get none. For input files the header is loaded first if needed, and
        // the section of the first index-type entry is returned.
        if (outputFile == false) {
            boolean loadCalled = false;

            if (this.header == null) {
                this.load();
                loadCalled = true;
            }

            // By this point the header should be loaded so getIndexHeader is safe
            if (this.header != null) {
                for (int i = 0; i < this.header.nSections; i++) {
                    // The SECTION object is created in the readFrom method of PartitionHeaderEntry

                    // partitionHeaderEntries[i] can be null while the PARFile is being loaded.
                    PartitionHeaderEntry phe = this.header.partitionHeaderEntries[i];

                    // if the entry is not filled yet, try up to 5 times to get it

                    int escapeCount = 0;
                    // load() assigns this.header before reading it, and the entries are filled one
                    // at a time, each reading its section. An index entry with a bad offset runs
                    // rebuildIndexFromVideoData and so this method while later entries are still
                    // null. Waits at most 5 × 100 ms per entry.
                    while (phe == null && escapeCount < 5) {
                        phe = this.header.partitionHeaderEntries[i];
                        if (phe == null) {
                            try {
                                Thread.sleep(100);
                                escapeCount++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (escapeCount > 0) {
                        System.err.println("Used escape count "
                                + escapeCount + " time(s) to try to catch up.");
                    }

                    if (phe != null && phe.sectionType == INDEX_SECTION) {
                        return Option.some((IndexHeader) header.partitionHeaderEntries[i].section);
                    }
                }
            }

            if (loadCalled) {
                this.unload();
            }
        }

        return Option.none();
    }

    private void rebuildIndexFromVideoData() {
        final VideoHeader videoHeader = new VideoHeader();
        final AudioHeader audioHeader = new AudioHeader();
        long offsetToDataSection = 0;
        final List<IndexEntry> indexEntries = new ArrayList<IndexEntry>();
        final Option<IndexHeader> indexHeader = getIndexHeader();

        // When this runs while the partition header is still being read, only entries already read
        // are visible. The data section entry must come before the index entry to be found.
        for (int i = 0; i < this.header.nSections; i++) {
            if (this.header.partitionHeaderEntries[i].sectionType == DATA_SECTION) {
                offsetToDataSection = this.header.partitionHeaderEntries[i].offset;
                break;
            }
        }

        // Without a data section there is nothing to scan, and the index is left as it is.
        if (offsetToDataSection != 0) {
            try {
                // Scanning starts at the first record, directly after the data header.
                this.fileLE.seek(offsetToDataSection
                        + getDataHeader().getSizeInBytes());

                // Records follow each other back to back, each starting with its magic number. The
                // scan ends at the first int that is neither a video nor an audio magic number, or
                // at end of file through EOFException.
                while (true) {
                    IndexEntry indexEntry = null;
                    int magicNo = this.fileLE.readInt();

                    if ((magicNo == VideoHeader.MAGIC_NO_V1)
                            || (magicNo == VideoHeader.MAGIC_NO_V2)) {
                        // Got a video header
                        indexEntry = new IndexEntryV1();

                        // Steps back over the magic number just read, so the offset points at the
                        // start of the record and readFrom reads the number again as its first
                        // field.
                        this.fileLE.seek(this.fileLE.getFilePointer() - 4);
                        indexEntry.setOffset(this.fileLE.getFilePointer()
                                - offsetToDataSection);

                        videoHeader.readFrom(this.fileLE);
                        indexEntry.setChannel(videoHeader.camera);
                        indexEntry.setJulianSeconds(videoHeader.seconds);
                        indexEntry.setMilliSecondCount(videoHeader.msecs);
                        if (GenericVideoHeader.MPEG4_P_FRAMES.contains(videoHeader.getVideoFormat())) {
                            indexEntry.setFlag(IndexEntry.FLAG_MPEG4P, true);
                        } else if (GenericVideoHeader.MPEG4_I_FRAMES.contains(videoHeader.getVideoFormat())) {
                            indexEntry.setFlag(IndexEntry.FLAG_MPEG4I, true);
                        }
                        indexEntry.setSize(videoHeader.getSizeInBytes());
                    } else if (magicNo == AudioHeader.MAGIC_NO) {
                        // Got an audio header
                        indexEntry = new IndexEntryV1();

                        this.fileLE.seek(this.fileLE.getFilePointer() - 4);
                        indexEntry.setOffset(this.fileLE.getFilePointer()
                                - offsetToDataSection);

                        audioHeader.readFrom(this.fileLE);
                        indexEntry.setChannel(audioHeader.channel);
                        indexEntry.setJulianSeconds(audioHeader.seconds);
                        indexEntry.setMilliSecondCount(audioHeader.msecs);
                        indexEntry.setFlag(IndexEntry.FLAG_AUDIO, true);
                        indexEntry.setSize(audioHeader.getSizeInBytes());
                    }

                    // Have we found an index entry?
                    if (indexEntry != null) {
                        indexEntries.add(indexEntry);

                        if (indexEntry.getJulianSeconds() < this.header.firstDataTime
                                || this.header.firstDataTime == 0) {
                            // Header times are in seconds, and 0 stands for unset.
                            this.header.firstDataTime = indexEntry
                                    .getJulianSeconds();
                        } else if (indexEntry.getJulianSeconds() > this.header.lastDataTime) {
                            this.header.lastDataTime = indexEntry
                                    .getJulianSeconds();
                        }
                    } else {
                        // Break out now
                        break;
                    }
                }
            } catch (EOFException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Update the index header and sort
            for (IndexHeader ih : indexHeader) {
                ih.nEntries = indexEntries.size();
                ih.indexEntries = new IndexEntry[ih.nEntries];
                ih.indexEntries = indexEntries.toArray(ih.indexEntries);
                // Records need not be in time order in the file, and get() needs the array sorted
                // by time.
                Arrays.sort(ih.indexEntries);

                System.err.println("Recovered " + ih.nEntries
                        + " index entries from video in file " + this.getAbsolutePath());
            }
        }
    }

    /**
     * The partition header provides basic information on how the partition is constructed and what is contained within
     * it: <br>
     * <ul>
     * <li>The first and last data times and the protection time stored in the partition (partition=part file)
     * <li>List of sections present in the partition and where they are located
     * </ul>
     *
     * @see PartitionFile
     */
    private final class PartitionHeader implements Section {

        int magicNo;
        int status;
        int firstDataTime;
        int lastDataTime;
        int protectionTime;
        int sizeOfAdditionalData;
        int nSections;
        PartitionHeaderEntry[] partitionHeaderEntries;
        byte[] additionalData;

        public PartitionHeader() {
            magicNo = PARTITION_MAGIC_NO;
        }

        /**
         * 28 bytes are the seven int fields, plus 12 per section entry; two sections give 52.
         */
        public int getSizeInBytes() {
            int size = 28;

            if (nSections > 0) {
                size = 28 + (nSections * partitionHeaderEntries[0].getSizeInBytes());
            }

            return size;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.magicNo = f.readInt();

            // A wrong magic number fails before nSections is read, so nSections stays 0. load()
            // then rebuilds, finds no data section, and leaves the index empty.
            if (this.magicNo != PARTITION_MAGIC_NO) {
                throw new IOException(file.getName() + " is not a valid PAR file!");
            }
            this.status = f.readInt();
            this.firstDataTime = f.readInt();
            this.lastDataTime = f.readInt();
            this.protectionTime = f.readInt();
            this.sizeOfAdditionalData = f.readInt();
            this.nSections = f.readInt();

            checkRemaining(f, this.nSections, 12);
            this.partitionHeaderEntries = new PartitionHeaderEntry[this.nSections];
            // Each entry reads the section it points to and restores the file position, so the
            // next entry follows directly.
            for (int i = 0; i < this.nSections; i++) {
                this.partitionHeaderEntries[i] = new PartitionHeaderEntry();
                this.partitionHeaderEntries[i].readFrom(f);
            }

            if (this.sizeOfAdditionalData > 0) {
                checkRemaining(f, this.sizeOfAdditionalData, 1);
                this.additionalData = new byte[this.sizeOfAdditionalData];
                f.readFully(this.additionalData);
            }
        }

        public void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            f.writeInt(this.magicNo);
            f.writeInt(this.status);
            f.writeInt(this.firstDataTime);
            f.writeInt(this.lastDataTime);
            f.writeInt(this.protectionTime);
            f.writeInt(this.sizeOfAdditionalData);
            f.writeInt(this.nSections);

            for (int i = 0; i < this.nSections; i++) {
                this.partitionHeaderEntries[i].writeTo(f);
            }
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void print(PrintStream out, int indent) {
            printLine(out, indent, "Magic No", "0x"
                    + Integer.toHexString(this.magicNo));
            printLine(out, indent, "Status", "0x"
                    + Integer.toHexString(this.status));
            printLine(out, indent, "First Data Time",
                    getDateAndTimeString(this.firstDataTime));
            printLine(out, indent, "Last Data Time",
                    getDateAndTimeString(this.lastDataTime));
            printLine(out, indent, "Protected Until",
                    getDateAndTimeString(this.protectionTime));
            printLine(out, indent, "Size Of Additional Data",
                    this.sizeOfAdditionalData);

            printLine(out, indent, "Number Of Header Entries", this.nSections);
            for (int i = 0; i < this.nSections; i++) {
                printLine(out, indent, null, "+");
                this.partitionHeaderEntries[i].print(out, indent + 1);
            }
        }
    }

    /**
     * Holds the data header of a PAR file. This stores additional info such as the channel availability, as a 64bit
     * mask per data type. Additional space in the block allows for the DataHeader's additionalData. See
     * {@link PartitionHeader}, {@link DataHeader} and {@link IndexHeader}
     */
    private class DataHeader implements Section {

        int magicNo;
        int nEntries;
        int status;
        int firstDataTime;
        int lastDataTime;
        int dataTypeMask;
        int sizeOfAdditionalData;
        int nDataTypes;
        long[] sequenceMasks;
        byte[] additionalData;

        public DataHeader() {
            magicNo = DATA_MAGIC_NO;
        }

        /**
         * With the 12 data types of an output file this is 32 + 96 = 128 bytes.
         */
        public int getSizeInBytes() {
            int size = 32; // 8 ints
            size += nDataTypes * 8; // sequenceMasks array
            size += sizeOfAdditionalData;

            return size;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.magicNo = f.readInt();
            this.nEntries = f.readInt();
            this.status = f.readInt();
            this.firstDataTime = f.readInt();
            this.lastDataTime = f.readInt();
            this.dataTypeMask = f.readInt();
            this.sizeOfAdditionalData = f.readInt();

            // The count comes from the file and may differ from MAX_DATA_TYPE; getOrElse covers
            // shorter arrays.
            this.nDataTypes = f.readInt();
            checkRemaining(f, this.nDataTypes, 8);
            this.sequenceMasks = new long[this.nDataTypes];
            for (int i = 0; i < this.nDataTypes; i++) {
                this.sequenceMasks[i] = f.readLong();
            }

            if (this.sizeOfAdditionalData > 0) {
                checkRemaining(f, this.sizeOfAdditionalData, 1);
                this.additionalData = new byte[this.sizeOfAdditionalData];
                f.readFully(this.additionalData);
            }
        }

        public void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            f.writeInt(this.magicNo);
            f.writeInt(this.nEntries);
            f.writeInt(this.status);
            f.writeInt(this.firstDataTime);
            f.writeInt(this.lastDataTime);
            f.writeInt(this.dataTypeMask);
            f.writeInt(this.sizeOfAdditionalData);

            f.writeInt(this.nDataTypes);
            for (int i = 0; i < this.nDataTypes; i++) {
                f.writeLong(this.sequenceMasks[i]);
            }

            if (this.sizeOfAdditionalData > 0) {
                f.write(this.additionalData);
            }
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void print(PrintStream out, int indent) {
            printLine(out, indent, "Magic No", "0x"
                    + Integer.toHexString(this.magicNo));
            printLine(out, indent, "Number Of Entries", this.nEntries);
            printLine(out, indent, "Status", "0x"
                    + Integer.toHexString(this.status));
            printLine(out, indent, "First Data Time",
                    getDateAndTimeString(this.firstDataTime));
            printLine(out, indent, "Last Data Time",
                    getDateAndTimeString(this.lastDataTime));
            printLine(out, indent, "Datatype Mask", "0x"
                    + Integer.toHexString(this.dataTypeMask));
            printLine(out, indent, "Number Of Data Types Available",
                    this.nDataTypes);
            printLine(out, indent + 1, "Channel Mask for JPEG Data", "0x"
                    + Long.toHexString(this.sequenceMasks[DATA_JPEG]));
            printLine(out, indent + 1, "Channel Mask for JFIF Data", "0x"
                    + Long.toHexString(this.sequenceMasks[DATA_JFIF]));
            printLine(out, indent + 1, "Channel Mask for MPEG4 I-Frame Data",
                    "0x" + Long.toHexString(this.sequenceMasks[DATA_MPEG4I]));
            printLine(out, indent + 1, "Channel Mask for MPEG4 P-Frame Data",
                    "0x" + Long.toHexString(this.sequenceMasks[DATA_MPEG4P]));
            printLine(out, indent + 1, "Channel Mask for ADPCM Data", "0x"
                    + Long.toHexString(this.sequenceMasks[DATA_AUDIO_ADPCM]));
            printLine(out, indent + 1, "Channel Mask for Raw Audio Data", "0x"
                    + Long.toHexString(this.sequenceMasks[DATA_AUDIO_RAW]));
            printLine(out, indent, "Size Of Additional Data",
                    this.sizeOfAdditionalData);
        }
    }

    /**
     * The IndexHeader stores information on the index entries present, this consists of an array of {@link IndexEntry}
     * objects. See {@link PartitionHeader}, {@link DataHeader} and {@link IndexHeader}
     */
    private final class IndexHeader implements Section {

        int magicNo;
        int nEntries;
        int entrySize;
        int status;
        int type;
        int sizeOfAdditionalData;
        byte[] additionalData;
        IndexEntry[] indexEntries;

        /**
         * Used for reading; readFrom replaces type and entrySize with the values in the file.
         */
        public IndexHeader() {
            this(INDEX_ENTRY_V1_VERSION_NUMBER);
        }

        /**
         * An unknown version is logged and replaced by V1, so type and entrySize always name a
         * version that readFrom accepts.
         */
        public IndexHeader(int indexVersion) {
            magicNo = INDEX_MAGIC_NO;

            switch (indexVersion) {
                case INDEX_ENTRY_V1_VERSION_NUMBER:
                    type = INDEX_ENTRY_V1_VERSION_NUMBER;
                    entrySize = new IndexEntryV1().getSizeInBytes();
                    break;
                case IndexEntryV2.VERSION_NUMBER:
                    type = IndexEntryV2.VERSION_NUMBER;
                    entrySize = new IndexEntryV2().getSizeInBytes();
                    break;
                case IndexEntryV3.VERSION_NUMBER:
                    type = IndexEntryV3.VERSION_NUMBER;
                    entrySize = new IndexEntryV3().getSizeInBytes();
                    break;
                case IndexEntryV4.VERSION_NUMBER:
                    type = IndexEntryV4.VERSION_NUMBER;
                    entrySize = new IndexEntryV4().getSizeInBytes();
                    break;
                case IndexEntryV5.VERSION_NUMBER:
                    type = IndexEntryV5.VERSION_NUMBER;
                    entrySize = new IndexEntryV5().getSizeInBytes();
                    break;
                default:
                    System.err.println("Index version V" + indexVersion
                            + " not recognized, using V1 instead");
                    type = INDEX_ENTRY_V1_VERSION_NUMBER;
                    entrySize = new IndexEntryV1().getSizeInBytes();
                    break;
            }
        }

        public int getSizeInBytes() {
            return 24 + this.sizeOfAdditionalData;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.magicNo = f.readInt();
            this.nEntries = f.readInt();
            this.entrySize = f.readInt();
            this.status = f.readInt();
            this.type = f.readInt();
            this.sizeOfAdditionalData = f.readInt();

            long dataSize = this.sizeOfAdditionalData
                    + this.sizeOfAdditionalData;

            // Any failed check leaves zero entries and no entry array instead of throwing. load()
            // sees nEntries == 0 and rebuilds the index from the data. The last check counts at
            // least one byte per entry against the bytes remaining.
            if ((this.sizeOfAdditionalData < 0)
                    || (dataSize >= Runtime.getRuntime().freeMemory())
                    || (this.nEntries <= 0)
                    || (this.sizeOfAdditionalData + (long) this.nEntries > f.length() - f.getFilePointer())) {
                this.nEntries = 0;
                this.sizeOfAdditionalData = 0;
            } else {
                this.additionalData = new byte[this.sizeOfAdditionalData];
                f.readFully(this.additionalData);

                // Read all index entries
                this.indexEntries = new IndexEntry[this.nEntries];

                for (int i = 0; i < this.nEntries; i++) {

                    if (this.type == INDEX_ENTRY_V1_VERSION_NUMBER) {
                        this.indexEntries[i] = new IndexEntryV1();
                    } else if (this.type == IndexEntryV2.VERSION_NUMBER) {
                        this.indexEntries[i] = new IndexEntryV2();
                    } else if (this.type == IndexEntryV3.VERSION_NUMBER) {
                        this.indexEntries[i] = new IndexEntryV3();
                    } else if (this.type == IndexEntryV4.VERSION_NUMBER) {
                        this.indexEntries[i] = new IndexEntryV4();
                    } else if (this.type == IndexEntryV5.VERSION_NUMBER) {
                        this.indexEntries[i] = new IndexEntryV5();
                    } else {
                        // An unknown entry type throws, and load() rebuilds the index from the
                        // data.
                        throw new IOException("type = " + this.type
                                + ", filename = " + getName());
                    }

                    this.indexEntries[i].readFrom(f);
                }

                boolean unknownIndexEntryFound = false;

                if (!unknownIndexEntryFound) {
                    // Now we need to sort the index. The {@link IndexEntry} class implements the standard comparable interface
                    Arrays.sort(this.indexEntries);
                }
            }
        }

        public void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            f.writeInt(this.magicNo);
            f.writeInt(this.nEntries);
            f.writeInt(this.entrySize);
            f.writeInt(this.status);
            f.writeInt(this.type);
            f.writeInt(this.sizeOfAdditionalData);

            for (int i = 0; i < this.nEntries; i++) {
                this.indexEntries[i].writeTo(f);
            }
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void print(PrintStream out, int indent) {
            printLine(out, indent, "Magic No", "0x"
                    + Integer.toHexString(this.magicNo));
            printLine(out, indent, "Number Of Entries", this.nEntries);
            printLine(out, indent, "Size Of Single Index Entry",
                    this.entrySize);
            printLine(out, indent, "Status", "0x"
                    + Integer.toHexString(this.status));
            printLine(out, indent, "Size Of Additional Data",
                    this.sizeOfAdditionalData);

            for (int i = 0; i < this.nEntries; i++) {
                printLine(out, indent + 1, null, "+");
                this.indexEntries[i].print(out, indent + 1);
            }
        }
    }

    static final class IndexHeaders {
        /**
         * Lets getAlarmRecords map an Option of the index header to its entries; none maps to none
         * and the loop body is skipped.
         */
        public static F<IndexHeader, IndexEntry[]> indexEntries() {
            return new F<IndexHeader, IndexEntry[]>() {
                public IndexEntry[] f(IndexHeader indexHeader) {
                    return indexHeader.indexEntries;
                }
            };
        }
    }

    /**
     * This class provides indexes of entries held in the data section of the PAR file. These mainly return start
     * locations and sizes of the data, used for loading the data. See {@link IndexHeader}
     */
    private abstract class IndexEntry implements Section, Comparable {

        public static final int FLAG_ALARM = 0x01;
        public static final int FLAG_AUDIO = 0x02;
        public static final int FLAG_NEW_TEXT = 0x08;
        public static final int FLAG_MPEG4I = 0x20;
        public static final int FLAG_MPEG4P = 0x40;
        public static final int FLAG_GOV_MPEG4I = 0x2000;
        public static final int FLAG_GOV_MPEG4P = 0x4000;
        public static final int FLAG_LAYOUT = 0x80;

        private static final int BITMASK_MODE = 192;
        private static final int BITMASK_CHANNEL = 63;
        private static final int BITS_IN_CHANNEL_BITMASK = 6;
        private static final int SIZE_IN_BYTES = 16;

        private long _offset;
        private long _size;
        private int _julianSeconds;
        private int _milliSecondCount;
        private int _recordMode;
        private int _channel;
        private int _flags;

        public int getSizeInBytes() {
            return SIZE_IN_BYTES;
        }

        public @NotNull Data getData() {
            // The absolute position is the data section offset plus this entry's offset. Without a
            // data section, realOffset stays 0 and the entry offset is not added.
            long realOffset = 0;

            // find the offset of the primary client
            for (int i = 0; i < PARFile.this.header.nSections; i++) {
                if (PARFile.this.header.partitionHeaderEntries[i].sectionType == DATA_SECTION) {
                    realOffset = PARFile.this.header.partitionHeaderEntries[i].offset
                            + this._offset;
                    break;
                }
            }

            try {
                // Find out if it is a video header or an audio header
                if (isJPEGVideoData()) {
                    VideoHeader videoHeader = new VideoHeader();
                    videoHeader.readFrom(fileLE, realOffset);
                    byte jfif[] = videoHeader.getJPEGData();
                    int width = (videoHeader.getTargetPixels());
                    int height = (videoHeader.getTargetLines());
                    // A header size of zero falls back to the dimensions in the JPEG data. If
                    // those cannot be found either, the zeros are passed on.
                    if (width == 0 || height == 0) {
                        JFIF.ImageDimensions dimensions = JFIF.getDimensions(jfif);
                        if (dimensions != null) {
                            width = dimensions.width;
                            height = dimensions.height;
                        }
                    }
                    return new JPEGVideoData(1, jfif, this._channel,
                            this.getJulianTimeInMillis(), width, height,
                            isNewTextPresent(), videoHeader.getStatus());
                } else if (isAudioData()) {
                    AudioHeader audioHeader = new AudioHeader();
                    audioHeader.readFrom(fileLE, realOffset);

                    return new AudioData(getAudioDataType(audioHeader), audioHeader.audioData, this._channel,
                            this.getJulianTimeInMillis(), getAudioSampleRate(audioHeader));
                } else if (isMPEG4VideoData()) {
                    // Live MPEG4 codes: 2 for an I-frame, 4 for a P-frame.
                    int dataType = isMPEG4IFrame() ? 2
                            : 4;

                    VideoHeader videoHeader = new VideoHeader();
                    videoHeader.readFrom(fileLE, realOffset);
                    MPEG4VideoData mpegData = new MPEG4VideoData(dataType, videoHeader.getMPEG4Data(),
                            this._channel, this.getJulianTimeInMillis(),
                            videoHeader.getTargetPixels(),
                            videoHeader.getTargetLines(), videoHeader.getComment(),
                            isNewTextPresent(), videoHeader.getStatus(), Option.some(videoHeader));

                    mpegData.setPeriodIFrame(this.isFlagSet(FLAG_GOV_MPEG4I)
                            || videoHeader.getVideoFormat() == GenericVideoHeader.VideoFormat.MPEG4_GOV_I_FRAME);

                    return mpegData;
                } else {
                    // Other kinds are rejected here, for instance a layout flag in an entry that
                    // is not V3.
                    throw new IllegalStateException(
                            "Unknown data received, flags = " + this._flags);
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        public final void setOffset(long offset) {
            this._offset = offset;
        }

        public final long getOffset() {
            return this._offset;
        }

        public final void setSize(long size) {
            this._size = size;
        }

        public final long getSize() {
            return this._size;
        }

        public final void setJulianSeconds(int seconds) {
            this._julianSeconds = seconds;
        }

        public final int getJulianSeconds() {
            return this._julianSeconds;
        }

        public final void setMilliSecondCount(long milliSeconds) {
            // Keeps only the part below one second: 1500 gives 500.
            this._milliSecondCount = (int) (milliSeconds % 1000);
        }

        /**
         * The cast to long comes before the multiplication so the seconds cannot overflow int. For
         * example, 1234567890 s and 123 ms give 1234567890123.
         */
        public final long getJulianTimeInMillis() {
            return (((long) this._julianSeconds) * 1000)
                    + this._milliSecondCount;
        }

        public final void setRecordMode(int recordMode) {
            this._recordMode = recordMode;
        }

        public final int getRecordMode() {
            return this._recordMode;
        }

        public final void setChannel(int channel) {
            this._channel = channel;
        }

        public final int getChannel() {
            return this._channel;
        }

        protected final void setFlags(int flags) {
            this._flags = flags;
        }

        protected final int getFlags() {
            return this._flags;
        }

        public final void setFlag(int flag, boolean on) {
            if (on) {
                this._flags |= flag;
            } else {
                this._flags &= ~flag;
            }
        }

        public final boolean isFlagSet(int flag) {
            return (this._flags & flag) != 0;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.readOffsetSizeAndTime(f);

            // The top two bits hold the record mode, the rest the channel
            int modeAndChannel = f.readByte();
            // Mode and channel share one byte: the top two bits hold the record mode and the low
            // six hold the channel minus one. For 0x45 the mode is 1 and the channel is 6, so this
            // layout addresses channels 1 to 64.
            this._recordMode = (modeAndChannel & BITMASK_MODE) >> BITS_IN_CHANNEL_BITMASK;
            this._channel = (modeAndChannel & BITMASK_CHANNEL) + 1;

            this._flags = f.readByte();
        }

        public final void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            this.writeOffsetSizeAndTime(f);
            f.writeByte(this._channel - 1);
            // writeByte keeps only the low eight bits of the flags, so FLAG_GOV_MPEG4I and
            // FLAG_GOV_MPEG4P (0x2000, 0x4000) cannot be stored by this entry version.
            // addVideoData uses IndexEntryV3 for log data, which stores flags as a short.
            f.writeByte(this._flags);
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        /**
         * Accepts a Long as well as another entry because get() passes a millisecond time as the
         * key to Arrays.binarySearch, which compares each array element against that key. Ordering
         * is by time only, so entries of different channels or types with the same time compare as
         * equal.
         */
        public final int compareTo(Object obj) {
            long otherTime;

            if (obj instanceof Long) {
                otherTime = ((Long) obj);
            } else if (obj instanceof IndexEntry) {
                IndexEntry indexEntry = (IndexEntry) obj;
                otherTime = indexEntry.getJulianTimeInMillis();
            } else {
                throw new ClassCastException();
            }

            long thisTime = this.getJulianTimeInMillis();

            return (thisTime < otherTime) ? -1 : (thisTime > otherTime) ? 1 : 0;
        }

        /**
         * Entries are equal when their time in milliseconds, channel and flags match; offset, size
         * and segment are not compared. The add methods use this through outputIndex.contains, so
         * two records for the same channel and millisecond with the same flags count as duplicates
         * even when their data differ.
         */
        public final boolean equals(Object obj) {
            boolean equals = false;

            if (obj instanceof IndexEntry) {
                IndexEntry otherIndexEntry = (IndexEntry) obj;

                equals = this.getJulianTimeInMillis() == otherIndexEntry.getJulianTimeInMillis();
                equals &= this._channel == otherIndexEntry._channel;
                equals &= this._flags == otherIndexEntry._flags;
            }

            return equals;
        }

        public final int hashCode() {
            // Combines the same attributes as equals
            return (int) this.getJulianTimeInMillis() * 18371
                    + this._channel * 1373 + this._flags;
        }

        public void print(PrintStream out, int indent) {
            this.printOffsetSizeTimeAndChannel(out, indent);
            this.printFlags(out, indent);
        }

        // Determines if the entry points to video data
        public final boolean isVideoData() {
            return isJPEGVideoData() || isMPEG4VideoData();
        }

        public boolean isJPEGVideoData() {
            // JPEG entries have no flags other than alarm and new text; IndexEntryV5 extends this check
            return (this._flags & ~IndexEntry.FLAG_ALARM & ~IndexEntry.FLAG_NEW_TEXT) == 0;
        }

        public final boolean isMPEG4IFrame() {
            return isFlagSet(FLAG_MPEG4I) || isFlagSet(FLAG_GOV_MPEG4I);
        }

        public final boolean isMPEG4PFrame() {
            return isFlagSet(FLAG_MPEG4P) || isFlagSet(FLAG_GOV_MPEG4P);
        }

        public final boolean isMPEG4VideoData() {
            return isMPEG4IFrame() || isMPEG4PFrame();
        }

        public final boolean isAudioData() {
            return isFlagSet(FLAG_AUDIO);
        }

        public final boolean isNewTextPresent() {
            return isFlagSet(FLAG_NEW_TEXT);
        }

        public final boolean isAlarmData() {
            return isFlagSet(FLAG_ALARM);
        }

        public final boolean isLayoutData() {
            return isFlagSet(FLAG_LAYOUT);
        }

        protected final void readOffsetSizeAndTime(LERandomAccessFile f) throws IOException {
            // Offset and size are unsigned 32-bit fields read into longs. writeOffsetSizeAndTime
            // keeps their low 32 bits, so values up to 4294967295 round-trip.
            this._offset = f.readUnsignedInt();
            this._size = f.readUnsignedInt();
            this._julianSeconds = f.readInt();
            this.setMilliSecondCount(f.readShort());
        }

        protected final void writeOffsetSizeAndTime(LERandomAccessFile f) throws IOException {
            f.writeInt((int) this._offset);
            f.writeInt((int) this._size);
            f.writeInt(this._julianSeconds);
            f.writeShort(this._milliSecondCount);
        }

        protected final void printOffsetSizeTimeAndChannel(PrintStream out, int indent) {
            printLine(out, indent, "Offset In Data Section", this._offset);
            printLine(out, indent, "Size", this._size);
            printLine(out, indent, "Timestamp",
                    getDateAndTimeString(this._julianSeconds));
            printLine(out, indent, "Milliseconds", this._milliSecondCount);
            printLine(out, indent, "Channel", this._channel);
        }

        protected final void printFlags(PrintStream out, int indent) {
            printLine(out, indent, "Flags", "0x"
                    + Integer.toHexString(this._flags));
        }

        // Workout what data type to use: raw modes give 2048, all others 1024 (ADPCM)
        protected final int getAudioDataType(AudioHeader audioHeader) {
            final int result;

            switch (audioHeader.mode) {
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 11:
                case 105:
                    result = DATATYPE_AUDIO_PCM;
                    break;
                default:
                    result = DATATYPE_AUDIO_ADPCM;
                    break;
            }

            return result;
        }

        // Workout sample rate
        protected final int getAudioSampleRate(AudioHeader audioHeader) {
            final int result;
            // This is the inverse of the table in addAudioData. Raw 44100 is stored as mode 11 and
            // reads back as 44100 with type 2048. Rates without a table entry are stored as 5 or
            // 100 and read back as 8000.
            switch (audioHeader.mode) {
                case 11:
                case 97:
                    result = 44100;
                    break;
                case 105:
                case 98:
                    result = 48000;
                    break;
                case 104:
                case 96:
                    result = 32000;
                    break;
                case 103:
                case 17:
                    result = 22050;
                    break;
                case 102:
                case 6:
                    result = 16000;
                    break;
                case 101:
                case 16:
                    result = 11025;
                    break;
                default:
                    result = 8000;
                    break;
            }


            return result;
        }
    }

    /**
     * IndexEntry Version 1 {@link IndexEntry}
     */
    private final class IndexEntryV1 extends IndexEntry {
    }

    /**
     * IndexEntry Version 2 {@link IndexEntry}
     */
    private class IndexEntryV2 extends IndexEntry {

        public static final int VERSION_NUMBER = 2;

        private static final int ADDITIONAL_SIZE_IN_BYTES = 68;

        protected static final int ACTIVITY_DATA_SIZE = 16;

        /**
         * Returns the size in bytes of a version 2 index entry, 68 more than version 1.
         */
        public int getSizeInBytes() {
            return super.getSizeInBytes() + ADDITIONAL_SIZE_IN_BYTES;
        }

        /**
         * Reads the V1 fields, then skips 36 bytes of activity and text fields without keeping
         * them.
         */
        public void readFrom(LERandomAccessFile f) throws IOException {
            super.readFrom(f);
            f.readShort(); // _activity[0]
            for (int i = 0; i < ACTIVITY_DATA_SIZE; i++)
                f.readShort(); // _activity[i]
            f.readShort(); // _displayedText
        }

    }

    /**
     * IndexEntry Version 3 {@link IndexEntry}
     */
    private final class IndexEntryV3 extends IndexEntry {

        public static final int VERSION_NUMBER = 3;

        /**
         * 20 bytes: offset, size and seconds as ints, then milliseconds, channel, segment and
         * flags as shorts.
         */
        private static final int SIZE_IN_BYTES = 20;

        private int _segment;

        private IndexEntryV3() {
        }

        // Returns the data unchanged
        private byte[] appendVideoLogTimeStamp(byte[] b) {
            return b;
        }

        @NotNull
        public final Data getData() {
            // Layout and video are read here; audio entries go to IndexEntry.getData.
            if (isLayoutData() || this.isVideoData()) {
                long realOffset = 0;

                // find the offset of the primary client
                for (int i = 0; i < PARFile.this.header.nSections; i++) {
                    if (PARFile.this.header.partitionHeaderEntries[i].sectionType == DATA_SECTION) {
                        realOffset = PARFile.this.header.partitionHeaderEntries[i].offset
                                + this.getOffset();
                        break;
                    }
                }

                try {
                    if (isLayoutData()) {

                        LayoutHeader layoutHeader = new LayoutHeader();
                        layoutHeader.readFrom(fileLE, realOffset);
                        return new LayoutData(layoutHeader.layoutData,
                                this.getChannel(), this.getJulianTimeInMillis());
                    }

                    VideoHeader videoHeader = new VideoHeader();
                    videoHeader.readFrom(fileLE, realOffset);

                    byte[] vh;

                    if (this.isJPEGVideoData()) {

                        byte[] comments = videoHeader.getComment();
                        // we can't find out if we have the timestamp tag in the
                        // comments so we just append it
                        String s = new String(comments);
                        // The entry's record time is appended as a new line after trimming. The
                        // comment is then replaced, so the JPEG data returned below carries it.
                        s = s.trim() + "\n"
                                + VIDEO_LOG_REC_TIME + this.getJulianTimeInMillis() + "\n";

                        // Replace the video log data after appending time stamp
                        videoHeader.setCommentData(s);

                        vh = videoHeader.getJPEGData();
                        vh = appendVideoLogTimeStamp(vh);
                        return new JPEGVideoLogData(vh, this.getChannel(), this._segment,
                                this.getJulianTimeInMillis(),
                                videoHeader.getTargetPixels(),
                                videoHeader.getTargetLines(),
                                videoHeader.getStatus());
                    } else {
                        int dataType = isMPEG4IFrame() ? 16
                                : 32;

                        vh = videoHeader.getComment();
                        return new MPEG4VideoLogData(dataType, videoHeader.getMPEG4Data(),
                                this.getChannel(), this._segment, this.getJulianTimeInMillis(),
                                videoHeader.getTargetPixels(),
                                videoHeader.getTargetLines(), vh, videoHeader.getStatus());
                    }
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
            return super.getData();
        }

        public int getSizeInBytes() {
            return SIZE_IN_BYTES;
        }

        public void setSegment(int segment) {
            this._segment = segment;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.readOffsetSizeAndTime(f);
            this.setChannel(f.readShort() + 1);
            this._segment = f.readShort() + 1;
            this.setFlags(f.readShort());
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            this.writeOffsetSizeAndTime(f);
            // Channel and segment are stored 0-based as shorts, so channel 1 and segment 1 are
            // written as 0; readFrom adds the 1 back.
            f.writeShort(this.getChannel() - 1);
            f.writeShort(this._segment - 1);
            f.writeShort(this.getFlags());
        }

        public void print(PrintStream out, int indent) {
            this.printOffsetSizeTimeAndChannel(out, indent);
            printLine(out, indent, "Segment", this._segment);
            this.printFlags(out, indent);
        }
    }

    /**
     * IndexEntry Version 4 {@link IndexEntry}
     */
    private class IndexEntryV4 extends IndexEntryV2 {

        public static final int VERSION_NUMBER = 4;

        private static final int ADDITIONAL_SIZE_IN_BYTES = 4;

        public int getSizeInBytes() {
            return super.getSizeInBytes() + ADDITIONAL_SIZE_IN_BYTES;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            super.readFrom(f);
            f.readInt(); // _availableDataTypes
        }

    }

    /**
     * Version 5 entry: the flags word also holds the record mode and the pre-trigger mode, which
     * are decoded on read.
     */
    private final class IndexEntryV5 extends IndexEntryV4 {

        public static final int VERSION_NUMBER = 5;

        private static final int BITMASK_REC_MODE = 1792;
        private static final int BIT_OFFSET_REC_MODE = 8;
        private static final int BITMASK_PRETRIG_MODE = 6144;
        private static final int BIT_OFFSET_PRETRIG_MODE = 11;

        private static final int ADDITIONAL_SIZE_IN_BYTES = 4;

        private int preTriggerMode;

        public int getSizeInBytes() {
            return super.getSizeInBytes() + ADDITIONAL_SIZE_IN_BYTES;
        }

        public int getPreTriggerMode() {
            return this.preTriggerMode;
        }

        public boolean isJPEGVideoData() {
            // The first test ignores the record-mode bits, so a JPEG entry with any record mode
            // still counts as JPEG. 0x0100 lies within the record-mode bits, and 0x0800 and 0x1000
            // within the pre-trigger bits.
            boolean retBool;

            // check the generic types
            retBool = (this.getFlags() & ~IndexEntry.FLAG_ALARM & ~IndexEntry.FLAG_NEW_TEXT & ~BITMASK_REC_MODE) == 0;

            // otherwise accept entries with flag 0x0100 and either 0x0800 or 0x1000 set that are not MPEG4 frames
            if (!retBool) {
                retBool = this.isFlagSet(0x0100)
                        && (this.isFlagSet(0x0800) || this.isFlagSet(0x1000))
                        && !isFlagSet(FLAG_MPEG4I) && !isFlagSet(FLAG_MPEG4P);
            }

            return retBool;
        }

        /**
         * Version 5 has its own field order: channel and flags are full ints and the milliseconds
         * come after the skipped fields, so readOffsetSizeAndTime is not used. This reads 64
         * bytes.
         */
        public void readFrom(LERandomAccessFile f) throws IOException {
            this.setOffset(f.readUnsignedInt());
            this.setSize(f.readUnsignedInt());
            this.setJulianSeconds(f.readInt());
            this.setChannel(f.readInt() + 1);
            this.setFlags(f.readInt());
            // The record mode is bits 8 to 10 of the flags and the pre-trigger mode is bits 11 and
            // 12. Flags 0x0A00 give record mode 2 and pre-trigger mode 1.
            this.setRecordMode((this.getFlags() & BITMASK_REC_MODE) >> BIT_OFFSET_REC_MODE);
            this.preTriggerMode = (this.getFlags() & BITMASK_PRETRIG_MODE) >> BIT_OFFSET_PRETRIG_MODE;
            // Skip the activity data, displayed text and available data types; the milliseconds follow
            f.readShort(); // _activity
            for (int i = 0; i < 16; i++) {
                f.readShort(); // _activity[i+1]
            }
            f.readShort(); // _displayedText
            f.readInt(); // _availableDataTypes
            this.setMilliSecondCount(f.readShort());
            f.readShort(); // padding

        }
    }

    /**
     * Stores generic video header
     */
    private final class VideoHeader extends GenericVideoHeader implements Section {

        private static final int MAGIC_NO_V1 = 0xDECADE10;
        private static final int MAGIC_NO_V2 = 0xDECADE11;

        // Facilitates construction with no data extraction for output methods
        public VideoHeader() {
            super(Option.none());
        }

        // Copies all fields of the given video header
        public VideoHeader(GenericVideoHeader gvh) {
            // Copies every field so the header writes out as given; only the host data goes to the
            // superclass.
            super(gvh.getHostData());
            this.version = gvh.version;
            this.mode = gvh.mode;
            this.camera = gvh.camera;
            this.sizeOfCommentData = gvh.sizeOfCommentData;
            this.sizeOfImageData = gvh.sizeOfImageData;
            this.QFactor = gvh.QFactor;
            this.setSeconds(gvh.seconds);
            this.msecs = gvh.msecs;
            this.res = gvh.res;
            this.title = gvh.title;
            this.alarmText = gvh.alarmText;
            this.locale = gvh.locale;
            this.UTCOffset = gvh.UTCOffset;
            this.commentData = gvh.commentData;
            this.imageData = gvh.imageData;
            this.videoFormat = gvh.videoFormat;
            this.alarmMaskHi = gvh.alarmMaskHi;
            this.status = gvh.status;
            this.sourcePixels = gvh.sourcePixels;
            this.sourceLines = gvh.sourceLines;
            this.pixelOffset = gvh.pixelOffset;
            this.lineOffset = gvh.lineOffset;
            this.alarmMaskLo = gvh.alarmMaskLo;
            this.maxSize = gvh.maxSize;
            this.targetSize = gvh.targetSize;
            this.targetPixels = gvh.targetPixels;
            this.targetLines = gvh.targetLines;
        }

        public int getSizeInBytes() {
            // 168 bytes of fixed fields plus comment and image data. Index entry sizes and
            // sizeOfOutputData are taken from this value.
            return 168 + this.sizeOfCommentData + this.sizeOfImageData;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.version = f.readInt();
            this.mode = f.readInt();
            this.camera = f.readInt();
            this.setVideoFormat(f.readInt());
            this.sizeOfCommentData = f.readInt();
            this.sizeOfImageData = f.readInt();
            this.setMaxSize(f.readInt());
            this.setTargetSize(f.readInt());
            this.QFactor = f.readInt();
            this.setAlarmMaskHi(f.readInt());
            this.setStatus(f.readInt());
            this.seconds = f.readInt();
            this.msecs = f.readUnsignedInt();
            f.readFully(this.res);
            f.readFully(this.title);
            f.readFully(this.alarmText);
            this.setSourcePixels(f.readShort());
            this.setSourceLines(f.readShort());
            this.setTargetPixels(f.readShort());
            this.setTargetLines(f.readShort());
            this.setPixelOffset(f.readShort());
            this.setLineOffset(f.readShort());
            f.readFully(this.locale);
            this.UTCOffset = f.readInt();
            this.setAlarmMaskLo(f.readInt());

            if (this.sizeOfCommentData > 0) {
                checkRemaining(f, this.sizeOfCommentData, 1);
                this.commentData = new byte[this.sizeOfCommentData];
                f.readFully(this.commentData);
            } else {
                this.commentData = new byte[0];
            }

            // Image sizes of 10000000 bytes or more, or zero and below, give an empty image and
            // the image bytes are not consumed. A short file while reading the image is logged,
            // and the partly filled array is kept.
            if ((this.sizeOfImageData > 0) && (this.sizeOfImageData < 10000000)) {
                this.imageData = new byte[this.sizeOfImageData];

                try {
                    f.readFully(this.imageData);
                } catch (EOFException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    String fileName = "unknown";
                    if (fileLE != null) {
                        fileName = f.getAbsolutePath();
                    }
                    System.err.println("Caught IOException for file '"
                            + fileName + "'");
                    ex.printStackTrace();
                }
            } else {
                this.imageData = new byte[0];
            }
        }

        public void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            f.writeInt(this.version);
            f.writeInt(this.mode);
            f.writeInt(this.camera);
            // The format is stored as its enum ordinal, so reordering VideoFormat changes what
            // existing files read back as.
            f.writeInt(this.getVideoFormat().ordinal());
            f.writeInt(this.sizeOfCommentData);
            f.writeInt(this.sizeOfImageData);
            f.writeInt(this.getMaxSize());
            f.writeInt(this.getTargetSize());
            f.writeInt(this.QFactor);
            f.writeInt(this.getAlarmMaskHi());
            f.writeInt(this.getStatus());
            f.writeInt(this.seconds);
            f.writeInt((int) this.msecs);
            f.write(this.res);
            f.write(this.title);
            f.write(this.alarmText);
            f.writeShort(this.getSourcePixels());
            f.writeShort(this.getSourceLines());
            f.writeShort(this.getTargetPixels());
            f.writeShort(this.getTargetLines());
            f.writeShort(this.getPixelOffset());
            f.writeShort(this.getLineOffset());
            f.write(this.locale);
            f.writeInt(this.UTCOffset);
            f.writeInt(this.getAlarmMaskLo());

            if (this.sizeOfCommentData > 0)
                f.write(this.commentData);

            if (this.sizeOfImageData > 0)
                f.write(this.imageData);
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void print(PrintStream out, int indent) {
            printLine(out, indent, "Version", "0x"
                    + Integer.toHexString(this.version));
            printLine(out, indent, "Mode", "0x"
                    + Integer.toHexString(this.mode));
            printLine(out, indent, "Camera", this.camera);
            printLine(out, indent, "VideoFormat", "0x"
                    + Integer.toHexString(this.getVideoFormat().ordinal()));
            printLine(out, indent, "Size Of Comment Data", this.sizeOfCommentData);
            printLine(out, indent, "Size Of Image Data", this.sizeOfImageData);
            printLine(out, indent, "Maximum Image Size", this.getMaxSize());
            printLine(out, indent, "Target Image Size", this.getTargetSize());
            printLine(out, indent, "Q Factor", this.QFactor);
            printLine(out, indent, "Alarm Mask (high bits)", this.getAlarmMaskHi());
            printLine(out, indent, "Status", "0x"
                    + Integer.toHexString(this.getStatus()));
            printLine(out, indent, "Image Timestamp",
                    getDateAndTimeString(this.seconds));
            printLine(out, indent, "Milliseconds", this.msecs);
            printLine(out, indent, "Resolution", new String(this.res));
            printLine(out, indent, "Camera Title", new String(this.title));
            printLine(out, indent, "Alarm Text", new String(this.alarmText));
            printLine(out, indent, "Source Pixels", this.getSourcePixels());
            printLine(out, indent, "Source Lines", this.getSourceLines());
            printLine(out, indent, "Target Pixels", this.getTargetPixels());
            printLine(out, indent, "Target Lines", this.getTargetLines());
            printLine(out, indent, "Pixel Offset", this.getPixelOffset());
            printLine(out, indent, "Line Offset", this.getLineOffset());
            printLine(out, indent, "Locale", new String(this.locale));
            printLine(out, indent, "UTC Offset", this.UTCOffset);
            printLine(out, indent, "Alarm Mask (low bits)", this.getAlarmMaskLo());

            if (this.sizeOfCommentData > 0) {
                printLine(out, indent, "Comment Data", new String(this.commentData));
            }
        }
    }

    /**
     * Stores generic audio header
     */
    private final class AudioHeader extends GenericAudioHeader implements Section {

        private static final int MAGIC_NO = 0xABCDEF;

        public int getSizeInBytes() {
            return 56 + this.sizeOfAudioData;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.version = f.readInt();
            this.mode = f.readInt();
            this.channel = f.readInt();
            this.sizeOfAdditionalData = f.readInt();
            this.sizeOfAudioData = f.readInt();
            this.seconds = f.readInt();
            this.msecs = f.readInt();

            if (this.sizeOfAdditionalData > 0) {
                checkRemaining(f, this.sizeOfAdditionalData, 1);
                this.additionalData = new byte[this.sizeOfAdditionalData];
                f.readFully(this.additionalData);
            }

            if (this.sizeOfAudioData > 0) {
                checkRemaining(f, this.sizeOfAudioData, 1);
                this.audioData = new byte[this.sizeOfAudioData];
                f.readFully(this.audioData);
            }
        }

        public void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            f.writeInt(this.version);
            f.writeInt(this.mode);
            f.writeInt(this.channel);
            f.writeInt(this.sizeOfAdditionalData);
            f.writeInt(this.sizeOfAudioData);
            f.writeInt(this.seconds);
            f.writeInt(this.msecs);

            if (this.sizeOfAdditionalData > 0) {
                f.write(this.additionalData);
            }

            if (this.sizeOfAudioData > 0) {
                f.write(this.audioData);
            }
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void print(PrintStream out, int indent) {
            printLine(out, indent, "Version", "0x"
                    + Integer.toHexString(this.version));
            printLine(out, indent, "Mode", "0x"
                    + Integer.toHexString(this.mode));
            printLine(out, indent, "Channel", this.channel);
            printLine(out, indent, "Offset To Data", this.sizeOfAdditionalData);
            printLine(out, indent, "Size Of Data", this.sizeOfAudioData);
            printLine(out, indent, "Audio Timestamp",
                    getDateAndTimeString(this.seconds));
            printLine(out, indent, "Milliseconds", this.msecs);
        }
    }

    private final class LayoutHeader implements Section {

        private static final int SIZE_IN_BYTES = 20;

        private int version = 0x98BADCFE;
        private int channel = 0;
        private int sizeOfLayoutData = 0;
        private int julianSeconds = 0;
        private int milliSecondCount = 0;
        private byte layoutData[];

        public LayoutHeader() {
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public int getChannel() {
            return this.channel;
        }

        public void setSizeOfLayoutData(int size) {
            this.sizeOfLayoutData = size;
        }

        public void setJulianSeconds(int seconds) {
            this.julianSeconds = seconds;
        }

        public int getJulianSeconds() {
            return this.julianSeconds;
        }

        public void setMilliSecondCount(int milliSeconds) {
            this.milliSecondCount = milliSeconds;
        }

        public int getMilliSecondCount() {
            return this.milliSecondCount;
        }

        public void setLayoutData(byte layoutData[]) {
            this.layoutData = layoutData;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.version = f.readInt();
            this.channel = f.readInt();
            this.sizeOfLayoutData = f.readInt();
            this.julianSeconds = f.readInt();
            // Only the part below one second is kept.
            this.milliSecondCount = f.readInt() % 1000;
            // Sizes outside 0 to 1000 dump a stack trace and leave layoutData unread and
            // unchanged, which is null for a new header. A size of 0 also reads nothing.
            if (this.sizeOfLayoutData < 0 || this.sizeOfLayoutData > 1000) {
                Thread.dumpStack();
            } else if (this.sizeOfLayoutData > 0) {
                this.layoutData = new byte[this.sizeOfLayoutData];
                f.readFully(this.layoutData);
            }
        }

        public void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            f.writeInt(this.version);
            f.writeInt(this.channel);
            f.writeInt(this.sizeOfLayoutData);
            f.writeInt(this.julianSeconds);
            f.writeInt(this.milliSecondCount);
            f.write(this.layoutData);
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void print(PrintStream out, int indent) {

            printLine(out, indent, "Version", "0x"
                    + Integer.toHexString(this.version));
            printLine(out, indent, "Channel", this.channel);
            printLine(out, indent, "Size Of Layout Data",
                    this.sizeOfLayoutData);
            printLine(out, indent, "Timestamp of Layout Data",
                    getDateAndTimeString(this.julianSeconds));
            printLine(out, indent, "Milliseconds", this.milliSecondCount);
        }

        public int getSizeInBytes() {
            // Five ints plus the data; 100 bytes of layout data give 120.
            return (SIZE_IN_BYTES + this.sizeOfLayoutData);
        }
    }

    /**
     * Closes the file whatever the load count. For output files closeOutputFile has already closed
     * it.
     */
    public void close() throws IOException {
        if (this.fileLE != null) {
            this.fileLE.close();
        }
    }

    /**
     * This interface provides the generic section reader and writer functionality. PAR file traversal is done by
     * following the sections listed in the partition header.
     */
    private interface Section {

        void readFrom(LERandomAccessFile f) throws IOException;

        void readFrom(LERandomAccessFile f, long offset) throws IOException;

        void writeTo(LERandomAccessFile f) throws IOException;

        void writeTo(LERandomAccessFile f, long offset) throws IOException;

        void print(PrintStream out, int indent);

        int getSizeInBytes();
    }

    /**
     * A partition header entry: 12 bytes of section type, offset from file start and size. Reading
     * it also reads the section it points to.
     */
    private final class PartitionHeaderEntry implements Section {

        int sectionType;
        long offset;
        long size;
        Section section;

        public PartitionHeaderEntry() {
        }

        public int getSizeInBytes() {
            return 12;
        }

        public void readFrom(LERandomAccessFile f) throws IOException {
            this.sectionType = f.readInt();
            this.offset = f.readUnsignedInt();
            this.size = f.readUnsignedInt();

            // Reading the section, or rebuilding the index, moves the file pointer away from the
            // partition header.
            long originalPos = f.getFilePointer();

            switch (this.sectionType) {
                case DATA_SECTION:
                    this.section = new DataHeader();
                    this.section.readFrom(f, this.offset);
                    break;
                case INDEX_SECTION:
                    this.section = new IndexHeader();
                    // An index offset of 0 or past the end of the file cannot hold an index. The
                    // index is then rebuilt from the data records while the partition header is
                    // still being read.
                    if (this.offset > 0 && this.offset < f.length()) {
                        this.section.readFrom(f, this.offset);
                    } else {
                        rebuildIndexFromVideoData();
                    }
                    break;
                // Text sections and unknown types get no section object, so their section stays
                // null.
                case TEXT_SECTION:
                    break;
            }

            // reset the file pointer so the next partition header entry can be read
            f.seek(originalPos);
        }

        public void readFrom(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.readFrom(f);
        }

        public void writeTo(LERandomAccessFile f) throws IOException {
            f.writeInt(this.sectionType);
            // Offset and size are unsigned 32-bit values on disk; the casts keep the low 32 bits.
            f.writeInt((int) this.offset);
            f.writeInt((int) this.size);
        }

        public void writeTo(LERandomAccessFile f, long offset) throws IOException {
            f.seek(offset);
            this.writeTo(f);
        }

        public void print(PrintStream out, int indent) {
            switch (this.sectionType) {
                case DATA_SECTION:
                    printLine(out, indent, "Section Type", "Data");
                    break;
                case INDEX_SECTION:
                    printLine(out, indent, "Section Type", "Index");
                    break;
                case TEXT_SECTION:
                    printLine(out, indent, "Section Type", "Text");
                    break;
                default:
                    printLine(out, indent, "Section Type", "Unknown");
                    break;
            }

            printLine(out, indent, "Offset", this.offset);
            printLine(out, indent, "Size", this.size);

            if (this.section != null) {
                this.section.print(out, indent + 1);
            }
        }
    }
}
