/*
 * Carries one piece of stream data in five fields set once by the constructor and read through
 * getters. getData hands out the same ByteBuffer object it was given, so its position and contents
 * are shared with every reader. The constructor checks no argument, so any field may be null.
 */
package uk.org.minerio.data;

import java.nio.ByteBuffer;

/**
 * One piece of data from a {@link DataStream}: its channel, kind and encoding, and the bytes.
 */
public class DataBuffer {
    public enum DataType {
        VIDEO, AUDIO, TEXT
    }

    public enum Encoding {
        JPEG, MPEG4, NONE
    }

    private final DataStream source;
    private final int channel;
    private final DataType dataType;
    private final Encoding encoding;
    private final ByteBuffer data;

    public DataBuffer(DataStream source, int channel, DataType dataType, Encoding encoding, ByteBuffer data) {
        this.source = source;
        this.channel = channel;
        this.dataType = dataType;
        this.encoding = encoding;
        this.data = data;
    }

    public DataStream getSource() {
        return source;
    }

    public int getChannel() {
        return channel;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Encoding getEncoding() {
        return encoding;
    }

    public ByteBuffer getData() {
        return data;
    }
}
