/*
 * Runs OpenStreetMapGeocoder against the WebServices server, which is set once for the class as
 * the JVM's HTTP proxy, for a position with an address and for one without. It also feeds
 * XPathProcessor a reply that is not XML. The proxy properties are cleared and the server is
 * stopped after all the tests.
 */
package uk.org.minerio.geocoding.openStreetMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.net.WebServices;
import uk.org.minerio.geocoding.GPSCoordinate;
import uk.org.minerio.geocoding.StreetAddress;

/**
 * Reverse geocoding through the web-services stand-in, reached as the HTTP proxy.
 */
public class OpenStreetMapGeocoderTest {

    private static HttpServer services;

    @BeforeClass
    public static void startServices() throws Exception {
        services = WebServices.start(0, null, File.createTempFile("reports", ".txt"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(services.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServices() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        services.stop(0);
    }

    @Test
    public void addressOfAPosition() {
        OpenStreetMapGeocoder geocoder = new OpenStreetMapGeocoder();
        String formatted = geocoder.getFormattedAddress(53.332769, -2.641375);
        assertEquals("OK", geocoder.getResponseStatus());
        StreetAddress address = geocoder.getAddress(new GPSCoordinate(53.332769, -2.641375));
        // The formatted reply has a comma after the house number where StreetAddress.toString has
        // a space; apart from that the two strings must match.
        assertEquals(formatted.replace(address.getHouseNumber() + ", ", address.getHouseNumber() + " "), address.toString());
        assertTrue(formatted, formatted.endsWith(", Standland"));
    }

    @Test
    public void positionWithoutAnAddress() {
        OpenStreetMapGeocoder geocoder = new OpenStreetMapGeocoder();
        // No address exists for this position, and getAddress then gives null as well.
        assertNull(geocoder.getFormattedAddress(-75.1, 123.3, 10));
        assertEquals("Unable to geocode", geocoder.getResponseStatus());
        assertNull(geocoder.getAddress(new GPSCoordinate(-75.1, 123.3)));
    }

    @Test
    public void replyThatIsNotXml() {
        // An unparsable reply sets STATUS_INVALID_REPLY, and both readers then return null rather
        // than throwing.
        XPathProcessor reply = new XPathProcessor("<html>Bad gateway");
        assertEquals(XPathProcessor.STATUS_INVALID_REPLY, reply.getStatus());
        assertNull(reply.getFormattedAddress());
        assertNull(reply.parseAsAddress());
    }
}
