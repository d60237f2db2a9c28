/*
 * Each test writes a .PAR recording, reads its frames back with framesOf and decodes them with an
 * FFMPEGCodec named for the format, checking a 64x48 frame size. The JPEG test writes three red
 * frames with Recordings.jpegRecording and checks a pixel. The MPEG-4 test splits a resource
 * stream into frames and writes them with PARFile itself. Each codec is closed at the end.
 */
package uk.org.minerio.util;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fj.data.Option;
import uk.org.minerio.io.file.MPEG4VideoData;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.io.file.Record;
import uk.org.minerio.io.file.Recordings;
import uk.org.minerio.io.file.VideoData;

/** Frames of a .PAR recording, written and read back by PARFile, decoded to pictures. */
public class FFMPEGCodecTest {
    /**
     * The rule gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void decodesJpegFramesOfARecording() throws Exception {
        Recordings.jpegRecording(tmp.newFile("j.PAR"), Color.RED, 3);

        FFMPEGCodec codec = new FFMPEGCodec("mjpeg");
        List<byte[]> frames = framesOf(new File(tmp.getRoot(), "j.PAR"), PartitionFile.DATATYPE_VIDEO_JPEG);
        assertEquals(3, frames.size());
        for (byte[] frame : frames) {
            // decode gives pixels row by row, so with a width of 64 the index 10 * 64 + 10 is row
            // 10, column 10.
            int pixel = codec.decode(frame, frame.length)[10 * 64 + 10];
            assertEquals(64, codec.getFrameWidth());
            assertEquals(48, codec.getFrameHeight());
            // The pixel must be mostly red, red above 200 with green and blue below 60, which
            // leaves room for JPEG loss.
            assertTrue(Integer.toHexString(pixel), (pixel >> 16 & 0xFF) > 200 && (pixel >> 8 & 0xFF) < 60 && (pixel & 0xFF) < 60);
        }
        codec.closeCodec();
    }

    @Test
    public void decodesMpeg4FramesOfARecording() throws Exception {
        // An I-frame (with the stream headers) and three P-frames, 64x48
        byte[] stream;
        try (InputStream in = getClass().getResourceAsStream("frames.m4v")) {
            stream = in.readAllBytes();
        }
        PARFile par = new PARFile(tmp.newFile("m.PAR"), true);
        int start = 0;
        // Scans for the start code 00 00 01 B6; i runs to the stream length so the bytes after the
        // last code become a frame too.
        for (int i = 4, n = 0; i <= stream.length; i++) {
            if (i == stream.length || stream[i - 4] == 0 && stream[i - 3] == 0 && stream[i - 2] == 1 && stream[i - 1] == (byte) 0xB6) {
                // The first code found makes no frame, so the headers before it stay with the
                // first frame; with codes at a, b, c and d the frames are [0,b), [b,c), [c,d) and
                // [d,end).
                if (n++ > 0) {
                    int end = i == stream.length ? i : i - 4;
                    byte[] frame = java.util.Arrays.copyOfRange(stream, start, end);
                    // Only the frame starting at offset 0 is typed I, the rest P; the timestamps
                    // step by 100 ms per frame.
                    par.addVideoData(new MPEG4VideoData(start == 0 ? PartitionFile.DATATYPE_VIDEO_MPEG4I : PartitionFile.DATATYPE_VIDEO_MPEG4P, frame, 1, 1700000000000L + 100 * n, 64, 48,
                            "Number: 1\nDate: 14/11/23\nTime: 22:13:20\nMSec: 0\nUTCoffset: 0\n".getBytes(), false, 0, Option.none()));
                    start = end;
                }
            }
        }
        // The output file is closed before framesOf reads it back.
        par.closeOutputFile();

        FFMPEGCodec codec = new FFMPEGCodec("mpeg4");
        List<byte[]> frames = framesOf(new File(tmp.getRoot(), "m.PAR"), PartitionFile.DATATYPE_VIDEO_MPEG4I | PartitionFile.DATATYPE_VIDEO_MPEG4P);
        assertEquals(4, frames.size());
        for (byte[] frame : frames) {
            assertNotNull(codec.decode(frame, frame.length));
            assertEquals(64, codec.getFrameWidth());
            assertEquals(48, codec.getFrameHeight());
        }
        codec.closeCodec();
    }

    private static List<byte[]> framesOf(File file, int type) throws Exception {
        PARFile par = new PARFile(file);
        par.load();
        List<byte[]> frames = new ArrayList<byte[]>();
        // Walks the records of the given type in order until getNext gives null; load comes before
        // the walk and unload after.
        for (Record r = par.getFirst(type, 1); r != null; r = par.getNext(type, 1, r, false)) {
            frames.add(((VideoData) par.getData(r)).getData());
        }
        par.unload();
        return frames;
    }
}
