/*
 * Builds decoders from small XML files and checks the exact request text that the Vanguard and
 * Eveda generators produce. A third test serves a fixed monitor list from a local HTTP server and
 * checks that the decoder rebuilds its tree from it and writes it back to its file.
 */
package uk.org.minerio.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import uk.org.minerio.swing.Protocol;

/** The requests that set up a decoder's monitors and segments, and reading its monitors. */
public class DecoderCgiTest {

    private static Decoder decoder(String type) throws Exception {
        File xml = new File(Files.createTempDirectory("dec").toFile(), "decoder.xml");
        Files.write(xml.toPath(), ("<mineRioDevice><decoder><friendlyName>Wall</friendlyName><address>127.0.0.1:7021</address>"
                + "<type>" + type + "</type><segments>4</segments>"
                + "<monitor id=\"1\" layoutId=\"1\"/><monitor id=\"2\" layoutId=\"0\"/></decoder></mineRioDevice>").getBytes("UTF-8"));
        return new Decoder(xml);
    }

    @Test
    public void vanguardSendsAllConnectionsLayoutsAndCommandsInOneRequest() throws Exception {
        Decoder d = decoder("vanguard");
        Monitor quad = (Monitor) d.getChildAt(0);
        ((Segment) quad.getChildAt(1)).setAddress(Hosts.fromString("10.0.0.5"), Protocol.HTTP);
        ((Segment) quad.getChildAt(1)).setChannel(3);
        VanguardDecoderCgiCommandGenerator cgi = new VanguardDecoderCgiCommandGenerator(d);
        cgi.setLive(false);
        cgi.setReplayCgis(new String[] {"replay_pic.cgi?control=PLAY", "replay_pic.cgi?control=STOP"});
        // Only the second of the eight quoted connection slots is filled, matching segment index 1
        // of the first monitor. LayoutId 1 is sent as 2x2 and 0 as 1x1, and because live is off
        // the replay commands follow in order.
        assertEquals("http://127.0.0.1:7021/decoder.cgi?connections[0]=\"\",\"address=10.0.0.5,camera=3\",\"\",\"\",\"\",\"\",\"\",\"\""
                + "&layouts[0]=2x2&layouts[1]=1x1&commands[0]=\"replay_pic.cgi?control=PLAY\"&commands[1]=\"replay_pic.cgi?control=STOP\"",
                ConnectionFactories.toString.f(cgi.getCgiCommands()[0]));
    }

    @Test
    public void evedaSendsOneRequestPerSegmentWithItsSequence() throws Exception {
        Decoder d = decoder("eveda");
        assertTrue(d.isDecoderTypeEveda());
        Segment s = (Segment) ((Monitor) d.getChildAt(1)).getChildAt(0);
        s.setAddress(Hosts.fromString("10.0.0.6:81"), Protocol.HTTP);
        // The sequence 1,3-5 sets bits 0, 2, 3 and 4, which is 1+4+8+16 = 29, sent as seq=1d.
        s.setSequenceMask(new EvedaSequenceInputParser().parseInput("1,3-5"));
        s.setDwellTime(8);
        EvdaDecoderQueryParams q = new EvdaDecoderQueryParams(d);
        q.setModel(s);
        q.setLiveCgis(new String[] {"display_pic.cgi?res=hi"});
        // Monitor and segment numbers are one-based in the request, so child 1, segment 0 becomes
        // monitor=2&segment=1. Its layoutId of 0 gives 1x1.
        assertArrayEquals(new String[] {"http://127.0.0.1:7021/decoder.cgi?monitor=2&segment=1&layout=1x1"
                + "&connection=\"address=10.0.0.6:81,camera=1,seq=1d,dwell=8\"&command=\"display_pic.cgi?res=hi\""}, q.getCgiCommand());
    }

    @Test
    public void readsMonitorsAndLayoutsFromTheDecoder() throws Exception {
        // Port 0 takes a free port, which is read back from the server for the decoder's address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/variable.cgi", ex -> {
            // Three values, one per monitor, each a layout id.
            byte[] body = "1,0,1\r\n".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Decoder d = decoder("eveda");
            // The reply 1,0,1 gives three monitors. The first gets the quad layout with four
            // segments, the second one segment, and the third four segments.
            assertTrue(d.getDecoderQuery().initialiseFromDecoder("127.0.0.1:" + server.getAddress().getPort()));
            assertEquals(3, d.getMonitorCount());
            assertEquals(LayoutEnum.QUAD.getIndex(), ((Monitor) d.getChildAt(0)).getLayoutId());
            assertEquals(1, d.getChildAt(1).getChildCount());
            assertEquals(4, d.getChildAt(2).getChildCount());
            // Reloading from the XML file shows the new monitor count was saved, not just held in
            // memory.
            assertEquals(3, new Decoder(d.getMineRioDeviceDom().getXmlFile()).getMonitorCount());
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop(0);
        }
    }
}
