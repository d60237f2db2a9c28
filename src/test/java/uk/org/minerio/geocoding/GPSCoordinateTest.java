/*
 * Checks that degrees:minutes:seconds with a hemisphere letter convert to signed decimal degrees,
 * and that a value without the letter is refused.
 */
package uk.org.minerio.geocoding;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * GPS positions as the comments carry them: degrees:minutes:seconds and a compass letter.
 */
public class GPSCoordinateTest {

    @Test
    public void degreesMinutesSeconds() {
        GPSCoordinate position = GPSCoordinate.fromDegreesMinutesSeconds("53:19:57.9N", "2:38:28.9W");
        // 53 + 19/60 + 57.9/3600 = 53.332750, and W or S makes the value negative, so 2:38:28.9W
        // gives -2.641361.
        assertEquals(53.332750, position.getLat(), 1e-6);
        assertEquals(-2.641361, position.getLng(), 1e-6);
        position = GPSCoordinate.fromDegreesMinutesSeconds("33:52:00S", "151:12:36E");
        assertEquals(-33.866667, position.getLat(), 1e-6);
        assertEquals(151.21, position.getLng(), 1e-6);
    }

    @Test(expected = IllegalArgumentException.class)
    public void positionWithoutCompassLetter() {
        GPSCoordinate.fromDegreesMinutesSeconds("53:19:57", "2:38:28W");
    }
}
