/*
 * Runs GoogleGeocoder against the WebServices server by pointing the JVM's http.proxyHost and
 * http.proxyPort at it. The tests check a found address, a position with no result, and a proxy
 * that cannot be reached. The proxy properties are cleared and any server is stopped after each
 * test, so they do not carry into later tests.
 */
package uk.org.minerio.geocoding.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.net.WebServices;
import uk.org.minerio.geocoding.GPSCoordinate;
import uk.org.minerio.geocoding.StreetAddress;

/**
 * Reverse geocoding with Google's reply format, through the stand-in reached as the HTTP proxy.
 */
public class GoogleGeocoderTest {

    private HttpServer services;

    private void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (services != null)
            services.stop(0);
    }

    @Test
    public void addressAndNoResult() throws Exception {
        // Port 0 gives the server a free port, which the proxy properties then take.
        services = WebServices.start(0, null, File.createTempFile("reports", ".txt"));
        proxy(services.getAddress().getPort());
        GoogleGeocoder geocoder = new GoogleGeocoder();
        StreetAddress address = geocoder.getAddress(new GPSCoordinate(51.5, -0.12));
        assertEquals("OK", geocoder.getResponseStatus());
        // The formatted line is the parsed house number and road, then the town and postcode, then
        // ", Standland", in that order.
        assertEquals(address.getHouseNumber() + " " + address.getRoad() + ", " + address.getTown() + " " + address.getPostcode() + ", Standland",
                geocoder.getFormattedAddress(51.5, -0.12));

        // A position with no match gives null and ZERO_RESULTS, and so does geocode on the address
        // found above.
        assertNull(geocoder.getFormattedAddress(new GPSCoordinate(-61, 0)));
        assertEquals("ZERO_RESULTS", geocoder.getResponseStatus());
        assertNull(geocoder.geocode(address));
        assertEquals("ZERO_RESULTS", geocoder.getResponseStatus());
    }

    @Test
    public void serviceNotReached() throws Exception {
        // The port is taken from a socket that is then closed, so nothing is listening on it when
        // the geocoder connects.
        ServerSocket closed = new ServerSocket(0);
        proxy(closed.getLocalPort());
        closed.close();
        GoogleGeocoder geocoder = new GoogleGeocoder();
        assertNull(geocoder.getFormattedAddress(51.5, -0.12));
        assertFalse("OK".equals(geocoder.getResponseStatus()));
    }
}
