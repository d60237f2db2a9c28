package uk.org.minerio.io.file;

/**
 * Points at one entry of a partition file's index: the entry's position, time, data type and
 * channel, and the recording and pre-trigger modes it was stored with.
 */
public class Record {
    final long timestamp;
    final int dataType;
    final int channel;
    final int indexPos;
    final int recordMode;
    final int preTriggerMode;

    public Record(long timestamp, int dataType, int channel, int indexPos, int recordMode, int preTriggerMode) {
        this.timestamp = timestamp;
        this.dataType = dataType;
        this.channel = channel;
        this.indexPos = indexPos;
        this.recordMode = recordMode;
        this.preTriggerMode = preTriggerMode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDataType() {
        return dataType;
    }

    public int getChannel() {
        return channel;
    }

    public int getRecordMode() {
        return recordMode;
    }

    public int getPreTriggerMode() {
        return preTriggerMode;
    }
}
