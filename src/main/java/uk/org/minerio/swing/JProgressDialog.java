package uk.org.minerio.swing;

import java.util.ResourceBundle;

/**
 * Texts shown while the program waits on a server.
 */
final class JProgressDialog
{
    private static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.swing.JProgressDialog");

    /** Shown in the status bar while requests to servers are running. */
    static final String ESTABLISHING_CONNECTION_TO_SERVER = res.getString("EstablishingConnectionToServer");

    private JProgressDialog()
    {
    }
}
