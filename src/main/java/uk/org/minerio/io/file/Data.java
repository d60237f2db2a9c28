package uk.org.minerio.io.file;

import fj.data.Option;

/**
 * One record of a partition file or stream: its data type (see the DATATYPE_ flags of
 * {@link PartitionFile}), the bytes, the 1-based channel and the time in milliseconds.
 */
public class Data {
    private final int type;
    protected byte[] data;
    private final int channel;
    private final long timestamp;

    public Data(int type, byte[] data, int channel, long timestamp) {
        this.type = type;
        this.data = data;
        this.channel = channel;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getChannel() {
        return channel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The frame header the data came with; only video read with its header has one.
     */
    public Option<GenericVideoHeader> getHeader() {
        return Option.none();
    }
}
