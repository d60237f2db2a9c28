/*
 * Serves multipart JPEG streams from a local HttpServer and reads them through a NetworkPipeline,
 * whose image readers hand each frame to the pipeline's stages. One test decodes the frames,
 * writes them to a .PAR file and reads them back through a MasterIndexFile, checking each frame's
 * time, channel and comment. The other feeds the streams of two servers into one display stage and
 * checks that all eight frames arrive and that no two readers are ever inside the stage at once.
 */
package uk.org.minerio.io;

import static org.junit.Assert.*;

import fj.data.Option;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.io.file.JPEGCommentData;
import uk.org.minerio.io.file.JPEGVideoData;
import uk.org.minerio.io.file.MasterIndexFile;
import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.util.FFMPEGCodec;

/** A device's multipart JPEG stream, downloaded as the filtered download does it, and read back. */
public class ImageReaderThreadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 64x48 JPEG whose comment segment (right after SOI) carries the device's text. */
    private static byte[] frame(String comment) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The image is all black, since a new BufferedImage holds zeros.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] text = comment.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the two SOI bytes, then writes the COM marker with a big-endian length that
        // counts itself, then the text, then the rest of the image.
        out.write(plain, 0, 2);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2) });
        out.write(text);
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    @Test
    public void writesTheStreamToAParFileWithItsTimesAndComments() throws Exception {
        // Skips the test when the native mjpeg decoder cannot be loaded, and catches Throwable so
        // that errors from loading native code are caught too.
        try {
            new FFMPEGCodec("mjpeg");
        } catch (Throwable e) {
            Assume.assumeNoException("the native decoder is not available", e);
        }
        final byte[][] frames = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // The two frames differ only in their seconds, 10:20:30 and 10:20:31.
            frames[i] = frame("Version: 00.03\nNumber: 2\nName: Gate\nDate: 17/12/24\nTime: 10:20:3" + i
                    + "\nMSec: 250\nLocale: UTC\nUTCoffset: 0\nText: door open\n");
        }
        HttpServer server = serve(frames);
        File file = new File(tmp.getRoot(), "clip.PAR");
        try {
            // Stages run in the order they are appended: decode first, then write.
            NetworkPipeline pipeline = new NetworkPipeline(Option.<Integer>none());
            ImageDecoder decoder = new ImageDecoder();
            decoder.setDecodeAudioEnabled(false);
            pipeline.appendStage(decoder);
            pipeline.appendStage(new ImageWriter(new PARFile(file, true)));
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/replay_pic.cgi?control=PLAY");
            // join waits up to 10 seconds for the reader thread, which can finish once the server
            // has closed the stream.
            pipeline.addNewImageReader(ConnectionFactories.fromURL(url).openConnection()).join(10000);
            pipeline.stopAll();
        } finally {
            server.stop(0);
        }

        MasterIndexFile index = new MasterIndexFile(Option.<LinkedBlockingDeque<String>>none());
        index.importVideoPartition(new PARFile(file));
        // The mask has only bit 1 set, and getNext is given the same two arguments so the walk
        // stays on that selection.
        MasterIndexFile.Record record = index.getFirst(1, 1L << 1);
        for (int i = 0; i < 2; i++) {
            JPEGVideoData data = (JPEGVideoData) index.getData(record);
            JPEGCommentData comment = data.getComment().some();
            // 17/12/24 10:20:30.250 read as UTC is 1734430830250 ms, and the second frame is one
            // second later.
            assertEquals(1734430830250L + 1000 * i, data.getTimestamp());
            assertEquals("Gate", comment.getChannelName());
            assertEquals(2, data.getChannel());
            assertTrue(comment.getOptionalFields().contains("door open"));
            record = index.getNext(1, 1L << 1, record, false);
        }
        // After the two frames the index has no further record.
        assertNull(record);
    }

    /** A server whose replay_pic.cgi sends the frames as one multipart stream. */
    private static HttpServer serve(final byte[]... frames) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/replay_pic.cgi", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=xyz");
                // A length of 0 sends the body chunked, so any number of parts can follow, and
                // closing the body ends the stream.
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                for (byte[] f : frames) {
                    // Each part is the boundary line, its headers with the exact byte count, a
                    // blank line, the JPEG and a closing CRLF.
                    out.write(("--xyz\r\nContent-type: image/jpeg\r\nContent-length: " + f.length + "\r\n\r\n").getBytes());
                    out.write(f);
                    out.write("\r\n".getBytes());
                }
                out.close();
            }
        });
        server.start();
        return server;
    }

    @Test
    public void theViewersPipelineHandsTheStreamsOfTwoHostsToTheDisplayOneBufferAtATime() throws Exception {
        final byte[] f = frame("Version: 00.03\nNumber: 1\nDate: 17/12/24\nTime: 10:20:30\nMSec: 0\nLocale: UTC\nUTCoffset: 0\n");
        final AtomicInteger inside = new AtomicInteger(), most = new AtomicInteger(), shown = new AtomicInteger();
        // The stage counts how many callers are inside enqueue at once and keeps the highest
        // count, and the 20 ms sleep widens the window in which two readers could overlap.
        NetworkPipeline pipeline = new NetworkPipeline(new PipelineStage() {
            public void enqueue(ImageBuffer buffer) {
                most.accumulateAndGet(inside.incrementAndGet(), Math::max);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                inside.decrementAndGet();
                shown.incrementAndGet();
            }

            public void close() {
            }
        }, Option.<Integer>none());
        // Each of the two servers sends four copies of one frame, eight frames in all.
        HttpServer one = serve(f, f, f, f), two = serve(f, f, f, f);
        try {
            Thread[] readers = new Thread[2];
            for (int i = 0; i < 2; i++) {
                URL url = new URL("http://127.0.0.1:" + (i == 0 ? one : two).getAddress().getPort() + "/replay_pic.cgi?control=PLAY");
                readers[i] = pipeline.addNewImageReader(ConnectionFactories.fromURL(url).openConnection());
            }
            for (Thread reader : readers)
                reader.join(10000);
        } finally {
            pipeline.stopAll();
            one.stop(0);
            two.stop(0);
        }
        assertEquals(8, shown.get());
        // Eight frames shown with a highest count of 1 means both readers were never inside
        // enqueue at the same time.
        assertEquals(1, most.get());
    }
}
