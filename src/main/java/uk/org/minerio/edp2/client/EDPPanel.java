/*
 * Swing panel that uses a CardLayout to switch between a login card and an alarms card, and runs
 * login and logout against an EventDistributionPoint taken from EventDistributionPointFactory.
 * Login and logout run on background threads. Status-bar updates, and the card change after
 * logout, are posted back to the event thread with SwingUtilities.invokeLater. Settings are pulled
 * from the SettingsProvider at each login and then act as the factory key, so
 * setEdpSettingsProvider must be called before the first login. The panel listens for property
 * changes on the EDP, so a logoutOnClose event takes the same logout path as the Logout button.
 */
package uk.org.minerio.edp2.client;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.swing.common.JStatusBar;

public class EDPPanel extends JPanel
		implements PropertyChangeListener {

	/**
	 * The bundle is looked up by this class's fully qualified name; a missing bundle or any
	 * missing key below throws when the class is first loaded.
	 */
	private static final ResourceBundle RESOURCES
			= ResourceBundle.getBundle(EDPPanel.class.getName());

	public static final String LOGIN_CARD = "Login";
	public static final String ALARMS_CARD = "Alarms";
	private static final String LOGIN_MESSAGE
			= RESOURCES.getString("Login_msg");
	private static final String LOGOUT_MESSAGE
			= RESOURCES.getString("Logout_msg");
	private static final String LOGIN_FAIL_MESSAGE
			= RESOURCES.getString("Login_failed");
	private static final String LOGOUT_FAIL_MESSAGE
			= RESOURCES.getString("Logout_failed");
	private static final String REMOTE_EVENTS_TITLE
			= RESOURCES.getString("Remote_events_title");

    private Logger _log = null;
    private Settings settings;
    private SettingsProvider settingsProvider;
    /**
     * Volatile because the cancel thread writes it while the login thread reads it, before login
     * and again after it returns.
     */
    private volatile boolean _interrupted = false;
    /**
     * Every login and cancel thread is created in this group, so one interrupt() from the cancel
     * path reaches a login still in progress.
     */
    private ThreadGroup _edpPanelTG = null;
    private CardLayout _cardLayout = null;
    private String _currentCard = null;

    public EDPPanel() {
        initComponents();

        // Set up relationship between components and actions...
        loginPanel.setLoginAction(new LoginAction());
        alarmsPanel.getLogoutButton().setAction(new LogoutAction());
    }

    public void setLoginEnabled(boolean le) {
    	loginPanel.setLoginEnabled(le);
    }
    
    public void setEdpSettingsProvider(SettingsProvider esp) {
        settingsProvider = esp;
    }

    public SettingsProvider getEdpSettingsProvider() {
        return settingsProvider;
    }

    private Settings getEdpSettings() {
    	return settings;
    }
    
    /**
     * Gives an empty address until a login attempt has captured settings.
     */
    public String getEdpIpAddress() {
    	String retStr = "";

    	if (settings != null) {
    		retStr = settings.getIpAddress();
    	}
    	return retStr;
    }
    
    /**
     * Gives 0 until a login attempt has captured settings.
     */
    public int getEdpPort() {
    	int retInt = 0;
    	
    	if (settings != null) {
    		retInt = settings.getPort();
    	}
    	return retInt;
    }
    
    private void setEdpSettings(Settings es) {
    	settings = es;
    }
    
    /**
     * The factory hands back one shared instance per equal Settings and creates it on first
     * request; with no settings yet captured it returns null.
     */
    public EventDistributionPoint getEdp() {
    	return EventDistributionPointFactory.getEdp(settings);
    }
    
    private void setCurrentCard(String card) {
    	_currentCard = card;
    }
    
    public String getCurrentCard() {
    	return _currentCard;
    }
    
    private CardLayout getCardLayout() {
    	if (_cardLayout == null) {
    		_cardLayout = new CardLayout();
    	}
    	return _cardLayout;
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        loginPanel = new uk.org.minerio.edp2.client.LoginPanel();
        alarmsPanel = new uk.org.minerio.edp2.client.AlarmsPanel();

        // The same lazily created CardLayout must be used here and in swapTo, because show() only
        // works with the layout installed on this panel.
        setLayout(getCardLayout());

        setBorder(javax.swing.BorderFactory.createTitledBorder(REMOTE_EVENTS_TITLE));
        // The literal card names must stay equal to LOGIN_CARD and ALARMS_CARD, which swapTo is
        // called with.
        add(loginPanel, "Login");

        add(alarmsPanel, "Alarms");

    }//GEN-END:initComponents
    
    /**
     * Shows the requested card and records its name, so getCurrentCard reports the last card shown
     * through this method.
     */
    public void swapTo(String card) {
    	getCardLayout().show(this, card);
    	if (_currentCard == null
    			|| (_currentCard != null
    			&& !_currentCard.equals(card))) {
    		_currentCard = card;
    	}
    }
   
    /**
     * Performs logout.
     */
    protected void performLogout() {
        // Log out of EDP...
        new Thread() {
            
        	@Override
            public void run() {

                // The main status bar is shared, so every change to it is posted to the event
                // thread rather than made from this worker.
                final JStatusBar statusBar = JStatusBar.getMainSystemStatusBar();
                SwingUtilities.invokeLater(new Runnable() {
                    
                	public void run() {
                        statusBar.setMainMessage(LOGOUT_MESSAGE);
                        statusBar.setShowIndeterminateProgress();
                    }
                });
                // Blocks this worker thread, not the event thread, until the EDP answers.
                HashMap<String, String> edpResponseMap = getEdp().logout();
                SwingUtilities.invokeLater(new Runnable() {
                    
                	public void run() {
                        statusBar.setMainMessage(null);
                        statusBar.setShowProgress(false);
                    }
                });
                // Same settings, so the factory returns the instance just logged out of, and the
                // listener can be detached from it.
                EventDistributionPoint edp = getEdp();
                
                if (edp != null) {
                	edp.removePropertyChangeListener(EDPPanel.this);
                }
                
                // Perform all logout actions
                alarmsPanel.performLogoutActions();
                
                // Destroys the instance's cache manager and drops it from the factory, so the next
                // getEdp with these settings builds a fresh instance.
                EventDistributionPointFactory.destroyEdp(getEdpSettings());

                // Stays 0 when the response is null, has no ERROR_NUMBER entry, or holds text that
                // does not parse as an integer.
                int errorCode = 0;

                if (edpResponseMap != null) {
                    String ecStr = edpResponseMap.get("ERROR_NUMBER");

                    if (ecStr != null) {
                        try {
                            errorCode = Integer.parseInt(ecStr);
                        } catch (NumberFormatException ex) {
                            if (getLog().isEnabledFor(Level.DEBUG)) {
                                getLog().debug("EDP response error - "
                                        + ex.getMessage());
                            }
                        }
                    }
                }
                boolean loggedOut = false;
                // A final copy is needed because errorCode is reassigned above and so cannot be
                // captured by the Runnable.
                final int finalErrorCode = errorCode;
                SwingUtilities.invokeLater(new Runnable() {

                	public void run() {
                // An ERROR_NUMBER of -4 selects the local-only logout path; other codes fall
                // through to the success check.
                if (finalErrorCode == -4) {
                    performSpoofLogout();
                } else if (!(getEdp()).wasRequestSuccesful(edpResponseMap)) {
                    JOptionPane.showMessageDialog(EDPPanel.this, LOGOUT_FAIL_MESSAGE);
                } else {

                    // Swap to the Login card...
                    swapTo(LOGIN_CARD);
                    setBorder(BorderFactory.createTitledBorder(REMOTE_EVENTS_TITLE));
                }
                	}
                });
            }
        }.start();
    }
    
    /**
     * Performs logout without sending anything to EDP.
     */
    private void performSpoofLogout() {
        
    	EventDistributionPoint edp = getEdp();
        if (edp != null) {
        	edp.removePropertyChangeListener(this);
        }
        
     // Perform all logout actions
        alarmsPanel.performLogoutActions();
        
        EventDistributionPointFactory.destroyEdp(settings);

        swapTo(LOGIN_CARD);
        setBorder(BorderFactory.createTitledBorder(REMOTE_EVENTS_TITLE));
    }
    
    /**
     * Handles property changes from the EDP instance.
     */
    public void propertyChange(PropertyChangeEvent evt) {

        if (EventDistributionPoint.logoutOnClose.matches(evt)) {
            performLogout();
        }
    }
    
    private Logger getLog() {
        if (_log == null) {
            _log = Logger.getLogger(EDPPanel.class);
        }
        return _log;
    }
    
    /**
     * Created on first use, so login threads and the cancel thread started later share one group.
     */
    private ThreadGroup getEDPLoginTG() {
        if (_edpPanelTG == null) {
            _edpPanelTG = new ThreadGroup("EDPPanel");
        }
        return _edpPanelTG;
    }
    
    /**
     * A single action backs both the login and cancel controls; the action command of each event
     * chooses which branch the worker thread runs.
     */
    private class LoginAction extends AbstractAction {

        LoginAction() {
            putValue(Action.NAME, LoginPanel.ACTION_LOGIN);
            putValue(Action.SHORT_DESCRIPTION, LOGIN_MESSAGE);
        }

        public void actionPerformed(final ActionEvent e) {

        	// Cleared before each new thread starts; a cancel thread sets it back to true once it
        	// has interrupted the group.
        	_interrupted = false;
        	
        	new Thread(getEDPLoginTG(), new Runnable() {

                public void run() {
                    if (e.getActionCommand().equals(LoginPanel.ACTION_LOGIN)) {

                        JStatusBar statusBar = JStatusBar.getMainSystemStatusBar();
                        // Settings are read fresh from the provider on every login, so a changed
                        // provider value leads to a different factory instance.
                        setEdpSettings(getEdpSettingsProvider().getEdpSettings());
                        EventDistributionPoint edp = getEdp();
                        boolean loginOk = false;
                        HashMap<String, String> edpResponseMap = null;
                        try {
                            String username = loginPanel.getUsername();
                            String password = loginPanel.getPassword();
                            loginPanel.setLoginEnabled(false);
                            SwingUtilities.invokeLater(new Runnable() {
                                
                            	public void run() {
                                    statusBar.setMainMessage(LOGIN_MESSAGE);
                                    statusBar.setShowIndeterminateProgress();
                                }
                            });
                            if (edp != null && !_interrupted) {
                            	// Removing before adding keeps repeated logins from registering
                            	// this panel twice on the same shared EDP.
                            	edp.removePropertyChangeListener(EDPPanel.this);
                            	edp.addPropertyChangeListener(EDPPanel.this);
                            	edpResponseMap = edp.login(username, password, true);
                            	loginOk = true;
                            }
                        } catch (Exception ex) {
                            if (getLog().isEnabledFor(Level.DEBUG)) {
                                getLog().debug("EDP login error - "
                                        + ex.getMessage());
                            }
                        } finally {
                            SwingUtilities.invokeLater(new Runnable() {

                            	public void run() {
                            // Clears the message only if it is still the login message, so a
                            // message set meanwhile by other code is kept.
                            if (LOGIN_MESSAGE.equals(statusBar.getMainMessage().getText())) {
                                statusBar.setMainMessage(null);
                            }
                            statusBar.setShowProgress(false);
                            	}
                            });
                            loginPanel.setLoginEnabled(true);
                        }
                        // Both calls resolve to the instance used for login, because settings have
                        // not changed since it was fetched.
                        if (getEdp() == null || !getEdp().wasRequestSuccesful(edpResponseMap)) {
                            JOptionPane.showMessageDialog(EDPPanel.this,
                                    LOGIN_FAIL_MESSAGE);
                        } else {
                        	// A cancel arrived while the request was in flight: if the server
                        	// replied, it is logged out again and the panel stays on the login
                        	// card.
                        	if (_interrupted) {
                                if (edpResponseMap != null) {
                                	try {
                                		edp.logout();
                                	} catch (Exception ex) {
                                		if (getLog().isEnabledFor(Level.DEBUG)) {
                                			getLog().debug("EDP login error - "
                                					+ ex.getMessage());
                                		}
                                	}
                                }
                                statusBar.setShowProgress(false);
                                return;
                        	}
                            // The alarms panel and its new tree model get the same settings, so
                            // they reach the same factory instance this login used.
                            alarmsPanel.setEdpSettings(getEdpSettings());
                            alarmsPanel.getTable().setTreeTableModel(
                                           new AlarmsTreeTableModel(getEdpSettings(),
                                                                    alarmsPanel.getTable()));
                            swapTo(ALARMS_CARD);
                            loginPanel.getPasswordField().setText("");
                            // The border title gains the logged-in username, and each logout path
                            // resets it to the plain title.
                            String panelTitle = REMOTE_EVENTS_TITLE + " [" + loginPanel.getUsername() + "]";                          
                            setBorder(BorderFactory.createTitledBorder(panelTitle));
                        }
                    } else if (e.getActionCommand().equals(LoginPanel.ACTION_CANCEL)) {
                    	try {
                    		// Interrupts every thread in the group, including a login thread still
                    		// waiting on edp.login.
                    		getEDPLoginTG().interrupt();
                    		_interrupted = true;
                    		loginPanel.setLoginEnabled(true);
                    	} catch (Exception ex) {
                        	if (getLog().isEnabledFor(Level.DEBUG)) {
                        		getLog().debug("EDP logout error - "
                        				+ ex.getMessage());
                        	}
                        }
                    } 
                }
            }).start();
        }
    }
    
    /**
     * Unlike the other messages, the name and tooltip here are fixed strings rather than bundle
     * entries.
     */
    private class LogoutAction extends AbstractAction {

        LogoutAction() {
            putValue(Action.NAME, "Logout");
            putValue(Action.SHORT_DESCRIPTION, "Logout from EDP");
        }

        public void actionPerformed(ActionEvent e) {
            performLogout();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private uk.org.minerio.edp2.client.AlarmsPanel alarmsPanel;
    private uk.org.minerio.edp2.client.LoginPanel loginPanel;
    // End of variables declaration//GEN-END:variables
}
