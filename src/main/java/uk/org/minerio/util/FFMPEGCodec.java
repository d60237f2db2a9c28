package uk.org.minerio.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;

import uk.org.minerio.adffmpeg.ADFFMPEG;
import uk.org.minerio.adffmpeg.AVCodec;
import uk.org.minerio.adffmpeg.AVCodecContext;
import uk.org.minerio.adffmpeg.AVFrame;
import uk.org.minerio.adffmpeg.AVPacket;

/**
 * A video decoder of the native FFmpeg library, found by its name ("mjpeg", "mpeg4", "h264"),
 * that turns each compressed frame into ARGB pixels.
 */
public class FFMPEGCodec {
    /** FFmpeg's codec open and close are not thread safe, so they are done one at a time. */
    public static final Semaphore SEMAPHORE = new Semaphore(1);

    /** FFmpeg reads a little past the end of a packet, so input buffers are padded. */
    private static final int INPUT_PADDING = 64;

    private final AVCodecContext context;
    private final AVFrame frame;
    private final AVPacket packet = new AVPacket();
    private final IntBuffer gotPicture = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
    private ByteBuffer input = ByteBuffer.allocateDirect(0);
    private IntBuffer pixels = IntBuffer.allocate(0);

    public FFMPEGCodec(String codecName) {
        AVCodec codec = ADFFMPEG.avcodec_find_decoder_by_name(codecName);
        if (codec == null) {
            throw new IllegalArgumentException(codecName + " is not a valid FFMPEG codec name");
        }
        context = ADFFMPEG.avcodec_alloc_context();
        frame = ADFFMPEG.avcodec_alloc_frame();
        SEMAPHORE.acquireUninterruptibly();
        try {
            if (ADFFMPEG.avcodec_open(context, codec) < 0) {
                throw new IllegalStateException("Unable to open codec " + codecName);
            }
        } finally {
            SEMAPHORE.release();
        }
    }

    /**
     * Decodes the first len bytes of a frame.
     * @return the picture as ARGB, row by row, or null when no picture came out
     */
    public synchronized int[] decode(byte[] data, int len) {
        if (input.capacity() < len + INPUT_PADDING) {
            input = ByteBuffer.allocateDirect(len + INPUT_PADDING);
        }
        input.clear();
        input.put(data, 0, len);
        input.flip();
        packet.setData(input);
        packet.setSize(len);
        gotPicture.put(0, 0);
        if (ADFFMPEG.avcodec_decode_video2(context, frame, gotPicture, packet) < 0 || gotPicture.get(0) == 0) {
            return null;
        }
        int size = getFrameWidth() * getFrameHeight();
        if (pixels.capacity() != size) {
            pixels = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        }
        ADFFMPEG.extractPixelData(frame, context, pixels);
        int[] argb = new int[size];
        pixels.position(0);
        pixels.get(argb);
        return argb;
    }

    public int getFrameWidth() {
        return context.getWidth();
    }

    public int getFrameHeight() {
        return context.getHeight();
    }

    public void closeCodec() {
        SEMAPHORE.acquireUninterruptibly();
        try {
            ADFFMPEG.avcodec_close(context);
        } finally {
            SEMAPHORE.release();
        }
    }
}
