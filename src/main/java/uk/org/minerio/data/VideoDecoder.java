package uk.org.minerio.data;

import java.awt.Image;

/**
 * Decodes the video of one channel of one stream in one encoding into images.
 */
public abstract class VideoDecoder {
    private final DataStream stream;
    private final int channel;
    private final DataBuffer.Encoding encoding;

    public VideoDecoder(DataStream stream, int channel, DataBuffer.Encoding encoding) {
        this.stream = stream;
        this.channel = channel;
        this.encoding = encoding;
    }

    public DataStream getStream() {
        return stream;
    }

    public int getChannel() {
        return channel;
    }

    public DataBuffer.Encoding getEncoding() {
        return encoding;
    }

    /** @throws DecoderException if the buffer is not of this decoder's stream, channel and encoding */
    public abstract Image decodeVideo(DataBuffer buffer);

    /** Releases the decoder's resources. */
    public abstract void dispose();
}
