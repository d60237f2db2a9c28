/*
 * Starts the stub device on a fixed local port with one camera and asks its display_pic.cgi for
 * inline audio. The connection feeds a NetworkPipeline in which an ImageDecoder is followed by a
 * stage that queues each ADPCM buffer's MIME type and sample bytes. The test thread waits for the
 * first audio block, then checks its type, its length and how often its samples change sign. The
 * finally block stops the pipeline and the device even when an assertion fails.
 */
package uk.org.minerio.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import fj.data.Option;

import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.device.Device;
import uk.org.minerio.control.ConnectionFactories;

/** The audio in the stand-in's live stream reaches the player's stage decoded: its 440 Hz tone at 8000 Hz. */
public class StreamAudioTest {
    @Test
    public void inlineAudioIsDecodedToTheDevicesTone() throws Exception {
        Device device = Device.start("--port", "18393", "--cameras", "1", "--no-mdns", "--telm-port", "0", "--rtp-port", "0");
        final BlockingQueue<String> types = new LinkedBlockingQueue<String>();
        final BlockingQueue<byte[]> pcm = new LinkedBlockingQueue<byte[]>();
        NetworkPipeline pipeline = new NetworkPipeline(Option.<Integer>none());
        pipeline.appendStage(new ImageDecoder());
        pipeline.appendStage(new PipelineStage() {
            public void enqueue(ImageBuffer buffer) {
                if (buffer.getMIMEType().startsWith("audio/adpcm")) {
                    types.offer(buffer.getMIMEType());
                    // Copies only getDataLength bytes, so the queued block holds just this
                    // buffer's samples and cannot be changed later through the buffer.
                    pcm.offer(Arrays.copyOf(buffer.getData(), buffer.getDataLength()));
                }
            }

            public void close() {
            }
        });
        try {
            URL url = new URL("http://127.0.0.1:18393/display_pic.cgi?cam=1&audio=1&audmode=inline&id=1");
            pipeline.addNewImageReader(ConnectionFactories.fromURL(url).openConnection());
            // Polling with a timeout makes a stream without audio fail after ten seconds instead
            // of hanging the test.
            byte[] block = pcm.poll(10, TimeUnit.SECONDS);
            assertNotNull("no audio in the stream", block);
            assertEquals("audio/adpcm; rate=8000", types.poll());
            assertEquals(1600 * 2, block.length); // 200 ms of 16-bit samples
            int crossings = 0;
            // Starts at the second sample and compares each sample's first byte with the previous
            // sample's, so each change of sign between neighbours counts once.
            for (int i = 2; i < block.length; i += 2)
                if ((block[i] < 0) != (block[i - 2] < 0)) crossings++; // big-endian: the sign is in the first byte
            assertEquals(176, crossings, 4); // 440 Hz crosses zero 880 times a second
        } finally {
            pipeline.stopAll();
            device.stop();
        }
    }
}
