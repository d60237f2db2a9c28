package uk.org.minerio.edp2.client;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The EDP login form. One Action serves both buttons: it gets the command ACTION_LOGIN from the
 * login button (and from Enter in the password field) and ACTION_CANCEL from the cancel button.
 */
public class LoginPanel extends JPanel
{
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(EDPPanel.class.getName());

    public static final String ACTION_LOGIN = "Login";
    public static final String ACTION_CANCEL = "Cancel";

    private final JTextField _username = new JTextField(12);
    private final JPasswordField _password = new JPasswordField(12);
    private final JButton _login = new JButton(ACTION_LOGIN);
    private final JButton _cancel = new JButton(RESOURCES.getString("Cancel"));

    public LoginPanel()
    {
        super(new MigLayout("wrap 2", "[][grow,fill]"));
        add(new JLabel(RESOURCES.getString("Username")));
        add(_username);
        add(new JLabel(RESOURCES.getString("Password")));
        add(_password);
        add(_login, "span 2, split 2, right");
        add(_cancel);
        _cancel.setActionCommand(ACTION_CANCEL);
        _password.setActionCommand(ACTION_LOGIN);
        setLoginEnabled(true);
    }

    public void setLoginAction(Action action)
    {
        _login.setAction(action);
        _cancel.addActionListener(action);
        _password.addActionListener(action);
    }

    /** Enables the form for a login, or, while a login runs, only the cancel button. */
    public void setLoginEnabled(boolean enabled)
    {
        _username.setEnabled(enabled);
        _password.setEnabled(enabled);
        _login.setEnabled(enabled);
        _cancel.setEnabled(!enabled);
    }

    public String getUsername()
    {
        return _username.getText();
    }

    public String getPassword()
    {
        return new String(_password.getPassword());
    }

    public JPasswordField getPasswordField()
    {
        return _password;
    }
}
