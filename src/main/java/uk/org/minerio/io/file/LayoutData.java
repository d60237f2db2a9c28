package uk.org.minerio.io.file;

/**
 * The viewer layout text recorded with video-log data.
 */
public class LayoutData extends Data {
    public LayoutData(byte[] data, int channel, long timestamp) {
        super(PartitionFile.DATATYPE_LAYOUT, data, channel, timestamp);
    }
}
