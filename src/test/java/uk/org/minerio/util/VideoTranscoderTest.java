/*
 * Checks that VideoTranscoder turns one blank 96x64 JPEG into a list of two buffers, each holding
 * an intra-coded MPEG-4 video object plane, and that naming an unknown output codec makes the
 * constructor throw IllegalArgumentException.
 */
package uk.org.minerio.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class VideoTranscoderTest {
    @Test
    public void turnsJpegFramesIntoMpeg4() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ByteBuffer input = ByteBuffer.allocateDirect(jpeg.size());
        input.put(jpeg.toByteArray()).flip();

        List<ByteBuffer> frames = new VideoTranscoder("mjpeg", "mpeg4", 64, 48).transcode(input, 0, 2);

        assertEquals(2, frames.size());
        for (ByteBuffer frame : frames) {
            // an MPEG-4 video object plane, intra coded (coding type 0) as the JPEG input asks
            int vop = -1;
            // Scans the frame as big-endian ints for the start code 0x000001B6; vop becomes the
            // index of the first byte after it, and stays -1 if no such code is found.
            for (int i = 0; i + 4 < frame.limit() && vop < 0; i++) {
                if (frame.getInt(i) == 0x1B6) vop = i + 4;
            }
            assertTrue(vop > 0);
            // The top two bits of that byte hold the coding type.
            assertEquals(0, (frame.get(vop) & 0xFF) >> 6);
            VideoTranscoder.byteBuffers.deallocate(frame);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnUnknownCodec() {
        new VideoTranscoder("mjpeg", "no-such-codec", 64, 48);
    }
}
