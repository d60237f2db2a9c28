package uk.org.minerio.io.file;

import fj.data.Option;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uk.org.minerio.i18n.Common;

/**
 * Index over partition files. Each entry covers firstDataTime..lastDataTime of one file. Entries
 * are appended in import order, and sort() must run before get() or getFilesCoveringTimePeriod(),
 * because both binary search the list.
 */
public final class MasterIndexFile
{
    private final Option<LinkedBlockingDeque<String>> replayServerMessageQueue;

    /**
     * Cursor into the index: an entry position plus a record within that entry's partition file.
     * It holds a load on the file it points at, and that load is released by the next move or by
     * finalize.
     */
    public final class Record implements Cloneable
    {
        private static final String ERROR_IO_EXCEPTION_WHILST_CLONING = "IOException thrown whilst cloning index record";
        private int majorIndexPos;
        private MasterIndexEntry majorIndex;
        private uk.org.minerio.io.file.Record minorIndex;
        private PartitionFile lookAheadFile;

        /**
         * The copy loads its entry through setMajorIndexPos, so it holds its own load. The minor
         * record is shared, not copied. An IOException gives null.
         */
        @Override
        public Object clone()
        {
            Record retObject = new MasterIndexFile.Record();
            try
            {
                retObject.setMajorIndexPos(majorIndexPos);
                retObject.minorIndex = minorIndex;
            }
            catch (IOException ex)
            {
                log.error(ERROR_IO_EXCEPTION_WHILST_CLONING, ex);
                retObject = null;
            }
            return retObject;
        }

        /**
         * A first assignment loads the entry's file. Later moves unload the previously held file
         * before switching. The following entry's file is also loaded, so a forward step finds it
         * ready.
         */
        private void setMajorIndexPos(int majorIndexPos) throws IOException
        {
            this.majorIndexPos = majorIndexPos;
            if (majorIndex != null)
            {
                PartitionFile oldFile = majorIndex.file;
                oldFile.unload();
                majorIndex = masterIndex.get(majorIndexPos);
                majorIndex.file.load();
            }
            else
            {
                majorIndex = masterIndex.get(majorIndexPos);
                // masterIndex.get never yields null for a valid position, but an out-of-range
                // position throws instead.
                if (majorIndex != null)majorIndex.file.load();
            }
            PartitionFile oldLookAhead = lookAheadFile;
            lookAheadFile = null;
            if (majorIndexPos + 1 < masterIndex.size())
            {
                MasterIndexEntry next = masterIndex.get(majorIndexPos + 1);
                if (next != null)
                {
                    PartitionFile nextFile = next.file;
                    nextFile.load();
                    lookAheadFile = nextFile;
                }
            }
            if (oldLookAhead != null) oldLookAhead.unload();
        }

        private void setMinorIndex(uk.org.minerio.io.file.Record minorIndex)
        {
            this.minorIndex = minorIndex;
        }

        public long getTimestamp()
        {
            return minorIndex.getTimestamp();
        }

        public int getDataType()
        {
            return minorIndex.getDataType();
        }

        public int getChannel()
        {
            return minorIndex.getChannel();
        }

        public int getRecordMode()
        {
            return minorIndex.getRecordMode();
        }

        public int getPreTriggerMode()
        {
            return minorIndex.getPreTriggerMode();
        }

        public String getAbsolutePath()
        {
            return majorIndex.file.getAbsolutePath();
        }

        /**
         * Releases the loads held on the current and following files when the cursor is collected.
         */
        @Override
        protected void finalize() throws Throwable
        {
            super.finalize();
            if (majorIndex != null)
            {
                majorIndex.file.unload();
            }
            if (lookAheadFile != null)
            {
                lookAheadFile.unload();
            }
        }
    }
    private final List<MasterIndexEntry> masterIndex;
    private static final Logger log = Logger.getLogger(MasterIndexFile.class);
    private long videoBitmask;
    private long audioBitmask;
    public PartitionFile first;

    /**
     * Forces INFO, so the debug logging in the search methods stays silent unless the level is
     * changed later.
     */
    static
    {
        log.setLevel(Level.INFO);
    }

    public MasterIndexFile(Option<LinkedBlockingDeque<String>> replayServerMessageQueue)
    {
        masterIndex = new ArrayList<MasterIndexEntry>();

        this.replayServerMessageQueue = replayServerMessageQueue;
    }

    /**
     * Imports the index from videoPartitionFile and returns true if it loaded ok
     * Once imported the partition file will be unloaded
     *
     * @param f the video partition file to import
     * @return true if the index loaded ok
     */
    public boolean importVideoPartition(PartitionFile f)
    {
        MasterIndexEntry miEntry = new MasterIndexEntry(f, true);
        boolean isIndexOK = miEntry.isIndexOk();
        if (isIndexOK)
        {
            addIndexEntry(miEntry, f.getVideoBitmask(), f.getAudioBitmask());
        }
        return isIndexOK;
    }

    /**
     * With isUnload false, the file stays loaded and is stored in first.
     */
    public boolean importVideoPartition(PartitionFile f, boolean isUnload)
    {
        MasterIndexEntry miEntry = new MasterIndexEntry(f, isUnload);
        boolean isIndexOK = miEntry.isIndexOk();
        if (isIndexOK)
        {
            addIndexEntry(miEntry, f.getVideoBitmask(), f.getAudioBitmask());
        }
        return isIndexOK;
    }

    /**
     * Convenience method to allow partition stats to be passed in. Must ensure
     * that first and last data times are valid for this to work correctly. Partition file will
     * NOT be loaded
     */
    public void importVideoPartition(PartitionFile f, long firstDataTime, long lastDataTime, long videoBitmask, long audioBitmask)
    {
        // An entry built this way is never flagged ok and is added without loading the file. The
        // given times are trusted as they stand.
        addIndexEntry(new MasterIndexEntry(f, firstDataTime, lastDataTime), videoBitmask, audioBitmask);
    }

    /**
     * Sorts the index so it can be searched
     *
     */
    public void sort()
    {
        // Entries whose ranges overlap compare as equal. Collections.sort is stable, so those
        // entries keep their import order.
        java.util.Collections.sort(masterIndex);
    }

    /**
     * Returns 0 for an empty index. Otherwise this is only the earliest time once sort() has run.
     */
    public long getFirstDataTime()
    {
        if (!masterIndex.isEmpty())
        {
            MasterIndexEntry entry = masterIndex.get(0);
            return entry.firstDataTime;
        }
        else return 0;
    }

    public long getLastDataTime()
    {
        if (!masterIndex.isEmpty())
        {
            MasterIndexEntry entry = masterIndex.get(masterIndex.size() - 1);
            return entry.lastDataTime;
        }
        else return 0;
    }

    public int getFirstUTCOffset()
    {
        if (!masterIndex.isEmpty())
        {
            MasterIndexEntry entry = masterIndex.get(0);
            return entry.file.getFirstUTCOffset();
        }
        else return 0;
    }

    public int getLastUTCOffset()
    {
        if (!masterIndex.isEmpty())
        {
            MasterIndexEntry entry = masterIndex.get(masterIndex.size() - 1);
            return entry.file.getLastUTCOffset();
        }
        else return 0;
    }

    /**
     * Returns the highest set bit plus one, not the number of set bits. For example, mask 0b1010
     * (bits 1 and 3) gives 4.
     */
    public int getNumberOfSystemCameras()
    {
        int highestCamera = 0;
        for (int i = 63; i >= 0; i--)
        {
            if (((videoBitmask) & (0x00000001L << i)) != 0x00000000)
            {
                highestCamera = i + 1;
                break;
            }
        }
        return highestCamera;
    }

    /**
     * Same rule as the camera count: the highest set audio bit plus one.
     */
    public int getNumberOfAudioChannels()
    {
        int numberOfAudioChannels = 0;
        for (int i = 63; i >= 0; i--)
        {
            if (((audioBitmask) & (0x00000001L << i)) != 0x00000000)
            {
                numberOfAudioChannels = i + 1;
                break;
            }
        }
        return numberOfAudioChannels;
    }

    /**
     * Titles are 1-based ("Camera 1" for bit 0). The default is used when no record is found,
     * there is no comment, or the channel name is blank. getFirst searches only the first entry,
     * so a camera absent from that file gets the default.
     */
    public String[] getCameraTitles()
    {
        int numberOfCameras = getNumberOfSystemCameras();
        String[] cameraTitles = new String[numberOfCameras];
        for (int c = 0; c < numberOfCameras; c++)
        {
            // Assumes data type 7 records are VideoData. The cast at 339 throws otherwise.
            Record record = getFirst(7, 0x00000001L << c);
            if (record != null)
            {
                VideoData data = (VideoData) MasterIndexFile.this.getData(record);
                if (data.getComment().isNone())
                {
                    cameraTitles[c] = "Camera " + (c + 1);
                }
                else
                {
                    String channelName = data.getComment().some().getChannelName();
                    if (channelName.trim().isEmpty()) cameraTitles[c] = "Camera " + (c + 1);
                    else cameraTitles[c] = channelName;
                }
            }
            else
            {
                cameraTitles[c] = "Camera " + (c + 1);
            }

        }
        return cameraTitles;
    }

    public long getAudioBitmask()
    {
        return audioBitmask;
    }

    public long getVideoBitmask()
    {
        return videoBitmask;
    }

    /**
     * Searches index for first record.  Null if not found.
     *
     * @param channelMask  channel mask to search
     * @return Record
     */
    @Nullable
    public Record getFirst(int dataType, long channelMask)
    {
        // Only the first entry's file is searched. A match that exists only in later files gives
        // null here.
        Record record = new Record();

        try
        {
            // An empty index returns before any file is loaded.
            if (masterIndex.isEmpty()) return null;
            MasterIndexEntry entry = masterIndex.get(0);
            record.setMajorIndexPos(0);
            uk.org.minerio.io.file.Record minorIndex = entry.file.getFirst(dataType, channelMask);
            if (minorIndex == null) return null;
            record.setMinorIndex(minorIndex);
            return record;
        }
        catch (IOException ex)
        {
            if (log.isDebugEnabled()) log.debug(ex.getMessage());
            return null;
        }
    }

    /**
     * Searches index for last record.  Null if not found.
     *
     * @param channelMask  channel mask to search
     * @return Record
     */
    @Nullable
    public Record getLast(int dataType, long channelMask)
    {
        // Walks back from the last entry until one file has a match. The same cursor is reused, so
        // each step unloads the previous file.
        Record record = new Record();
        int majorIndexPos = masterIndex.size() - 1;
        try
        {
            while (majorIndexPos >= 0)
            {
                MasterIndexEntry entry = masterIndex.get(majorIndexPos);
                record.setMajorIndexPos(majorIndexPos);
                uk.org.minerio.io.file.Record minorIndex = entry.file.getLast(dataType, channelMask);
                if (minorIndex != null)
                {
                    record.setMinorIndex(minorIndex);
                    return record;
                }
                majorIndexPos--;
            }
            return null;
        }
        catch (IOException ex)
        {
            if (log.isDebugEnabled()) log.debug(ex.getMessage());
            return null;
        }
    }

    /**
     * Builds one cursor per alarm record, in index order. Each cursor keeps its file, and the next
     * one, loaded. An IOException stops the scan and returns the records gathered so far.
     */
    public Record[] getAlarmRecords()
    {
        Vector<Record> result = new Vector<Record>();
        try
        {
            for (int i = 0; i < masterIndex.size(); i++)
            {
                MasterIndexEntry indexEntry = masterIndex.get(i);
                uk.org.minerio.io.file.Record alarmRecords[] = indexEntry.file.getAlarmRecords();
                for (uk.org.minerio.io.file.Record alarmRecord : alarmRecords)
                {
                    Record record = new Record();
                    record.setMajorIndexPos(i);
                    record.setMinorIndex(alarmRecord);
                    result.add(record);
                }
            }
        }
        catch (IOException ex)
        {
            if (log.isDebugEnabled()) log.debug(ex.getMessage());
        }

        return result.toArray(new Record[result.size()]);
    }

    /**
     * Searches index for record matching the dataType, channelMask and
     * timestamp provided.  Null if not found.
     * @param dataType index data type to search
     * @param channelMask  channel mask to search
     * @param time         timestamp to search on
     * @return Record
     */
    @Nullable
    public Record get(int dataType, long channelMask, long time)
    {
        // With a Long key, compareTo returns 0 when time falls inside an entry's range. On a miss,
        // -(insertion point)-1 is turned back into the insertion point. For example, -3 becomes 2,
        // the first entry starting after time.
        int majorIndexPos = Collections.binarySearch(masterIndex, Long.valueOf(time));
        Record record = new Record();

        // A time past the last entry gives position size(). masterIndex.get then throws, and the
        // catch below returns null.
        if (majorIndexPos < 0) majorIndexPos = 0 - majorIndexPos - 1;
        try
        {
            record.setMajorIndexPos(majorIndexPos);
            // The lookup ignores type and channel (-1, -1) to find the position by time. getNext
            // with allowCurrent then applies the filter and may move on into later files.
            uk.org.minerio.io.file.Record minorIndex = record.majorIndex.file.get(-1, -1l, time);
            if (minorIndex == null) return null;
            record.setMinorIndex(minorIndex);
            return getNext(dataType, channelMask, record, true);
        }
        catch (Exception ex)
        {
            if (log.isDebugEnabled()) log.debug(ex.getMessage());
            return null;
        }
    }

    /**
     * Searches index to see if a record exists for the dataType, channelMask after
     * the current Record provided.  Returns null if no more records or record
     * passed in is null
     * @param dataType   index data type to find
     * @param channelMask  channel mask to search
     * @param record       record pointer (e.g. returned by get() or getNext()
     * @param allowCurrent if record matches filter should it be included?
     * @return Record
     */
    @Nullable
    public Record getNext(int dataType, long channelMask, Record record, boolean allowCurrent)
    {
        // Moves and returns the same cursor that was passed in. On null, the cursor is left on the
        // last entry tried.
        int majorIndexPos = record.majorIndexPos;

        try
        {
            uk.org.minerio.io.file.Record minorIndex = record.majorIndex.file.getNext(dataType, channelMask, record.minorIndex, allowCurrent);
            // When the current file has no further match, the cursor moves on through later
            // entries, searching each from its first record.
            while (minorIndex == null)
            {
                majorIndexPos++;
                if (majorIndexPos >= masterIndex.size()) break;
                record.setMajorIndexPos(majorIndexPos);
                minorIndex = record.majorIndex.file.getFirst(dataType, channelMask);
            }

            if (minorIndex != null)
            {
                record.setMinorIndex(minorIndex);
                return record;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Searches index to see if a record exists for the dataType, channelMask before
     * the current Record provided.  Returns null if no more records or record
     * passed in is null
     * @param dataType   index data type to find
     * @param channelMask  channel mask to search
     * @param record       record pointer (e.g. returned by get() or getNext()
     * @return Record
     */
    @Nullable
    public Record getPrevious(int dataType, long channelMask, Record record)
    {
        // Mirror of getNext. Earlier entries are searched from their last record, and the passed
        // cursor is moved in place.
        int majorIndexPos = record.majorIndexPos;
        try
        {
            uk.org.minerio.io.file.Record minorIndex = record.majorIndex.file.getPrevious(dataType, channelMask, record.minorIndex);
            while (minorIndex == null)
            {
                majorIndexPos--;
                if (majorIndexPos < 0) break;
                record.setMajorIndexPos(majorIndexPos);
                minorIndex = record.majorIndex.file.getLast(dataType, channelMask);
            }

            if (minorIndex == null) return null;
            else
            {
                record.setMinorIndex(minorIndex);
                return record;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the partition files as an array
     *
     * @return the file array
     */
    public PartitionFile[] getFiles()
    {
        return getFilesCoveringTimePeriod(0, Long.MAX_VALUE);
    }

    /**
     * Returns the partition files as an array that cover the time period specified
     *
     * @param firstTime the first time in the search range
     * @param lastTime  the last time in the search range
     * @return the file array
     */
    public PartitionFile[] getFilesCoveringTimePeriod(long firstTime, long lastTime)
    {
        int i, firstIndexPos, lastIndexPos;
        PartitionFile[] files;

        //If first time is > last time then swap over.
        if (firstTime > lastTime)
        {
            long t = lastTime;
            lastTime = firstTime;
            firstTime = t;
        }

        if (masterIndex.isEmpty()) return new PartitionFile[0];

        //First find the first position in the search range, if it's less than the first time stamp, set it to 0
        if (firstTime < masterIndex.get(0).firstDataTime) firstIndexPos = 0;
        else
        {
            i = Collections.binarySearch(masterIndex, Long.valueOf(firstTime));
            // A miss gives the entry before the insertion point, the last one starting before
            // firstTime. For example, i = -3 gives insertion point 2, so position 1. A time in a
            // gap between files therefore picks the earlier file.
            if (i < 0) firstIndexPos = -i - 2;
            else firstIndexPos = i;
        }

        //Now find the last position in the search range, if it's more than the last time stamp, set it to last index
        if (lastTime > masterIndex.get(masterIndex.size() - 1).lastDataTime) lastIndexPos = masterIndex.size() - 1;
        else
        {
            i = java.util.Collections.binarySearch(masterIndex, Long.valueOf(lastTime));
            if (i < 0) lastIndexPos = -i - 2;
            else lastIndexPos = i;
        }

        //If both positions are < 0 then return a zero length array, otherwise a negative firstIndexPos is set to 0
        if ((firstIndexPos < 0) && (lastIndexPos < 0))
        {
            firstIndexPos = 0;
            files = new PartitionFile[0];
        }
        else
        {
            if (firstIndexPos < 0) firstIndexPos = 0;
            files = new PartitionFile[lastIndexPos - firstIndexPos + 1];
        }

        //Now just copy out the files
        for (i = firstIndexPos; i <= lastIndexPos; i++)
        {
            MasterIndexEntry entry = masterIndex.get(i);
            files[i - firstIndexPos] = entry.file;
        }

        return files;
    }

    /**
     * Returns the data associated with a Record.  Will never return null
     * but may throw an exception if Record is null.
     */
    @NotNull
    public Data getData(Record record)
    {
        // Looks the entry up by position, so the index must not be re-sorted after the cursor was
        // made.
        MasterIndexEntry majorIndex = masterIndex.get(record.majorIndexPos);
        return majorIndex.file.getData(record.minorIndex);
    }

    /**
     * Returns true if there is nothing in the index and false otherwise
     *
     * @return true if empty, false if not
     */
    public boolean isEmpty()
    {
        return masterIndex.isEmpty();
    }

    /**
     * Equality is by file alone. compareTo accepts either an entry or a Long time, and anything
     * else throws ClassCastException.
     */
    private final class MasterIndexEntry implements Comparable<Object>
    {
        PartitionFile file;
        long firstDataTime;
        long lastDataTime;
        boolean mIndexEntryOk;

        /**
         * Loads the file to read its time range. With isUnload false, it stays loaded and becomes
         * first. On IOException, the entry is flagged not ok and the importer does not add it.
         */
        MasterIndexEntry(PartitionFile f, boolean isUnload)
        {
            file = f;
            try
            {
                file.load();
                firstDataTime = file.getFirstDataTime();
                lastDataTime = file.getLastDataTime();
                if (isUnload)
                {
                    file.unload();
                }
                else
                {
                    first = file;
                }
                mIndexEntryOk = true;
            }
            catch (IOException e)
            {
                mIndexEntryOk = false;
                //Logs the unsuccessful load
                log.error("Unable to load partition file: " + file.getAbsolutePath(), e);
            }
        }

        MasterIndexEntry(PartitionFile f, long firstDataTime, long lastDataTime)
        {
            file = f;
            this.firstDataTime = firstDataTime;
            this.lastDataTime = lastDataTime;
        }

        boolean isIndexOk()
        {
            return mIndexEntryOk;
        }

        /**
         * A Long key returns 0 when it lies within first..last. For entry 100..200, key 150 gives
         * 0, 50 gives 1 and 250 gives -1. Against another entry, only that entry's firstDataTime
         * is used.
         */
        public int compareTo(Object object)
        {
            long comparedTime;
            if (object instanceof MasterIndexEntry)
            {
                MasterIndexEntry entry = (MasterIndexEntry) object;
                comparedTime = entry.firstDataTime;
            }
            else if (object instanceof Long)
            {
                comparedTime = (Long) object;
            }
            else
            {
                throw new ClassCastException();
            }

            if (comparedTime < firstDataTime) return 1;
            else if (lastDataTime < comparedTime) return -1;
            else return 0;
        }

        @Override
        public boolean equals(Object obj)
        {
            boolean equals = false;
            if (obj != null && obj instanceof MasterIndexEntry)
            {
                MasterIndexFile.MasterIndexEntry other = (MasterIndexEntry) obj;
                equals = file.equals(other.file);
            }
            return equals;
        }
    }

    /**
     * An entry for a file already indexed is not added, and the bitmasks stay unchanged. New
     * entries are appended unsorted. With no queue, no message is sent.
     */
    private void addIndexEntry(MasterIndexEntry entry, long videoBitmask, long audioBitmask)
    {
        if (masterIndex.contains(entry))
        {
            for (LinkedBlockingDeque<String> queue : replayServerMessageQueue)
            {
                queue.add("Attempted to add duplicate index");
            }
        }
        else
        {
            masterIndex.add(entry);
            this.videoBitmask |= videoBitmask;
            this.audioBitmask |= audioBitmask;
            
            for (LinkedBlockingDeque<String> queue : replayServerMessageQueue)
            {
                queue.add(Common.SUCCESSFULLY_IMPORTED_VIDEO_PARTITION_FILE + ' ' + entry.file.getAbsolutePath());
            }
        }
    }

    /**
     * A failure closing one file is printed, and the loop carries on with the rest.
     */
    public void closeAll()
    {
        for (MasterIndexEntry i : this.masterIndex)
        {
            if (i.file!=null)
            {
                try
                {
                    i.file.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
