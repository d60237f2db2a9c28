/*
 * Reports a Throwable by gathering its stack trace, the product name and version, and several
 * system properties into a map, then either opening a modal dialog that asks the user whether to
 * send it or posting it quietly. reportError accepts at most one report per minute and hands the
 * rest of the work to a new thread. Dialog building moves to the Swing event thread, and the
 * network send runs either in a Worker or directly on that thread. The reportErrorsVisibly and
 * sendErrors flags are shared state: they choose between dialog, quiet send and dropping the
 * report, and both the dialog's radio choice and submit rewrite them.
 */
package uk.org.minerio.swing.common;

import fj.data.Option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import uk.org.minerio.swing.CloseableDialog;
import uk.org.minerio.swing.Worker;

/**
 * ErrorTracker reports exceptions to a server after asking the user
 */
public final class ErrorTracker {

    /**
     * Every label comes from a bundle named after this class; getString throws on a missing key
     * while the class initialises, so each key used below must exist in the bundle.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(ErrorTracker.class.getName());
    private static final String AN_INTERNAL_ERROR_OCCURRED = resources.getString("AnInternalErrorOccurred");

    private final String productName;

    private final String version;

    /**
     * When true the next accepted report opens the dialog; when false, sendErrors decides between
     * sending quietly and dropping. It starts true, so the user is asked before the first report
     * is sent.
     */
    private boolean reportErrorsVisibly = true;

    /**
     * Read only when reportErrorsVisibly is false, where true means send quietly and false means
     * drop; it also helps choose the dialog's default radio button.
     */
    private boolean sendErrors = true;

    private static final String NO_IDENTIFYING_INFORMATION_WILL_BE_SENT_ONLY_THE_FOLLOWING = resources.getString("NoIdentifyingInformationWillBeSentOnlyTheFollowing");

    private static final String PRODUCT_NAME = resources.getString("ProductName");

    private static final String VERSION = resources.getString("Version");

    private static final String OPERATING_SYSTEM = resources.getString("OperatingSystem");

    private static final String JAVA_VENDOR = resources.getString("JavaVendor");

    private static final String JAVA_VERSION = resources.getString("JavaVersion");

    private static final String LANGUAGE = resources.getString("Language");

    private static final String COUNTRY = resources.getString("Country");

    private static final String WHAT_WERE_YOU_DOING_AT_THE_TIME_OR_ANY_OTHER_USEFUL_INFORMATION = resources.getString("WhatWereYouDoingAtTheTimeOrAnyOtherUsefulInformation");

    private static final String SEND = resources.getString("Send");

    private static final String DO_NOT_SEND = resources.getString("DoNotSend");

    private final JFrame frame;

    private static final String THANK_YOU_FOR_REPORTING_THE_ERROR = resources.getString("ThankYouForReportingTheError");

    private static final String JUST_REPORT_ANY_MORE_THIS_SESSION_DO_NOT_TELL_ME_MAX_ONE_PER_MINUTE =
            resources.getString("JustReportAnyMoreThisSessionDoNotTellMeMaxOnePerMinute");

    private static final String DO_NOT_REPORT_ANY_MORE_THIS_SESSION = resources.getString("DoNotReportAnyMoreThisSession");

    private static final String TELL_ME_ABOUT_ALL_ERRORS_THIS_SESSION_MAX_ONCE_PER_MINUTE =
            resources.getString("TellMeAboutAllErrorsThisSessionMaxOnePerMinute");

    private static final String COPY_TO_CLIPBOARD = resources.getString("CopyToClipboard");

    private static final String CONFIGURE = resources.getString("Configure");

    /**
     * When present, the dialog gets a Configure link that runs this callback.
     */
    private final Option<Runnable> configureAction;

    /**
     * frame owns both the report dialog and the message that shows the server's reply.
     */
    public ErrorTracker(final JFrame frame, final String productName, final String version, final Option<Runnable> configureAction) {
        this.frame = frame;
        this.productName = productName;
        this.version = version;
        this.configureAction = configureAction;
    }

    /**
     * Time in ms of the last accepted report; 0 means none yet. That lets the first call through,
     * since now minus 0 is far above 60000, and tells the dialog this is the first report.
     */
    private volatile long lastReportTime = 0;

    /**
     * Returns at once; a report arriving within 60000 ms of the last accepted one is discarded,
     * not queued.
     */
    public void reportError(final Throwable e) {
        final long newTime = System.currentTimeMillis();

        final long copyOfLastReportTime;
        // Check and update share one lock, so two threads failing together cannot both pass the
        // limit. Example: if a report is accepted at T, one at T+30000 is dropped and one at
        // T+61000 is accepted.
        synchronized (this) {
            // less than 60 seconds ago we reported an error
            if ((newTime - lastReportTime) < 60000) {
                return;
            }

            // remember whether an error has been reported before, for the dialog's defaults
            copyOfLastReportTime = lastReportTime;
            this.lastReportTime = newTime;
        }

        // Formatting, dialog scheduling and the quiet send all leave the caller's thread, so
        // reportError can be called from the event thread without blocking it.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The whole trace, causes included, is printed as text; closing the
                    // PrintWriter flushes it into the StringWriter before it is read.
                    final StringWriter stringWriter = new StringWriter();
                    final PrintWriter printWriter = new PrintWriter(stringWriter);
                    e.printStackTrace(printWriter);
                    printWriter.close();

                    // These keys are the form fields that submit posts; UserComment is added
                    // later, and only on the Send path.
                    final Map<String, String> parameters = new HashMap<>();
                    parameters.put("Text", stringWriter.toString());
                    parameters.put("ProductName", productName);
                    parameters.put("Version", version);
                    parameters.put("OS", System.getProperty("os.name") + ' ' + System.getProperty("os.version"));
                    parameters.put("JavaVendor", System.getProperty("java.vendor"));
                    parameters.put("JavaVersion", System.getProperty("java.version"));
                    parameters.put("Language", System.getProperty("user.language"));
                    parameters.put("Country", System.getProperty("user.country"));

                    // The flag is read here on the background thread; if it and sendErrors are
                    // both false, nothing is shown or sent.
                    if (ErrorTracker.this.reportErrorsVisibly) {
                        // The Swing components are built inside invokeLater so that this happens
                        // on the event thread.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                // The body is HTML so the stack trace keeps its line breaks inside
                                // pre; it lists the same values that go into the parameters map,
                                // apart from UserComment.
                                String text = "<html>" + AN_INTERNAL_ERROR_OCCURRED + "<p>"
                                        + NO_IDENTIFYING_INFORMATION_WILL_BE_SENT_ONLY_THE_FOLLOWING + "<p>" + "<pre><code>";

                                text += stringWriter.toString() + "</code></pre>";

                                text += "<p>" + PRODUCT_NAME + ": " + ErrorTracker.this.productName;
                                text += "<br>" + VERSION + ": " + ErrorTracker.this.version;

                                text += "<br>" + OPERATING_SYSTEM + ": " + parameters.get("OS");
                                text += "<br>" + JAVA_VENDOR + ": " + parameters.get("JavaVendor");
                                text += "<br>" + JAVA_VERSION + ": " + parameters.get("JavaVersion");
                                text += "<br>" + LANGUAGE + ": " + parameters.get("Language");
                                text += "<br>" + COUNTRY + ": " + parameters.get("Country");

                                text += "</html>";

                                // A modal dialog: the setVisible(true) call at the end does not
                                // return until the dialog is hidden.
                                final JDialog dialog = new CloseableDialog(ErrorTracker.this.frame, AN_INTERNAL_ERROR_OCCURRED, true);
                                dialog.getContentPane().setLayout(new BorderLayout());
                                final JLabel label = new JLabel(text);
                                label.setBackground(Color.white);
                                // Without setOpaque the white background would not be painted.
                                label.setOpaque(true);
                                dialog.add(new JScrollPane(label));

                                JPanel south = new JPanel(new MigLayout("insets 10"));
                                south.add(new JLabel(WHAT_WERE_YOU_DOING_AT_THE_TIME_OR_ANY_OTHER_USEFUL_INFORMATION));
                                final JTextField textField = new JTextField(40);
                                south.add(new JScrollPane(textField));

                                JButton send = new JButton(SEND);
                                south.add(send);
                                JButton doNotSend = new JButton(DO_NOT_SEND);
                                south.add(doNotSend, "wrap");

                                // The group starts on sending quietly without asking.
                                final JRadioButton justReport = new JRadioButton(JUST_REPORT_ANY_MORE_THIS_SESSION_DO_NOT_TELL_ME_MAX_ONE_PER_MINUTE, true);
                                final JRadioButton noMore = new JRadioButton(DO_NOT_REPORT_ANY_MORE_THIS_SESSION, false);
                                final JRadioButton tellMeAll = new JRadioButton(TELL_ME_ABOUT_ALL_ERRORS_THIS_SESSION_MAX_ONCE_PER_MINUTE, false);

                                ButtonGroup group = new ButtonGroup();
                                group.add(justReport);
                                group.add(noMore);
                                group.add(tellMeAll);

                                south.add(justReport, "wrap");
                                south.add(noMore, "wrap");
                                south.add(tellMeAll, "wrap");

                                // Defaults change only after an earlier report. If earlier errors
                                // were both shown and sent, tellMeAll is preselected; in every
                                // other case justReport stays selected.
                                if (copyOfLastReportTime != 0) {
                                    if (ErrorTracker.this.reportErrorsVisibly) {
                                        if (ErrorTracker.this.sendErrors) {
                                            tellMeAll.setSelected(true); // errors were shown and sent so far
                                        }
                                    } else {
                                        if (ErrorTracker.this.sendErrors) {
                                            justReport.setSelected(true); // errors were sent quietly so far
                                        }
                                    }
                                }

                                // Copies the label text, HTML markup included, to the system
                                // clipboard.
                                HyperButton copyToClipboard = new HyperButton(COPY_TO_CLIPBOARD, new Runnable() {

                                    @Override
                                    public void run() {
                                        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                                        clipboard.setContents(new StringSelection(label.getText()), null);
                                    }
                                });
                                south.add(copyToClipboard);

                                // fj Option is iterable, so the body runs once when an action is
                                // present and not at all when it is none.
                                for (final Runnable action : configureAction) {
                                    HyperButton configure = new HyperButton(CONFIGURE, action);
                                    south.add(configure);
                                }

                                // Maps the radio choice onto the two flags: justReport sends
                                // quietly, noMore drops future reports, and tellMeAll keeps
                                // asking. Both buttons run it, so the choice applies whether or
                                // not this report is sent.
                                final Runnable saveParameters = new Runnable() {

                                    @Override
                                    public void run() {
                                        if (justReport.isSelected()) {
                                            ErrorTracker.this.reportErrorsVisibly = false;
                                            ErrorTracker.this.sendErrors = true;
                                        }
                                        if (noMore.isSelected()) {
                                            ErrorTracker.this.reportErrorsVisibly = false;
                                            ErrorTracker.this.sendErrors = false;
                                        }
                                        if (tellMeAll.isSelected()) {
                                            ErrorTracker.this.reportErrorsVisibly = true;
                                            ErrorTracker.this.sendErrors = true;
                                        }
                                    }
                                };

                                // The dialog is hidden first. The comment is read and the request
                                // made inside a Worker, and the flags are rewritten from its
                                // afterDone hook rather than before the request.
                                send.addActionListener(new ActionListener() {

                                    @Override
                                    public void actionPerformed(final ActionEvent e) {
                                        dialog.setVisible(false);

                                        new Worker() {

                                            @Override
                                            protected void doInBackground() throws Exception {
                                                parameters.put("UserComment", textField.getText());
                                                ErrorTracker.this.submit(parameters);
                                            }

                                            @Override
                                            public void afterDone() {
                                                saveParameters.run();
                                            }
                                        }.execute();
                                    }
                                });
                                // Declining still stores the radio choice, so picking noMore here
                                // stops both later dialogs and later sends.
                                doNotSend.addActionListener(new ActionListener() {

                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        dialog.setVisible(false);
                                        saveParameters.run();
                                    }
                                });

                                dialog.add(south, BorderLayout.SOUTH);

                                dialog.pack();
                                // Height is capped at three quarters of the screen; for example,
                                // on a 1080-pixel-high screen a dialog packed at 1200 becomes 810
                                // high, and the scroll pane takes the difference.
                                dialog.setSize(dialog.getWidth(), (int) Math.min(dialog.getHeight(),
                                        Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 3 / 4.0));
                                dialog.setLocationRelativeTo(ErrorTracker.this.frame);
                                dialog.setVisible(true);
                            }
                        });
                    } else if (ErrorTracker.this.sendErrors) {
                        // Quiet path: submit runs directly on this background thread.
                        submit(parameters);
                    }
                } catch (final RuntimeException e1) {
                    e1.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Posts the parameters as a form request and reads the whole reply as UTF-8 text, line by
     * line. When reportErrorsVisibly is true, a non-blank reply is shown in a message dialog and a
     * blank one becomes a five-second status bar note. After that the flag is set to false. An
     * IOException is printed, skips that assignment and leaves the flag unchanged.
     */
    public void submit(final Map<String, String> parameters) {
        try {
            final URL url = new URL("http://errorreports.example/errors/report.php");
            final StringBuilder builder = new StringBuilder();
            // try-with-resources closes both the stream and the reader, even when reading fails.
            try (final InputStream stream = ClientHttpRequest.post(url, parameters);
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
            }
            if (this.reportErrorsVisibly) {
                // show the server's reply to the user
                if (builder.toString().replaceAll("\n", "").replaceAll("\t", "").trim().length() != 0) {
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // The reply goes to the label unchanged, so a reply starting with
                            // <html> is drawn as markup.
                            final JLabel label = new JLabel(builder.toString());
                            label.setOpaque(true);
                            label.setBackground(Color.white);
                            final JScrollPane scrollPane = new JScrollPane(label);
                            // The scroll pane is fixed at 800 by 600, so a long reply cannot grow
                            // the dialog past that.
                            scrollPane.setMaximumSize(new Dimension(800, 600));
                            scrollPane.setPreferredSize(scrollPane.getMaximumSize());
                            JOptionPane.showMessageDialog(ErrorTracker.this.frame, scrollPane, THANK_YOU_FOR_REPORTING_THE_ERROR, JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                } else {
                    // Uses the shared main status bar, whose timer clears this note after 5000 ms.
                    JStatusBar.getMainSystemStatusBar().setMainMessageAndClear(THANK_YOU_FOR_REPORTING_THE_ERROR, 5 * 1000);
                }
            }
            this.reportErrorsVisibly = false; // so the next time an error occurs we don't ask on screen, we just send them quietly
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

}
