/*
 * A modal dialog that starts the given replay server thread from its constructor and then polls it
 * every 100 ms, copying its queued messages into the text area. Polling ends in one of two ways:
 * the dialog disposes itself once the server reports it is running, or, if the thread has died
 * first, the button is relabelled Close. The button, the window's close box and a finished import
 * all end up in close(), which stops the timer, stops a server thread that is still alive and
 * disposes the dialog.
 */
package uk.org.minerio.observer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

import uk.org.minerio.replayserver.ReplayServerThread;

/**
 * Starts a replay server and shows its import messages. The dialog closes by itself once the
 * server runs. If the import fails it stays open with the server's messages until closed; Cancel
 * stops an import.
 */
@SuppressWarnings("serial")
final class LaunchingReplayServerDialog extends JDialog {

    private static final ResourceBundle resources = ResourceBundle.getBundle(LaunchingReplayServerDialog.class.getName());

    private final ReplayServerThread server;

    private final JTextArea messages = new JTextArea(10, 50);

    private final JButton button = new JButton(resources.getString("Cancel"));

    /**
     * A Swing timer fires on the event dispatch thread, so showProgress can append to the text
     * area and relabel the button directly.
     */
    private final Timer timer = new Timer(100, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            showProgress();
        }
    });

    LaunchingReplayServerDialog(final Frame owner, final ReplayServerThread server) {
        super(owner, resources.getString("Title"), true);
        this.server = server;
        messages.setEditable(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        // The close box must not simply hide the dialog; the listener below routes it through
        // close() so a running import is stopped too.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button);
        getContentPane().add(new JScrollPane(messages), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);

        // The server is started only once the dialog is fully built; the timer's first poll comes
        // 100 ms later.
        server.start();
        timer.start();
    }

    private void showProgress() {
        // Read the state before the messages: the server queues its messages before it changes
        // state, so none is missed.
        boolean running = server.getStatus() == ReplayServerThread.STATUS_RUNNING;
        // Liveness is read with the status, before draining, so messages the thread queued before
        // ending are shown on this same tick.
        boolean ended = !server.isAlive();
        // Drains everything queued since the last tick, stopping when poll gives null.
        for (String message = server.replayServerMessageQueue.poll(); message != null; message = server.replayServerMessageQueue.poll()) {
            messages.append(message + "\n");
        }
        // Running wins over ended: a server that reached the running state closes the dialog even
        // if its thread has since stopped.
        if (running) {
            timer.stop();
            dispose();
        } else if (ended) {
            timer.stop();
            // Only the label changes; the same listener stays, so Close calls close(), which skips
            // stopServer because the thread is no longer alive.
            button.setText(resources.getString("Close"));
        }
    }

    private void close() {
        timer.stop();
        if (server.isAlive()) {
            server.stopServer();
        }
        dispose();
    }
}
