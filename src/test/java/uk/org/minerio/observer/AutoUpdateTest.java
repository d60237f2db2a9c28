/*
 * Serves a one-line version file from an HttpServer on a free local port, offering 9.9.9 against a
 * running version of 1.0.0, and runs AutoUpdate.check on its own thread. The test thread polls the
 * open windows for the showing dialog titled Update ObserVer. It presses the dialog's No button on
 * the event thread, then expects the check thread to finish within five seconds.
 */
package uk.org.minerio.observer;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.net.InetSocketAddress;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class AutoUpdateTest {
    @Test
    public void aNewerVersionOnTheUpdateSiteIsOffered() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/version.txt", exchange -> {
            byte[] body = "9.9.9 = http://127.0.0.1/observer.zip\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        final String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/version.txt";
        // Runs off the test thread so the test can go on to find and answer the dialog.
        Thread check = new Thread(() -> AutoUpdate.check(null, "1.0.0", url));
        check.start();
        Dialog offer = null;
        // Up to 200 polls 50 ms apart, about ten seconds, before the assertion below fails.
        for (int i = 0; i < 200 && offer == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && "Update ObserVer".equals(((Dialog) w).getTitle())) offer = (Dialog) w;
            }
        }
        assertNotNull(offer);
        final AbstractButton no = button(offer, "No");
        SwingUtilities.invokeAndWait(no::doClick);
        check.join(5000);
        assertFalse(check.isAlive());
        site.stop(0);
    }

    /**
     * Searches nested containers depth-first and returns the first button whose text is exactly
     * this one, or null.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton inner = button((Container) c, text);
                if (inner != null) return inner;
            }
        }
        return null;
    }
}
