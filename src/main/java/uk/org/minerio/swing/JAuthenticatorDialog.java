package uk.org.minerio.swing;

import java.awt.Frame;

import uk.org.minerio.awt.HttpAuthenticationDialog;

/**
 * The user name and password prompt HttpManager shows when a server asks for authentication:
 * the awt HttpAuthenticationDialog, titled with the server's prompt, its host and the file asked
 * for, with the answer split into user name and password.
 */
final class JAuthenticatorDialog extends HttpAuthenticationDialog
{
    private static final long serialVersionUID = 1L;

    private boolean asking;
    private String answer;

    JAuthenticatorDialog(final Frame owner, final String host, final String prompt, final String file)
    {
        super(owner, prompt + " (" + host + file + ")");
    }

    /** Showing the dialog waits for the user's answer. */
    @Override
    public void setVisible(final boolean b)
    {
        if (b && !asking)
        {
            asking = true;
            try
            {
                answer = getPasswordAuthentication();
            }
            finally
            {
                asking = false;
            }
        }
        else
        {
            super.setVisible(b);
        }
    }

    boolean isCancelled()
    {
        return answer == null;
    }

    String getUsername()
    {
        return answer.substring(0, answer.indexOf(':'));
    }

    char[] getPassword()
    {
        return answer.substring(answer.indexOf(':') + 1).toCharArray();
    }
}
