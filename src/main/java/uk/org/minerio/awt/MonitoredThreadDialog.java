/*
 * Runs a MonitoredThread under a modal "please wait" dialog that offers cancel and a timeout.
 * monitor starts a MonitorThread, which starts the work, checks on it at most every 250 ms,
 * animates the title and hides the dialog once the work ends, is cancelled or times out. The
 * calling thread waits 250 ms and shows the dialog only if the monitor is still running, then
 * blocks in the modal dialog. The result is true only when the work completed with no cancel or
 * timeout.
 */
package uk.org.minerio.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import uk.org.minerio.util.MonitoredThread;

public class MonitoredThreadDialog extends Dialog {
    private static final String TITLE1 = "Please wait";
    private static final String TITLE2 = "Please wait.";
    private static final String TITLE3 = "Please wait..";
    private static final String TITLE4 = "Please wait...";
    public MonitoredThreadDialog(Frame frame) {
        super(frame, TITLE1, true);

        setLayout(new BorderLayout());

        cancelPanel.add(cancelButton);

        add(cancelPanel, BorderLayout.SOUTH);

        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

                // Only records the request; the monitor loop sees it within one 250 ms wait,
                // interrupts the work and hides the dialog.
                cancelPressed = true;
            }
        });

        messageLabel = new Label("Please wait", Label.CENTER);
        add(messageLabel, BorderLayout.CENTER);

        // Work that ended between the isAlive check in monitor() and the dialog showing hid it
        // before it was shown, so it is hidden again here.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                if (monitorFinished)
                    setVisible(false);
            }
        });
    }

    public boolean isCancelled() {

        return cancelPressed;
    }

    public void setTimeout(final int seconds) {

        // Stored in milliseconds; zero, the default, turns the timeout check off.
        timeout = seconds * 1000;
    }

    public int getTimeout() {

        return timeout;
    }

    public boolean isTimedOut() {

        return timedOut;
    }

    public boolean monitor(final MonitoredThread t) {

        return monitor(t, "attempting to contact server");
    }

    public boolean monitor(final MonitoredThread t, String message) {

        monitoredThread = t;
        messageLabel.setText("Please wait, " + message);
        pack();
        // After packing to the message, the width is held to at least 200 pixels.
        size = getSize();

        if (size.width < 200) {
            size.width = 200;
            setSize(size);
        }

        setLocationRelativeTo(getParent());

        final MonitorThread monitor = new MonitorThread(monitoredThread);

        // Cleared before start, so the componentShown check sees only this run's result.
        monitorFinished = false;
        monitor.start();

        try {
            // Work that ends within 250 ms completes without the dialog ever appearing.
            monitor.join(250);
        } catch (final InterruptedException ex) {
            ex.printStackTrace();
        }

        // setVisible on a modal dialog blocks here until the monitor thread hides it.
        if (monitor.isAlive())
            setVisible(true);

        return !cancelPressed && !timedOut && monitoredThread.isComplete();
    }

    private void rotateTitle() {
        // Titles are compared by reference, so the rotation only advances while the title is one
        // of these four constants.
        if (getTitle() == TITLE1) {
            setTitle(TITLE2);
        } else if (getTitle() == TITLE2) {
            setTitle(TITLE3);
        } else if (getTitle() == TITLE3) {
            setTitle(TITLE4);
        } else if (getTitle() == TITLE4) {
            setTitle(TITLE1);
        }
    }

    MonitoredThread monitoredThread;
    final Panel cancelPanel = new Panel(new FlowLayout());
    final Button cancelButton = new Button("Cancel");
    final Label messageLabel;
    boolean cancelPressed;
    Dimension size;
    int timeout;
    boolean timedOut;
    volatile boolean monitorFinished;

    class MonitorThread extends Thread {

        final MonitoredThread t;
        /**
         * Starts one step ahead. With a one-second timeout, counted waits raise it to 500, 750,
         * 1000 and 1250, so the timeout trips on the fourth.
         */
        int timeSlept = 250;

        MonitorThread(MonitoredThread t) {
            this.t = t;
        }

        @Override
        public void run() {

            t.start();

            try {
                while (t.isAlive() && !cancelPressed && !timedOut) {

                    t.join(250);

                    rotateTitle();

                    // Waits during which the authentication dialog awaits input are not counted,
                    // so typing credentials does not use up the timeout.
                    if ((timeout > 0) && !HttpAuthenticationDialog.isWaitingForInput()) {
                        timeSlept += 250;

                        if (timeSlept > timeout)
                            timedOut = true;
                    }
                }
            } catch (final InterruptedException ex) {
                ex.printStackTrace();
            }

            // Work still running after a cancel or timeout is interrupted, but the monitor does
            // not wait for it to stop.
            if (t.isAlive())
                t.interrupt();

            // Set before hiding, so a componentShown that runs after this point hides the dialog
            // again.
            monitorFinished = true;
            setVisible(false);
        }
    }

}
