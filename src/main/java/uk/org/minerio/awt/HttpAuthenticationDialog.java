/*
 * Modal dialog that asks for a username and password and returns them joined as "user:pass", or
 * null when dismissed. The label and button texts are static and read by the constructor, so the
 * translation setters must run before a dialog is built. A static volatile flag marks the time a
 * caller spends in getPasswordAuthentication. MonitoredThreadDialog in this package reads that
 * flag so it stops counting its timeout while the user types.
 */
package uk.org.minerio.awt;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
public class HttpAuthenticationDialog extends Dialog {

    private static String username = "Username";
    private static String password = "Password";
    private static String ok = "OK";
    private static String cancel = "Cancel";
    private static final int width = 240;
    /**
     * Shared by all instances and read from the monitor thread, which polls it while this dialog
     * waits.
     */
    private static volatile boolean waitingForInput = false;

    private final TextField userField = new TextField();
    private final TextField passField = new TextField();
    /**
     * Starts true, so every dismissal other than OK or Enter reports cancellation, Escape and
     * Cancel included.
     */
    private boolean cancelled = true;

    public HttpAuthenticationDialog(final Frame frame, final String realm) {
        super(frame, realm, true);

        final Panel buttons = new Panel(new FlowLayout());
        final GridBagConstraints gbc = new GridBagConstraints();

        setResizable(false);
        setLayout(new GridBagLayout());

        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        final Label userLabel = new Label(username);

        add(userLabel, gbc);
        add(userField, gbc);

        final Label passLabel = new Label(password);

        add(passLabel, gbc);
        add(passField, gbc);
        add(buttons, gbc);

        final Button okButton = new Button(ok);

        buttons.add(okButton);

        final Button cancelButton = new Button(cancel);

        buttons.add(cancelButton);
        passField.setEchoChar('*');

        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

                cancelled = false;
                dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {

                dispose();
            }
        });

        // One listener serves both fields, so Enter in either field confirms and Escape in either
        // cancels.
        final KeyListener keyListener = new KeyAdapter() {

            @Override
            public void keyReleased(final KeyEvent e) {

                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    dispose();
                else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    cancelled = false;
                    dispose();
                }
            }
        };

        userField.addKeyListener(keyListener);
        passField.addKeyListener(keyListener);

        pack();
        // Keeps the packed height but fixes the width at 240 pixels.
        setSize(width, getSize().height);
    }

    public static void setTranslationForUsername(final String translation) {
        username = translation;
    }

    public static void setTranslationForPassword(final String translation) {
        password = translation;
    }

    public static void setTranslationForOK(final String translation) {
        ok = translation;
    }

    public static void setTranslationForCancel(final String translation) {
        cancel = translation;
    }

    static boolean isWaitingForInput() {
        return waitingForInput;
    }

    @Nullable
    public String getPasswordAuthentication() {

        // Null centres the dialog on the screen rather than on the owning frame.
        setLocationRelativeTo(null);
        // Set before the pause, so the monitor's timeout stops counting for the pause as well as
        // for the time the dialog is open.
        waitingForInput = true;

        try {
            Thread.sleep(260);
        } catch (final InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
            waitingForInput = false;
            return null;
        }

        // The dialog is modal, so this call blocks until a button or key handler disposes it.
        setVisible(true);
        waitingForInput = false;
        // The colon-joined form is the user-pass layout of HTTP Basic credentials; null tells the
        // caller the user cancelled.
        return cancelled ? null : (userField.getText() + ":" + passField.getText());
    }
}
