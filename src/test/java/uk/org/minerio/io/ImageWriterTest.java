/*
 * Builds a big-endian stream header whose picture bytes are Blowfish-enciphered with a fixed key.
 * It parses that header with GenericVideoHeader, sends the picture through an ImageWriter into a
 * new PAR file, and reads the file back twice: first with no key set, then with the static
 * GenericVideoHeader.cipherKey set. That key is static state shared between tests, so the @After
 * method puts it back to none. A second test checks that an ImageWriter on a plain output stream
 * stops the pipeline when it is given an audio buffer.
 */
package uk.org.minerio.io;

import static org.junit.Assert.*;

import fj.data.Option;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.org.minerio.io.file.Data;
import uk.org.minerio.io.file.GenericVideoHeader;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.PartitionFile;

/** An enciphered frame from a binary stream, kept by ImageWriter and read back with and without the key. */
public class ImageWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final byte[] KEY = "observer-key".getBytes();
    /**
     * This is 28 bytes long. header() enciphers only the first 24, which are three 8-byte Blowfish
     * blocks, so the last 4 bytes stay plain.
     */
    private static final byte[] SCAN = "sixteen bytes of scan data!!".getBytes();

    @After
    public void dropKey() {
        GenericVideoHeader.cipherKey = Option.none();
    }

    /** A stream header (big-endian) with mode "enciphered scan data", camera 3. */
    private static GenericVideoHeader header() throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "Blowfish"));
        byte[] image = SCAN.clone();
        // NoPadding needs a whole number of 8-byte blocks, so bytes 0 to 23 are enciphered over
        // the clone, and the clone's last 4 bytes keep their plain values.
        cipher.doFinal(SCAN, 0, 24, image, 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xDECADE11);
        out.writeInt(GenericVideoHeader.MODE_ENCRYPTED);
        out.writeInt(3);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(image.length);
        out.write(new byte[8]);
        out.writeInt(50);
        out.write(new byte[8]);
        // Seconds and then milliseconds; the first test expects them back as the timestamp
        // 1700000000 × 1000 + 250 = 1700000000250.
        out.writeInt(1700000000);
        out.writeInt(250);
        out.write(new byte[66 + 4]);
        out.writeShort(64);
        out.writeShort(48);
        out.write(new byte[4]);
        out.write("UTC".getBytes());
        out.write(new byte[27 + 8]);
        out.write(image);
        GenericVideoHeader header = new GenericVideoHeader(Option.none());
        header.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return header;
    }

    /**
     * Slides a window of part.length over data and compares each slice. An empty part matches at
     * index 0, and a part longer than data never matches.
     */
    private static boolean contains(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storesAFrameItCannotDecipherAsItCameAndDeciphersItWithTheKey() throws Exception {
        GenericVideoHeader header = header();
        assertTrue(header.isEncrypted());
        // This holds only while cipherKey is none, which dropKey restores after every test.
        assertFalse(header.canBeDecrypted());

        File file = tmp.newFile("enc.PAR");
        ImageWriter writer = new ImageWriter(new PARFile(file, true));
        ImageBuffer buffer = new ImageBuffer();
        byte[] jpeg = header.getJPEGData();
        buffer.copyDataFrom(jpeg, jpeg.length);
        buffer.setMIMEType(ImageBuffer.MIME_JPEG);
        buffer.setGenericVideoHeader(header);
        writer.enqueue(buffer);
        writer.close();

        PartitionFile par = new PARFile(file);
        par.load();
        Data locked = par.getData(par.getFirst(1, -1L));
        assertEquals(3, locked.getChannel());
        assertEquals(1700000000250L, locked.getTimestamp());
        // Read without the key, the stored frame must not contain the plain scan, so the writer
        // kept the enciphered bytes as they came.
        assertFalse(contains(locked.getData(), SCAN));

        // The key is set after load and the data is fetched again. Because this now finds the
        // plain scan, deciphering happens when getData is called, not when the file is loaded.
        GenericVideoHeader.cipherKey = Option.some(KEY);
        assertTrue(contains(par.getData(par.getFirst(1, -1L)).getData(), SCAN));
        par.unload();
    }

    @Test(expected = StopPipelineException.class)
    public void aStreamWriterStopsThePipelineOnAudio() throws Exception {
        ImageBuffer buffer = new ImageBuffer();
        buffer.copyDataFrom(new byte[32], 32);
        buffer.setMIMEType(ImageBuffer.MIME_ADPCM);
        // ADPCM audio given to a writer built on a plain stream rather than a PAR file must raise
        // the StopPipelineException that the expected attribute names.
        new ImageWriter(new ByteArrayOutputStream()).enqueue(buffer);
    }
}
