/*
 * Writes a small partition by hand and reads it back through VIDFile. The little-endian .vid holds
 * a video record for camera 1, an audio record and a video record for camera 2; the .IDX holds one
 * 12-byte entry per record. The tests check the decoded fields, lookup by time, loading after the
 * .IDX is deleted, and that a last record cut short by truncation is left out while the earlier
 * records stay. Each test calls load before any lookup and unload at the end.
 */
package uk.org.minerio.io.file;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A recorder's .vid partition and its .IDX, read through VIDFile. */
public class VIDFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] JPEG_A = jpeg("Number: 1\nUTCoffset: 60\n");
    private static final byte[] JPEG_B = jpeg("Number: 2\nUTCoffset: 60\n");
    private static final byte[] ADPCM = { 0, 0, 0, 0, 0x12, 0x34 };

    /** A JPEG holding only its comment segment. */
    private static byte[] jpeg(String comment) {
        // The comment length goes in a single low byte, so the text must stay under 254 bytes.
        // Each JPEG here is 24 + 8 = 32 bytes.
        byte[] text = comment.getBytes();
        return ByteBuffer.allocate(text.length + 8).put(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, 0,
                (byte) (text.length + 2) }).put(text).put(new byte[] { (byte) 0xFF, (byte) 0xD9 }).array();
    }

    private File writeVid() throws Exception {
        ByteBuffer vid = ByteBuffer.allocate(1000).order(ByteOrder.LITTLE_ENDIAN);
        // Three index entries of 4 + 4 + 2 + 1 + 1 = 12 bytes fill exactly 36 bytes.
        ByteBuffer idx = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        video(vid, idx, 1, 1700000000, 100, JPEG_A);
        // Index entry for the audio record: offset, seconds, 300 ms, camera byte 0, and a last
        // byte of 0x02 where the video entries have 0.
        idx.putInt(vid.position()).putInt(1700000000).putShort((short) 300).put((byte) 0).put((byte) 0x02);
        // The audio record itself: seven little-endian ints, the last two being its seconds and
        // milliseconds, then the six payload bytes, 34 bytes in all.
        vid.putInt(0x00ABCDEF).putInt(5).putInt(1).putInt(0).putInt(ADPCM.length).putInt(1700000000).putInt(300).put(ADPCM);
        video(vid, idx, 2, 1700000001, 0, JPEG_B);
        File f = new File(tmp.getRoot(), "A001.vid");
        // Only the written part of the 1000-byte buffer goes to disk: 200 + 34 + 200 = 434 bytes.
        Files.write(f.toPath(), Arrays.copyOf(vid.array(), vid.position()));
        Files.write(new File(tmp.getRoot(), "A001.IDX").toPath(), idx.array());
        return f;
    }

    /** A version 2, mode 2 record (a whole JPEG) and its index entry. */
    private static void video(ByteBuffer vid, ByteBuffer idx, int camera, int seconds, int msecs, byte[] jpeg) {
        // The offset is taken before the record is written, so the entry points at the record's
        // first byte. The camera is stored zero-based.
        idx.putInt(vid.position()).putInt(seconds).putShort((short) msecs).put((byte) (camera - 1)).put((byte) 0);
        vid.putInt(0xDECADE11).putInt(2).putInt(camera).putInt(0).putInt(0).putInt(jpeg.length);
        vid.put(new byte[20]).putInt(seconds).putInt(msecs).put(new byte[4 + 31 + 31 + 4]);
        // Only width and height are big-endian, so the order is switched for these two shorts and
        // then put back.
        vid.order(ByteOrder.BIG_ENDIAN).putShort((short) 64).putShort((short) 48).order(ByteOrder.LITTLE_ENDIAN);
        // The record header is 24 + 20 + 8 + 70 + 4 + 42 = 168 bytes, so a 32-byte JPEG makes a
        // 200-byte record.
        vid.put(new byte[4 + 30 + 8]).put(jpeg);
    }

    @Test
    public void readsVideoAndAudioRecords() throws Exception {
        VIDFile vid = new VIDFile(writeVid());
        vid.load();
        Record first = vid.getFirst(PartitionFile.DATATYPE_VIDEO_JPEG, -1L);
        JPEGVideoData a = (JPEGVideoData) vid.getData(first);
        assertArrayEquals(JPEG_A, a.getData());
        // Seconds × 1000 + milliseconds; the UTCoffset in the JPEG comment does not shift it.
        assertEquals(1700000000100L, a.getTimestamp());
        assertEquals(64, a.getWidth());
        JPEGVideoData b = (JPEGVideoData) vid.getData(vid.getNext(PartitionFile.DATATYPE_VIDEO_JPEG, -1L, first, false));
        assertArrayEquals(JPEG_B, b.getData());
        assertEquals(2, b.getChannel());
        AudioData audio = (AudioData) vid.getData(vid.getFirst(PartitionFile.DATATYPE_AUDIO, -1L));
        assertEquals(8000, audio.getSampleRate());
        assertArrayEquals(ADPCM, audio.getData());
        vid.unload();
    }

    @Test
    public void aTimeBetweenRecordsFindsTheRecordBeforeIt() throws Exception {
        VIDFile vid = new VIDFile(writeVid());
        vid.load();
        // 500 ms falls between A (at 100 ms) and B (one second later), so A is returned.
        assertArrayEquals(JPEG_A, vid.getData(vid.get(PartitionFile.DATATYPE_VIDEO_JPEG, -1L, 1700000000500L)).getData());
        // A time after the last record gives the last record, B.
        assertArrayEquals(JPEG_B, vid.getData(vid.get(PartitionFile.DATATYPE_VIDEO_JPEG, -1L, 1700000005000L)).getData());
        // A time before the first record still gives the first record, A, rather than nothing.
        assertArrayEquals(JPEG_A, vid.getData(vid.get(PartitionFile.DATATYPE_VIDEO_JPEG, -1L, 1600000000000L)).getData());
        vid.unload();
    }

    @Test
    public void loadsAPartitionWithoutItsIndexFile() throws Exception {
        File f = writeVid();
        assertTrue(new File(tmp.getRoot(), "A001.IDX").delete());
        VIDFile vid = new VIDFile(f);
        vid.load();
        Record first = vid.getFirst(PartitionFile.DATATYPE_VIDEO_JPEG, -1L);
        assertArrayEquals(JPEG_A, vid.getData(first).getData());
        assertArrayEquals(JPEG_B, vid.getData(vid.getNext(PartitionFile.DATATYPE_VIDEO_JPEG, -1L, first, false)).getData());
        vid.unload();
    }

    @Test
    public void dropsARecordCutShortByTheEndOfTheFile() throws Exception {
        File f = writeVid();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // Cutting 3 bytes removes the end of the last record, B. B is expected to be dropped
            // while A and the audio record stay.
            raf.setLength(raf.length() - 3);
        }
        VIDFile vid = new VIDFile(f);
        vid.load();
        Record first = vid.getFirst(PartitionFile.DATATYPE_VIDEO_JPEG, -1L);
        assertArrayEquals(JPEG_A, vid.getData(first).getData());
        assertNull(vid.getNext(PartitionFile.DATATYPE_VIDEO_JPEG, -1L, first, false));
        assertNotNull(vid.getFirst(PartitionFile.DATATYPE_AUDIO, -1L));
        vid.unload();
    }
}
