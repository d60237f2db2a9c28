/*
 * Wraps an activity log panel, which also follows the org.jboss logger at INFO, in a dialog whose
 * content panel and title are built on first request; each show or hide first passes the
 * visibility flag to the panel's initial list view.
 */
package uk.org.minerio.observer;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.apache.log4j.Level;

import uk.org.minerio.swing.ActivityLogPanel;
import uk.org.minerio.swing.MineRioDialog;

/**
 * The dialog that shows the activity log record
 */
@SuppressWarnings("serial")
class ActivityLogDialog extends MineRioDialog {

    private static final ResourceBundle resources = ResourceBundle.getBundle(ActivityLogDialog.class.getName());

    private static final String DIALOG_TITLE = resources.getString("DialogTitle");

    private ActivityLogPanel _logPanel;

    JPanel contentPane;

    /**
     * Creates a new instance of ActivityLogDialog
     *
     * @param parent The parent JFrame for the dialog
     */
    ActivityLogDialog(final JFrame parent) {
        super();
        setParent(parent);
        // Creates the log panel up front so it exists before getPanel or setVisible ask for it.
        getActivityLogPanel();
    }

    private ActivityLogPanel getActivityLogPanel() {
        // The panel is built only once; if construction fails the stack trace is printed, the
        // field stays null and the next call tries again.
        if(_logPanel==null) {
            try {
                _logPanel = new ActivityLogPanel();
		_logPanel.addLogger("org.jboss", Level.INFO);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return _logPanel;
    }

    @Override
    public void setVisible(final boolean visible) {
        // Initialise the panel state
        if(visible) {
            // The flag reaches the panel before the window changes state, so the list view is set
            // before the dialog appears or hides.
            getActivityLogPanel().setInitialListView(true);
        } else {
          getActivityLogPanel().setInitialListView(false);
        }

        super.setVisible(visible);
    }


    /**
     * Gets the main content panel for the dialog
     */
    @Override
    public JPanel getPanel() {
        // Built on the first call only; the title is set here as well, so it is applied when the
        // content is first requested.
        if(contentPane==null) {
            contentPane = new JPanel(new BorderLayout());
            contentPane.add(getActivityLogPanel(), BorderLayout.CENTER);
            setTitle(DIALOG_TITLE);
        }

        return contentPane;
    }
}
