/*
 * Checks the rules TranscodeProfiles applies to profile names and to ampersand-joined key=value
 * parameter strings, and that profiles written by storeToXML come back through loadFromXML.
 */
package uk.org.minerio.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Transcode profile names and parameters are checked, and profiles survive a store and load. */
public class TranscodeProfilesTest {

    @Test
    public void validatesNamesAndParameterStrings() {
        // Letters, digits, spaces, hyphens and underscores pass, but a slash or a name of only
        // spaces does not.
        assertTrue(TranscodeProfiles.isValidName("MPEG4 Low-1_b"));
        assertFalse(TranscodeProfiles.isValidName("a/b"));
        assertFalse(TranscodeProfiles.isValidName("  "));
        assertTrue(TranscodeProfiles.isValidParameterString("format=mp4&res=low"));
        // A leading ampersand is allowed, but an empty pair between two ampersands is refused, and
        // so is a space.
        assertTrue(TranscodeProfiles.isValidParameterString("&fps=5"));
        assertFalse(TranscodeProfiles.isValidParameterString("format=mp4&&res=low"));
        assertFalse(TranscodeProfiles.isValidParameterString("format mp4"));
    }

    @Test
    public void storesAndLoadsProfilesAsXml() throws Exception {
        TranscodeProfiles profiles = new TranscodeProfiles();
        profiles.put("MPEG4 Medium", "format=mp4&res=med");
        profiles.put("MPEG4 Low", "format=mp4&res=low");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        profiles.storeToXML(out);
        TranscodeProfiles loaded = new TranscodeProfiles();
        loaded.put("old", "fps=1");
        // Loading replaces the existing entries, so "old" is gone, and the keys list Low before
        // Medium even though Medium was put first.
        loaded.loadFromXML(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("[MPEG4 Low, MPEG4 Medium]", loaded.keySet().toString());
        assertEquals("format=mp4&res=low", loaded.get("MPEG4 Low"));
    }
}
