package uk.org.minerio.io.file;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The 28-byte header before a block of audio in a device's binary stream and in a partition
 * file: int32 version (0x00ABCDEF), mode (kind and sample rate), channel, sizeOfAdditionalData,
 * sizeOfAudioData, seconds, msecs; then the additional data and the samples.
 */
public class GenericAudioHeader {
    protected int version = 0x00ABCDEF;
    protected int mode;
    protected int channel;
    protected int sizeOfAdditionalData;
    protected int sizeOfAudioData;
    protected int seconds;
    protected int msecs;
    protected byte[] additionalData = new byte[0];
    protected byte[] audioData = new byte[0];

    /** Reads a header and its data as the binary stream sends them (big-endian). */
    public void readFrom(DataInputStream in) throws IOException {
        version = in.readInt();
        mode = in.readInt();
        channel = in.readInt();
        sizeOfAdditionalData = in.readInt();
        sizeOfAudioData = in.readInt();
        seconds = in.readInt();
        msecs = in.readInt();
        if (sizeOfAdditionalData < 0 || sizeOfAudioData < 0) {
            throw new IOException("Negative data size in audio header");
        }
        additionalData = new byte[sizeOfAdditionalData];
        in.readFully(additionalData);
        audioData = new byte[sizeOfAudioData];
        in.readFully(audioData);
    }

    public int getMode() {
        return mode;
    }

    public int getChannel() {
        return channel;
    }

    public int getSizeOfAudioData() {
        return sizeOfAudioData;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public long getJulianTimeInMillis() {
        return seconds * 1000L + msecs % 1000;
    }
}
