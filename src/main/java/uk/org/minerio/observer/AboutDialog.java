package uk.org.minerio.observer;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import uk.org.minerio.control.SDKInfo;
import uk.org.minerio.swing.CloseableDialog;
import uk.org.minerio.util.MineRioLog;

@SuppressWarnings("serial")
class AboutDialog extends CloseableDialog {

    public static final String COPYRIGHT = "(C) 2010 Example Holdings Ltd";

    /**
     * The bundle is looked up under this class's fully qualified name, and every getString below
     * runs during class initialisation, so a missing key throws MissingResourceException the first
     * time the class is used rather than when the dialog is shown.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(AboutDialog.class.getName());

    private static final String ERROR_UNABLE_TO_INSTANTIATE_ABOUT_DIALOG = "Unable to instantiate AboutDialog class";

    /**
     * The title of the dialog
     */
    private static final String DIALOG_TITLE = resources.getString("DialogTitle");
    private static final String APPLICATION_NAME = resources.getString("ApplicationName");
    private static final String OK_BUTTON = resources.getString("okButtonLabel");
    private static final String BUILT_USING = resources.getString("BuiltUsing");
    private static final String JAVA_VERSION = resources.getString("JavaVersion");
    private static final String TOOLKIT_NAME_AND_VERSION = "MineRio Client Toolkit V";

    /**
     * JLabel renders text beginning with <html> as HTML, which lets each notice break onto two
     * centred lines inside a single label.
     */
    private static final String APACHE_ATTRIBUTION = "<html><center>" + "This product includes software developed by the" + "<br>" + "Apache Software Foundation (http://www.apache.org/)" + "</center></html>";

    private static final String ITEXT_ATTRIBUTION = "<html><center>" + "This product includes the iText library - " + "<br>" + "copyright (C) 1999-2005 by Jane Example and John Sample. All Rights Reserved." + "</center></html>";

    /**
     * Creates a new instance of AboutDialog
     */
    AboutDialog(JFrame frame) {
        super(frame);

        // A failure while building the content is logged instead of thrown, so the constructor
        // still returns a dialog, possibly without content.
        try {
            initialise();
        } catch(Exception ex) {
            MineRioLog.logError(AboutDialog.class, ERROR_UNABLE_TO_INSTANTIATE_ABOUT_DIALOG, ex);
        }
    }

    /**
     * Configures the dialog for use
     */
    private void initialise() {
        getContentPane().add(createAboutPanel());
        setTitle(DIALOG_TITLE);
        setResizable(false);
        // pack sizes the window to the panel's preferred size, so it has to come after the panel
        // is added.
        pack();
    }

    /**
     * Creates the panel containing all of the dialog
     * @return the newly created panel
     */
    private JComponent createAboutPanel() {
        // The name, the letter V and the version are joined with no separator added here; for
        // example "Observer " and "3.1" give "Observer V3.1".
        final JLabel applicationInfo = new JLabel(APPLICATION_NAME + 'V' + MineRioObserVer.VERSION);

        applicationInfo.setFont(applicationInfo.getFont().deriveFont(Font.BOLD));

        final JButton okButton = new JButton(OK_BUTTON);

        // Not focusable, so the button takes no keyboard focus when the dialog opens.
        okButton.setFocusable(false);
        okButton.addActionListener(new OKButtonHandler());

        final JPanel jPanel = new JPanel(new GridBagLayout());

        jPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // Every component sits in column 0, with gridy 0 to 6 giving its row, no fill and zero
        // weight, so each keeps its preferred size centred in the column; text rows get 10-pixel
        // side insets.
        jPanel.add(applicationInfo, new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 10), 0, 0));
        jPanel.add(new JLabel(BUILT_USING + TOOLKIT_NAME_AND_VERSION + SDKInfo.VERSION),
                    new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 10), 0, 0));
        jPanel.add(new JLabel(JAVA_VERSION + System.getProperty("java.version")),
                   new GridBagConstraints(0, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 10), 0, 0));

        jPanel.add(new JLabel(COPYRIGHT), new GridBagConstraints(0, 3, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 10), 0, 0));
        jPanel.add(new JLabel(APACHE_ATTRIBUTION), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 10), 0, 0));
        jPanel.add(new JLabel(ITEXT_ATTRIBUTION),  new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 10, 2, 10), 0, 0));
        jPanel.add(okButton,         new GridBagConstraints(0, 6, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        return jPanel;
    }

    /**
     * OK only disposes the dialog, which releases its window; nothing else happens on close.
     */
    class OKButtonHandler implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            dispose();
        }
    }

}
