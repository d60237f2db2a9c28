/*
 * Wraps a RandomAccessFile and reverses the byte order of each int, short and long it reads or
 * writes, so callers see little-endian values. Byte arrays and single bytes pass through
 * unchanged, as do seeking, length and closing. Opening for write empties the file first, so an
 * instance can never append to existing content.
 */
package uk.org.minerio.io.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A random access file whose numbers are stored little-endian, as partition files hold them.
 */
public class LERandomAccessFile {
    private final RandomAccessFile file;
    private final File path;

    /** Opens the file for reading. */
    public LERandomAccessFile(File file) throws IOException {
        this(file, false);
    }

    /** Opens the file for reading, or creates it empty for writing. */
    public LERandomAccessFile(File file, boolean write) throws IOException {
        this.path = file;
        // Mode "rw" creates the file if it is absent, and setLength(0) below then discards
        // whatever it held, so a writer always starts from an empty file.
        this.file = new RandomAccessFile(file, write ? "rw" : "r");
        if (write) {
            this.file.setLength(0);
        }
    }

    public int readInt() throws IOException {
        // RandomAccessFile reads big-endian, so reversing turns the stored bytes 01 00 00 00 into
        // 1 rather than 16777216.
        return Integer.reverseBytes(file.readInt());
    }

    public long readUnsignedInt() throws IOException {
        // The mask widens the value without sign extension: stored bytes FF FF FF FF give -1
        // through readInt but 4294967295 here.
        return readInt() & 0xFFFFFFFFL;
    }

    public short readShort() throws IOException {
        return Short.reverseBytes(file.readShort());
    }

    public byte readByte() throws IOException {
        return file.readByte();
    }

    public long readLong() throws IOException {
        return Long.reverseBytes(file.readLong());
    }

    public void readFully(byte[] b) throws IOException {
        file.readFully(b);
    }

    public void writeInt(int v) throws IOException {
        file.writeInt(Integer.reverseBytes(v));
    }

    public void writeShort(int v) throws IOException {
        // The cast keeps only the low 16 bits before swapping, so 0x12345 is written as the bytes
        // 45 23.
        file.writeShort(Short.reverseBytes((short) v));
    }

    public void writeByte(int v) throws IOException {
        file.writeByte(v);
    }

    public void writeLong(long v) throws IOException {
        file.writeLong(Long.reverseBytes(v));
    }

    public void write(byte[] b) throws IOException {
        file.write(b);
    }

    public void seek(long pos) throws IOException {
        file.seek(pos);
    }

    public long getFilePointer() throws IOException {
        return file.getFilePointer();
    }

    public long length() throws IOException {
        return file.length();
    }

    public void close() throws IOException {
        file.close();
    }

    public String getAbsolutePath() {
        return path.getAbsolutePath();
    }
}
