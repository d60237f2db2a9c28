/*
 * Checks an update site for a newer release: it reads the first line at the given URL, compares
 * its version with the current one and, if newer and the user agrees, opens the download address
 * in the desktop browser and exits. check wraps checkImpl and only prints I/O and URI errors
 * instead of passing them on.
 */
package uk.org.minerio.observer;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class AutoUpdate {

    private static final ResourceBundle resources = ResourceBundle.getBundle(AutoUpdate.class.getName());

    private static final String OBSERVER_VERSION_XX_IS_NOW_AVAILABLE_FOR_DOWNLOAD_PLEASE_INSTALL_IT 
        = resources.getString("ObserverVersionXXIsNowAvailableForDownloadPleaseInstallIt");

    private static final String UPDATE_OBSERVER = resources.getString("UpdateObserver");

    public static void check(JFrame frame, String currentVersion, String updateSite) {
        try {
            checkImpl(frame, currentVersion, updateSite);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static void checkImpl(JFrame frame, String currentVersion, String updateSite) throws IOException, URISyntaxException {
        URL url = new URL(updateSite);
        // The reader is closed in the finally block below whatever the outcome of the check.
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));

        try {
            // The line has the form version = address; for example "2.1 = X" splits into parts[0]
            // "2.1" and parts[1] "X".
            String[] parts = reader.readLine().split(" = ");

            // Only a strictly later version prompts; an equal or older one returns with no dialog.
            if(Version.version(parts[0]).isLaterThan(Version.version(currentVersion))) {
                int result = JOptionPane.showConfirmDialog(frame,
                        String.format(OBSERVER_VERSION_XX_IS_NOW_AVAILABLE_FOR_DOWNLOAD_PLEASE_INSTALL_IT, parts[0]),
                                UPDATE_OBSERVER, JOptionPane.YES_NO_OPTION);

                // showConfirmDialog returns YES_OPTION for Yes, which has the same value as
                // OK_OPTION, so this branch runs when the user clicks Yes.
                if (result == JOptionPane.OK_OPTION) {
                    Desktop.getDesktop().browse(new URI(parts[1]));
                    // Exits the JVM right after handing the address to the browser; choosing No or
                    // closing the dialog leaves the program running.
                    System.exit(0);
                }
            }
        }
        finally {
            reader.close();
        }
    }

}
