package uk.org.minerio.awt;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import uk.org.minerio.util.MineRioLog;

/**
 * Opens pages in the user's browser; a failure is logged, not thrown.
 */
public final class Desktop {

    private Desktop() {
    }

    public static void browse(URL url) {
        try {
            java.awt.Desktop.getDesktop().browse(url.toURI());
        } catch (IOException | URISyntaxException | UnsupportedOperationException e) {
            MineRioLog.logError(Desktop.class, "Unable to open a browser to " + url, e);
        }
    }
}
