/*
 * Sets bits in the event and activity parameter masks and checks the exact query strings they
 * build, including after a reset.
 */
package uk.org.minerio.control;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The camera, alarm-type and ACT region masks as the event and activity queries send them.
 */
public class QueryMasksTest {

    @Test
    public void eventQuerySendsCameraAndWholeTypeMasksAsHex() {
        EventQueryParams params = new EventQueryParams(30);
        params.getCammask().set(0);
        params.getCammask().set(2);
        params.getAlmmask().setAll();
        // Bits 0 and 2 give 5, written as 16 hex digits. The text mask repeats the camera mask,
        // and a full alarm mask is 8 hex digits.
        assertEquals("events.cgi?format=csv&listlength=30&cammask=0000000000000005&textmask=0000000000000005"
                + "&almmask=ffffffff", params.getCgiCommand());
        params.reset();
        assertEquals("events.cgi?format=csv&listlength=30", params.getCgiCommand());
    }

    @Test
    public void activityQuerySendsSixteenBitWordsOfRegionsInSearch() {
        ActivityQueryParams params = new ActivityQueryParams(100);
        // With no bits set the activity camera mask is sent as ffff.
        assertEquals("activity.cgi?format=csv&cammask=ffff", params.getCgiCommand());
        BitMask regions = new BitMask(64);
        regions.set(0, 16);
        regions.set(17);
        params.getCamMask().set(1);
        params.getACTMasks().add(new ACTMask(2, regions, true));
        params.getACTMasks().add(new ACTMask(3, regions, false));
        // Bits 0 to 15 make the first word ffff and bit 17 makes the second 0002. Only the ACTMask
        // built with true appears.
        assertEquals("activity.cgi?format=csv&cammask=0000000000000002&actmask=cam2,ffff,0002,0000,0000&dwell=5&state=on",
                params.getCgiCommand());
    }
}
