/*
 * Builds a minimal JPEG around a camera comment and checks the fields CommentEvent extracts from
 * it, including repeated Text lines, the picture time and the defaults for fields the comment
 * lacks. A JPEG without a comment segment gives none.
 */
package uk.org.minerio.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The comment fields of a frame, read from the COM segment of a JPEG.
 */
public class CommentEventTest {

    private static final String COMMENT = "Version: 0.02\r\nSite-Id: Depot\r\nNumber: 3\r\nName: Gate\r\n"
            + "Date: 13/09/2020\r\nTime: 12:26:40\r\nMSec: 250\r\nLocale: GMT\r\nUTCoffset: 60\r\n"
            + "Text: TILL 1\r\nText: TOTAL 9.99\r\nLatitude: 53:19:57N\r\n";

    /**
     * Writes SOI, then a COM segment whose two-byte big-endian length counts itself plus the text,
     * then an SOS header of length 2. An empty comment leaves out the COM segment.
     */
    private static byte[] jpeg(String comment) {
        byte[] text = comment.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF); out.write(0xD8);
        if (!comment.isEmpty()) {
            out.write(0xFF); out.write(0xFE);
            // For a 300-byte text the length is 302, written as the bytes 1 and 46.
            out.write((text.length + 2) >> 8); out.write((text.length + 2) & 0xFF);
            out.write(text, 0, text.length);
        }
        out.write(0xFF); out.write(0xDA); out.write(0); out.write(2);
        return out.toByteArray();
    }

    @Test
    public void fieldsOfTheCommentInAJpeg() {
        CommentEvent ev = CommentEvent.extractCommentFromJPEGData(this, jpeg(COMMENT), null).some();
        assertEquals(COMMENT, ev.getComment());
        assertEquals("3", ev.getNumber());
        assertEquals("Gate", ev.getName());
        assertEquals("Depot", ev.getSiteId());
        assertEquals("60", ev.getUTCOffset());
        assertArrayEquals(new String[] {"TILL 1", "TOTAL 9.99"}, ev.getTextInImage());
        // 1600000000250 is the comment's 13/09/2020 12:26:40 read as UTC plus its 250 ms, and the
        // int form drops the milliseconds.
        assertEquals(1600000000250L, (long) ev.getJulianTimeAsLong().some());
        assertEquals(1600000000, (int) ev.getJulianTimeAsInt().some());
        assertEquals("53:19:57N", ev.getLattitude());
        // Fields the comment lacks give an empty string, 0 or -1, and an empty radar list.
        assertEquals("", ev.getLongitude());
        assertEquals(0, ev.getVideoLogRecTime());
        assertEquals(-1, ev.getLastLineNumber());
        assertFalse(ev.getRadar().iterator().hasNext());
    }

    @Test
    public void jpegWithoutCommentGivesNone() {
        assertTrue(CommentEvent.extractCommentFromJPEGData(this, jpeg(""), null).isNone());
    }
}
