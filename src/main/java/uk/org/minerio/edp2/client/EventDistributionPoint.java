package uk.org.minerio.edp2.client;

import fj.data.Option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;
import org.jboss.cache.Fqn;

import uk.org.minerio.common.edp.db.cache.Alarm;
import uk.org.minerio.common.edp.db.cache.AlarmAction;
import uk.org.minerio.common.edp.db.cache.AlarmSession;
import uk.org.minerio.common.edp.db.cache.AlarmSource;
import uk.org.minerio.common.edp.db.cache.CacheManager;
import uk.org.minerio.common.edp.db.cache.CachedDBTable;
import uk.org.minerio.common.edp.db.cache.CachedDBTableListener;
import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.ImageSources;
import uk.org.minerio.control.Layout;
import uk.org.minerio.control.MineRioControl;
import uk.org.minerio.control.Property;
import uk.org.minerio.control.PropertyFirer;
import uk.org.minerio.control.PropertyFirers;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.swing.JSiteTree;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.MineRioDevice;
import uk.org.minerio.util.MineRioBase64;
import uk.org.minerio.watch.Watch;

/**
 * <p>
 * This class allows access to the Event Distribution Point servlet for logging in to the servlet and managing the acceptance / closing of alarms
 * </p>
 * 
 * @see Settings
 * 
 * 
 * 
 */
public class EventDistributionPoint implements MineRioControl {


	/**
	 * This is the property fired when a user logs in
	 */
	public static final Property<  String        >  loggedIn         = new Property<  String        >( "EventDistributionPoint.loggedIn"         ,   String.class         );
	/**
	 * This is the property fired when recording of an alarm's video log should start
	 */
	public static final Property<  String        >  recordOn         = new Property<  String        >( "EventDistributionPoint.recordOn"         ,   String.class         );
	/**
	 * This Watch fires when the alarm session id changes
	 */
	public final Watch< String > alarmSessionId = new Watch<String>();
	
	public static final String EDP_CLOSE_ALARM_ERROR = "EDP_CloseAlarmError";
	/**
	 * This property fires when the user wants to logout
	 */
	public static final Property<  Integer       > logoutOnClose = new Property<  Integer       >( "EDP_LOGOUT_ON_CLOSE"                    , Integer.class           );
	/**
	 * Response map key holding the HTTP response code
	 */
	public static final String HTTP_RESPONSE_CODE = "CONNECTION_HTTP_RESPONSE_CODE";
	public static final String HTTP_EDP_COMMS_ERROR = "HTTP_EDP_COMMS_ERROR";
	public static final String ERROR_REQUEST_MAP_NULL = "Request map is null";
	public static final String ERROR_REQUEST_MAP_NO_ACTION = "Request map contains no servlet action";
	/**
	 * accept all new alarms option
	 */
	public final static boolean ACCEPT_ALL_SUITABLE_ALARMS = true;
	/**
	 * withdraw from new alarms option
	 */
	public final static boolean DO_NOT_ACCEPT_ALARMS = false;
	private static final String EDP_REQUEST_SERVLET_ACTION = "EDP_REQUEST_SERVELT_ACTION";
	private static final String EDP_PATH = "/edp";
	private static final String DEFAULT_TITLE = "Mr";
	private static final String DEFAULT_MOBILE = "00000000";
	private static final String DEFAULT_PHONE = "00000000";
	private static final String DEFAULT_FAX = "00000000";
	private static final String DEFAULT_EMAIL = "xxx@yyy.com";
	private static final String DEFAULT_BILLING_RATE = "20";
	private static final String DEFAULT_ADDRESS = "100 The Street";

	/**
	 * the networkAddress address of the EDP servet
	 */
	private String _address;

	/**
	 * Reference to the EDP 2 Cache Manager.
	 */
	private CacheManager _cacheManager;

	/**
	 * The id of the alarm session we are currently handling (if any).
	 */
	private String _alarmSessionId;

	/**
	 * The previous alarm seesion id                  
	 */
	private String _previousSessionId = "helloMum";


	/**
	 * The session id returned by the server on logging in.
	 */
	private String _userSessionId;

	/**
	 * The flag for whether recording is taking place
	 */
	private boolean _isRecording = false;

	/**
	 * This handler listens for new alarms.
	 */
	private NewAlarmHandler _newAlarmHandler;
	

	/**
	 * A reference to the control APIs
	 */
	private ControlSet _controlSet;
	
	
	/**
	 * The alarm action listener
	 */
	private AlarmActionListener _alarmActionListener;


	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private final PropertyFirer firer = PropertyFirers.getInstance(pcs);

	/**
	 * Flag to indicate if we are currently dealing with a user request.
	 */
	private boolean _userBusy = false;

	private boolean _closingAlarms = false;

	private final boolean _edpCommsErrorFlag = false;

	private Settings settings;
	
	private Logger _log;
	
	private HashSet<String> _validArcIdSet;
	
	private DisconnectListener _disconnectListener;

	private SessionListener _sessionListener = null;

	private ExecutorService _executor;

	private final AlarmSessionListener _alarmSessionListener = new AlarmSessionListener();//Registered with the CacheManager in setCacheManager()

	private MineRioBase64 _base64 = null;

	private Semaphore _semaphore = null;
	/**
	 * Creates a new EventDistributionPoint with the given EdpSettings.
	 * 
	 * @param settings
	 *            The Settings required to create a connection to an Event
	 *            Distribution Point Server.
	 * 
	 * @see Settings
	 * 
	 * @throws IllegalArgumentException
	 *             Thrown if the EDP Server connection could not be resolved
	 */
	public EventDistributionPoint(Settings settings) {
		setEdpSettings(settings);
	}


	/**
	 * Gets the error text for the error that occured when performing the
	 * request that produced the response map passed in.
	 * 
	 * @param edpResponseMap
	 *            The response map returned from the EDP Server.
	 * @return Returns the error text for a request. Returns null if there isn't
	 *         any.
	 */
	public static String getErrorText(HashMap<String, String> edpResponseMap) {
		String retStr = null;
		if (edpResponseMap != null) {
			retStr = edpResponseMap.get("ERROR_TEXT");
		}

		return retStr;
	}

	
	/**
	 * Add session listener
	 * 
	 * @param l The session listener
	 */
	public void addSessionListener(SessionListener l) {
		_sessionListener = l;
	}

	
	/**
	 * Get session listener
	 * 
	 * @return _sessionListener the instance of session listener
	 */
	public SessionListener getSessionListener() {
		return _sessionListener;
	}

	
	/**
	 * Notify that a new alarm session was opened with the following alarm
	 * 
	 * @param alarm the first alarm opened within the sessions
	 */
	protected void fireNewSessionEvent(Alarm alarm) {
		if (_sessionListener != null) {
			_sessionListener.notifyNewAlarmSession(alarm);
		}
	}

	
	/**
	 * Gets the log
	 * @return _log
	 * 			The logger
	 */
	private Logger getLog() {
		if (_log == null) {
			_log = Logger.getLogger(EventDistributionPoint.class);
		}
		return _log;
	}

	
	/**
	 * Tests if the request was successful.
	 * 
	 * @param edpResponseMap
	 *            The response map returned from the EDP Server.
	 * @return Returns true if the request this map represents was succesful,
	 *         else false.
	 */
	public static boolean wasRequestSuccesful(
			HashMap<String, String> edpResponseMap) {
		int responseCode = Integer.MIN_VALUE;

		if (edpResponseMap != null) {
			String conValStr = edpResponseMap
					.get(HTTP_RESPONSE_CODE);
			if (conValStr != null) {
				try {
					responseCode = Integer.parseInt(conValStr);
				} catch (NumberFormatException nfe) {
				}

			}
		}

		return responseCode == HttpURLConnection.HTTP_OK;

	}

	
	/**
	 * Gets the set of valid arc ids, creating it if needed
	 * 
	 * @return _validArcIdSet
	 */
	private HashSet<String> getValidArcIdSet() {
		if (_validArcIdSet == null) {
			_validArcIdSet = new HashSet<String>();
		}
		return _validArcIdSet;
	}

	
	/**
	 * Add valid site id
	 * 
	 * @param arcId the site id to add to the array of valid arc ids
	 */
	public synchronized void addValidArcId(String arcId) {
		if (arcId != null && arcId.length() > 0) {
			getValidArcIdSet().add(arcId);
		}
	}

	
	/**
	 * Check to see if an arc id (as passed)
	 * is a valid arc id
	 *  
	 * @param arcId The arc id to be checked
	 * @return boolean (true of false), whether the arc id is valid
	 */
	public boolean isValidArcId(String arcId) {
		return (getValidArcIdSet().isEmpty() || getValidArcIdSet().contains(
				arcId));
	}

	
	/**
	 * Get a list of all the valid arc ids
	 * 
	 * @return String[] of all the valid arc ids
	 */
	public synchronized String[] getValidArcIds() {
		String[] validArcIds = new String[getValidArcIdSet().size()];
		validArcIds = getValidArcIdSet().toArray(validArcIds);
		return validArcIds;
	}

	
	/**
	 * Clear all valid set
	 */
	public synchronized void clearValidArcIds() {
		getValidArcIdSet().clear();
	}

	/**
	 * Get the single disconnect listener and instantiate it is it is null
	 * 
	 * @return _disconnectListener
	 * 			The disconnect listener
	 */
	private DisconnectListener getDisconnectListener() {
		if (_disconnectListener == null) {
			synchronized (this) {
				if (_disconnectListener == null) {
					_disconnectListener = new DisconnectListener();
				}
			}
		}
		return _disconnectListener;
	}

	
	/**
	 * Attempts to log into the EDP Server using the specified username and password.
	 * 
	 * @param username
	 *            the name of the user with which to attempt to log in
	 * 
	 * @param password
	 *            the password of the user logging in
	 * @param acceptAlarms
	 *            - if true, logging in will automatically cause the client to
	 *            accept suitable new alarms
	 * 
	 * @return Returns a map containing the results of the log in request.
	 */
	public HashMap<String, String> login(String username, String password,
			boolean acceptAlarms) {
		HashMap<String, String> edpResponseMap = null;
		if (username != null && password != null) {
			edpResponseMap = edpLogin(username, password);

			if (wasRequestSuccesful(edpResponseMap)) {
				try {
					setUserSessionId(edpResponseMap.get("userSessionId"));

					if (acceptAlarms) {
						String urlOfCacheConfig = "http://" + _address + EDP_PATH + "/cacheConfig.xml";
						System.setProperty("jgroups.tcpping.initial_hosts",_address.split(":")[0]+"[7800]");
						setCacheManager(CacheManager.getCacheManagerFromURL(urlOfCacheConfig));

						/* once the user has logged in we show any existing alarms*/
						AcceptAlarm eaa = new AcceptAlarm(this);
						eaa.setAcceptType(2);
						performAcceptAttempt(eaa);

						// Attach a disconnect listener to the control set so
						// that we can automatically accept a new call when
						// notified that we have disconnected.
						if (_controlSet != null) {
							_controlSet.addPropertyChangeListener(getDisconnectListener());
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					getLog().error("Failed to set up alarm handling after login", ex);
					logout();
					edpResponseMap.put(HTTP_RESPONSE_CODE, "" + Integer.MIN_VALUE);
					edpResponseMap.put("ERROR_TEXT", "Failed to set up alarm handling after login");
				}
			}
		}

		return edpResponseMap;
	}

	
	/**
	 * Fires a logout request
	 */
	public void raiseLogoutRequest() {
		logoutOnClose.changed(firer,0,1);
	}
	
	/**
	 * Attempts to log out of the EDP Server. The EDP Client should first log out from the EDP Server before exiting.
	 * 
	 * @return Returns a hash map containing the results of the logout request.
	 */
	public HashMap<String, String> logout() {

		HashMap<String, String> edpResponseMap = null;

		if (isLoggedIn()) {
			edpResponseMap = edpLogout();

			if (wasRequestSuccesful(edpResponseMap)) {
				if (_controlSet != null) {
					_controlSet.removePropertyChangeListener(getDisconnectListener());
				}

				closeEdpResources();
			}
		}

		return edpResponseMap;
	}

	/**
	 * Closes and cleans up all the resources used by the EDP.
	 */
	private void closeEdpResources() {
		stopRecordLog();
		disconnectFromIS();
		if ( _cacheManager != null ) {
			_cacheManager.destroy();
		}
		getAcceptExecutor().shutdownNow();
		_executor = null;

		addSessionListener(null);
		setCacheManager(null);
		setAlarmSessionId(null);
		setUserSessionId(null);

	}

	
	/**
	 * Try to accept any new alarm
	 * 
	 * @param alarm the new alarm
	 * @param acceptAll true if all alarms to be accepted
	 * @return the number of alarms accepted
	 */
	private int makeAcceptAttempt(Alarm alarm, boolean acceptAll) {
		int retInt = 0;
		if (!_userBusy) {
			HashMap<String, String> edpResponseMap = _acceptAlarm(alarm);
			if (EventDistributionPoint.wasRequestSuccesful(edpResponseMap)) {
				retInt = 1;
				boolean showAlarm = false;
				if (getNumberOfAlarmsInSession() == 1) {
					showAlarm = true;
				}
				if (!alarm.getArcId().equals("") && acceptAll && !_userBusy) {
					retInt = acceptAllAlarmsFrom(alarm.getArcId()) + 1;
				}
				if (showAlarm) {
					showAlarm(alarm);
				}
			}
		}
		return retInt;
	}

	
	/**
	 * Tries to accept the alarm that was passed into the method. Can be null
	 * but will log an error message when this is the case as trying to add a
	 * null alarm means their is a bug with the caller of the method.
	 * 
	 * @param alarm
	 * @return Return a map containing the results of the accept alarm request.
	 */
	private HashMap<String, String> _acceptAlarm(Alarm alarm) {
		HashMap<String, String> edpResponseMap = null;
		if (alarm != null) {
			if (isLoggedIn()) {
				edpResponseMap = edpAcceptAlarm("" + alarm.getAlarmId());
				if (wasRequestSuccesful(edpResponseMap)) {
					addValidArcId(alarm.getArcId());
					fireNewSessionEvent(alarm);
					if (!_isRecording) {
						if (isStartRecordLog(alarm)) {
							_isRecording = true;
						}
					}
				}
			}
		} else {
			getLog().error("ERROR: Attempting to accept a null alarm!");
		}
		return edpResponseMap;
	}

	
	/**
	 * Show the actual alarm (pop it on the screen)
	 * 
	 * @param alarm
	 *            The Alarm that should be shown on the video card. If this is
	 *            null nothing will be shown on the video card.
	 */
	public void showAlarm(Alarm alarm) {
		if (isLoggedIn() && _cacheManager != null) {
			if (alarm != null) {
				new ShowAlarmTask(alarm).start();
			} else {
				getLog().error("[showAlarm] Alarm == null");
			}
		}
	}

	
	/**
	 * Tries to close the currently open alarm.
	 * 
	 * @param reasonId
	 *            The ID of the alarm close reason.
	 * @param note
	 *            The text to describe the alarm close reason.
	 * 
	 * @return Returns a map containing the results of the close alarm request.
	 */
	public HashMap<String, String> closeAlarm(String reasonId, String note) {
		HashMap<String, String> edpResponseMap = null;

		if (isLoggedIn()) {
			String asid = _alarmSessionId;
			edpResponseMap = edpCloseAlarm(asid, reasonId, note);

			if (EventDistributionPoint.wasRequestSuccesful(edpResponseMap)) {
				if (_sessionListener != null) {
					_sessionListener.notifyAlarmSessionClosed(asid);
				}
				cleanupAfterCallClosed(asid);

			}
		}
		return edpResponseMap;
	}

	
	/**
	 * Tries to close the alarm of another alarm session
	 * 
	 * @param alarmSessionId
	 * 			The id of the alarm session to close
	 * @param reasonId
	 * 			The reason id to close the session
	 * @param note
	 * 			The note for the close session
	 * @return edpResponseMap
	 * 			The resulting response from the EDP server
	 */
	public HashMap<String, String> closeOtherSessionsAlarm(String alarmSessionId, String reasonId, String note) {
		HashMap<String, String> edpResponseMap = null;

		if (isLoggedIn()) {
			edpResponseMap = edpCloseAlarm(alarmSessionId, reasonId, note);

			if (EventDistributionPoint.wasRequestSuccesful(edpResponseMap)) {
				if (_sessionListener != null) {
					_sessionListener.notifyAlarmSessionClosed(alarmSessionId);
				}
			}
		}
		return edpResponseMap;
	}

	private synchronized Semaphore getSemaphore() {
		if (_semaphore == null) {
			_semaphore = new Semaphore(1);
		}
		return _semaphore;
	}

	private void cleanupAfterCallClosed(String asid) {
		try {
			getSemaphore().acquire();
			getLog().debug(" <cleanupAfterCallClosed> 1. "
					+ _alarmSessionId);
			if (_alarmSessionId != null && _alarmSessionId.equals(asid)) {
				getLog().debug(" <cleanupAfterCallClosed> 2. "
						+ _alarmSessionId);
				stopRecordLog();
				getLog().debug(" <cleanupAfterCallClosed> 3. "
						+ _alarmSessionId);
				clearValidArcIds();
				getLog().debug(" <cleanupAfterCallClosed> 4. "
						+ _alarmSessionId);
				setAlarmSessionId(null);
				getLog().debug(" <cleanupAfterCallClosed> 5. "
						+ _alarmSessionId);
				disconnectFromIS();
				getLog().debug(" <cleanupAfterCallClosed> 6. "
						+ _alarmSessionId);

				/* now display oldest call in queue */
				AcceptAlarm eaa = new AcceptAlarm(this);
				eaa.setAcceptType(2);
				getLog().debug("<cleanupAfterCallClosed> 7. "
						+ _alarmSessionId);
				this.performAcceptAttempt(eaa);
			}
		} catch (Exception ie) {
			getLog().warn("<cleanupAfterCallClosed> 8. Exception caught whilst attempting cleanup", ie);
		}finally {
			getSemaphore().release();
		}
	}

	
	/**
	 * Attempts to update a user that already exists servlet.
	 * 
	 * @param userId
	 * @param userName
	 * @param firstName
	 * @param lastName
	 * 
	 * @return Returns a map containing the results of the update user request.
	 */
	public HashMap<String, String> updateUser(String userId, String userName,
			String firstName, String lastName) {

		HashMap<String, String> edpResponseMap;

		if (isLoggedIn()) {
			edpResponseMap = edpUpdateUser(userName, firstName, lastName,
					userId, _userSessionId);
		} else {
			edpResponseMap = buildNotLoggedInMap();
		}
		return edpResponseMap;

	}

	private static HashMap<String, String> buildNotLoggedInMap() {
		HashMap<String, String> edpResponseMap = new HashMap<String, String>();
		edpResponseMap.put("-=-HTTP-STATUS-=-", "400");
		edpResponseMap.put("ERROR_NUMBER", "-4001");
		edpResponseMap.put("ERROR_TEXT", "User not logged in");

		return edpResponseMap;
	}

	
	/**
	 * Attempts to create a user on the servlet.
	 * 
	 * @param userName
	 *            The name of the user, i.e. the user's actual name.
	 * @param firstName
	 * @param lastName
	 * @param password
	 *            The password the user will use to login to the officer console
	 *            with.
	 * 
	 * @return Returns a map containing the results of the add user request.
	 */
	public HashMap<String, String> createUser(String userName,
			String firstName, String lastName, String password) {
		HashMap<String, String> edpResponseMap;

		if (isLoggedIn()) {
			userName = MineRioBase64.urlEncodeBase64(userName);
			password = MineRioBase64.urlEncodeBase64(password);
			firstName = MineRioBase64.urlEncodeBase64(firstName);
			lastName = MineRioBase64.urlEncodeBase64(lastName);
			edpResponseMap = edpCreateUser(userName, firstName, lastName,
					password, _userSessionId);
		} else {
			edpResponseMap = buildNotLoggedInMap();
		}

		return edpResponseMap;
	}

	public HashMap<String, String> deleteUser(String userId) {
		HashMap<String, String> edpResponseMap;

		if (isLoggedIn()) {
			edpResponseMap = edpDeleteUser(userId, _userSessionId);
		} else {
			edpResponseMap = buildNotLoggedInMap();
		}

		return edpResponseMap;
	}

	
	/**
	 * Get the status of the user busy flag
	 * 
	 * @return boolean (ture of false). If the user is busy
	 */
	public boolean isUserBusy() {
		return _userBusy;
	}

	
	public void setUserBusy(boolean ub) {
		_userBusy = ub;
	}

	
	/**
	 * 
	 * @return - true if the EDP client is currently closing alarms.
	 */
	public boolean isClosingAlarms() {
		return _closingAlarms;
	}

	public void setClosingAlarms(boolean ca) {
		_closingAlarms = ca;
	}

	/**
	 * Attempts to update the password of a user.
	 * 
	 * @param userId
	 *            The id of the user who's password is being changed.
	 * @param oldPassword
	 *            The original password.
	 * @param newPassword
	 *            The new password.
	 * 
	 * @return Returns true if the update password request succeeded.
	 */
	public boolean updatePassword(String userId, String oldPassword,
			String newPassword) {
		boolean retBoolean = false;
		if (isLoggedIn()) {
			HashMap<String, String> edpResponseMap = edpUpdatePwd(userId,
					_userSessionId, oldPassword, newPassword);
			if (wasRequestSuccesful(edpResponseMap)) {
				retBoolean = true;
			}
		}
		return retBoolean;
	}

	
	/**
	 * Processes the response from the heartbeat,
	 * 
	 * @param edpResponseMap The response from the EDP Server after performing an EDP heartbeat request, 
	 */
	private void processHeartbeatResponse(
			HashMap<String, String> edpResponseMap) {
		if (edpResponseMap != null) {
			
			int sessCount = 0;
			boolean foundSession = false;
			String sessId = null;
			String currentSessId = _alarmSessionId;
	
			for (Map.Entry<String, String> e : edpResponseMap.entrySet()) {
				if (e.getKey().startsWith("alarmSessionId")) {
					sessCount++;
					sessId = e.getValue();
					if ((sessId != null && currentSessId != null)
							&& sessId.equals(currentSessId)) {
						foundSession = true;
						break;
					}
				}	
			}
	
			/* if we're receving calls and we weren't expecting then we must have been kicked */
			if (sessCount > 0 && foundSession == false
					&& getNumberOfAlarmsInSession() == 0) {
				// assume the new session is the last one until server
				// implements priority
				setAlarmSessionId(sessId);
				String errStr = "[EDP] FORCE CLOSED. OPENED NEW ALARM SESSION. {currentSession='"
						+ currentSessId
						+ "'}"
						+ "{new session='"
						+ sessId + "'";
				getLog().error(errStr);
				System.err.println(errStr);
			}

		}
	}

	/**
	 * Attempts to send a heartbeat request to the EDP Server
	 * @return Returns the response from the EDP Server after performing an EDP heartbeat request, 
	 */
	public HashMap<String, String> getHeartbeat() {
		HashMap<String, String> edpResponseMap = edpGetHeartbeat();
		processHeartbeatResponse(edpResponseMap);
	
		return edpResponseMap;
	}

	
	/**
	 * Tries to update the client activity on the EDP Server. This enables the
	 * server to reallocate alarms to (or away from) the client.
	 * 
	 * @param alarmSessionId
	 *            The alarm session the activity relates to.
	 * @param userSessionId
	 *            The user session the activity relates to.
	 * @param reasonId
	 *            The current user status.
	 * @param note
	 *            The current user status's invidividual text description.
	 * 
	 * @return Returns a map containing the results of the update client
	 *         activity request.
	 */
	public HashMap<String, String> processClientActivity(String alarmSessionId,
			String userSessionId, int reasonId, String note) {
		HashMap<String, String> edpResponseMap = null;

		if (isLoggedIn()) {
			String reason = Integer.toString(reasonId);
			edpResponseMap = edpUpdateClientActivity(alarmSessionId,
					userSessionId, reason, note);
		}
		return edpResponseMap;
	}

	/**
	 * returns the cache manager used by this EDP instace.
	 * @return CacheManager
	 */
	public CacheManager getCacheManager(){
		return this._cacheManager;
	}

	/**
	 * Listens for property changes on the EDP object
	 * 
	 * @see EventDistributionPoint#loggedIn
	 * @see EventDistributionPoint#recordOn
	 * 
	 * @param pcl The property change listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl){
		this.pcs.addPropertyChangeListener(pcl);
	}
	
	/**
	 * Stops listening for property changes on the EDP object
	 * 
	 * @see EventDistributionPoint#loggedIn
	 * @see EventDistributionPoint#recordOn
	 * 
	 * @param pcl The property change listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener pcl){
		this.pcs.removePropertyChangeListener(pcl);
	}
	
	/**
	 * Gets the action taken on showing an alarm, as a State. StateS are generalisations
	 * of actions taken by the viewer system.
	 * 
	 * @return Returns the action taken on showing an alarm, as a State.
	 * @see State
	 */
	public uk.org.minerio.swing.State getActionOnShowAlarm() {
		uk.org.minerio.swing.State retState = uk.org.minerio.swing.State.PLAY;

		if (settings != null) {
			retState = settings.getActionOnEvent();
		}

		return retState;
	}

	
	/**
	 * Gets the alarm session id
	 * 
	 * @return the alarm session id
	 */
	public String getAlarmSessionId() {
		return _alarmSessionId;
	}

	
	/**
	 * Gets the number of alarms belonging to the session
	 * 
	 * @return retInt of the number of alarms
	 */
	public int getNumberOfAlarmsInSession() {
		int retInt = 0;
		if (_alarmSessionId != null && _cacheManager != null) {

			CachedDBTable<Alarm> alarms = _cacheManager.getTableFor(Alarm.class);

			Alarm[] aa = new Alarm[0];

			aa = alarms.toArray(aa);

			for (Alarm alarm : aa) {
				if (alarm.getAlarmSessionId().equals(_alarmSessionId)) {
					retInt++;
				}
			}
		}
		return retInt;
	}

	/**
	 * Sets the user session id and fires the loggedIn property.
	 * 
	 * @param id
	 */
	protected void setUserSessionId(String id) {
		String oldId = _userSessionId;
		_userSessionId = id;

		loggedIn.changed(firer,oldId,id);
	}

	/**
	 * Sets the alarm session id and notifies the alarmSessionId watch.
	 * 
	 * @param id
	 */
	protected void setAlarmSessionId(String id) {
		String oldId = _alarmSessionId;
		if(_previousSessionId != null && _previousSessionId.equals(id)){
			return;
		}
		if (id != null && oldId != null) {		
			_alarmSessionId = null;
			alarmSessionId.changed(oldId, _alarmSessionId);
			getLog().error(
					"[edp] FORCED NULL ALARM SESSION ID. old alarm session id='"
							+ oldId + "'"
							+ " -- new alarm session id='" + id
							+ "'");
		}
		if(_alarmSessionId != null){
			_previousSessionId = _alarmSessionId;
		}
		_alarmSessionId = id;
		alarmSessionId.changed(oldId, _alarmSessionId);
	}

	/**
	 * Test if the client is currently logged in to the EDP Server.
	 * 
	 * @return the logged in status (true if logged in).
	 */
	public boolean isLoggedIn() {
		return _userSessionId != null;
	}

	/**
	 * Tests if the EDP Client is currently recording data from the viewer.
	 * 
	 * @return Returns the status of recording.
	 */
	private boolean isRecordingOn() {
		return this._isRecording;
	}

	private void setRecording(boolean flag) {
		this._isRecording = flag;
	}

	/**
	 * the user session id for the client.
	 * 
	 * @return userSessionId for the client.
	 */
	public String getUserSessionId() {
		return this._userSessionId;
	}

	/**
	 * The IP-address of the EDP-server the client should make use of. URL
	 * format is IP:PORT.
	 * 
	 * @return the address.
	 */
	private String getAddress() {
		return this._address;
	}

	
	/**
	 * @param settings the EDP Settings for this EDP
	 */
	public void setEdpSettings(Settings settings) {
		this.settings = settings;
		if (settings != null) {
			setAddress(settings.getIpAddress(), settings.getPort());
		}
		else{
			this._address = null;
		}
	}

	
	/**
	 * Get the EDP settings
	 * 
	 * @return the EDP settings
	 */
	public Settings getEdpSettings() {
		return this.settings;
	}

	/**
	 * Used for setting the address of the EDP servlet for connection. Checks
	 * that the hostname can be resolved and if not throws an
	 * IllegalArgumentException indicating this.
	 * 
	 * @param hostname
	 *            The address of the EDP Server, this is the machine running
	 *            the servlet.
	 * @param port
	 *            the port where the servlet is listening for incoming
	 *            connections.
	 * @throws IllegalArgumentException
	 *             Thrown if the networkAddress of the EDP server cannot be
	 *             resolved.
	 */
	private void setAddress(String hostname, int port) {
		InetSocketAddress address = new InetSocketAddress(hostname, port);
		boolean test = false;

		if (address.isUnresolved()) {
			throw new IllegalArgumentException("Cannot resolve hostname");
		} else {
			test = true;
		}

		if (test) {
			this._address = hostname;
			if (port > 0) {
				this._address += (":" + port);
			}
		}
	}

	/**
	 * Sets the cache manager for this event distribution point.
	 * 
	 * @param cacheManager
	 *            The cache manager to set.
	 */
	private void setCacheManager(CacheManager cacheManager) {
		if (_cacheManager != null && _cacheManager != cacheManager) {
			_cacheManager.getTableFor(Alarm.class).removeCachedDBTableListener(getNewAlarmHandler());
			_cacheManager.getTableFor(AlarmAction.class).removeCachedDBTableListener(getAlarmActionListener());
			_cacheManager.getTableFor(AlarmSession.class).removeCachedDBTableListener(_alarmSessionListener);
			_cacheManager.destroy();
		}

		_cacheManager = cacheManager;

		if (_cacheManager != null) {
			_cacheManager.getTableFor(AlarmAction.class).addCachedDBTableListener(getAlarmActionListener());
			_cacheManager.getTableFor(Alarm.class).addCachedDBTableListener(getNewAlarmHandler());
			_cacheManager.getTableFor(AlarmSession.class).addCachedDBTableListener(_alarmSessionListener);
		}
	}

	private NewAlarmHandler getNewAlarmHandler() {
		if (_newAlarmHandler == null) {
			_newAlarmHandler = new NewAlarmHandler(this);
		}
		return _newAlarmHandler;
	}

	private AlarmActionListener getAlarmActionListener() {
		if (_alarmActionListener == null) {
			_alarmActionListener = new AlarmActionListener();
		}
		return _alarmActionListener;
	}

	private AlarmSessionListener getAlarmSessionListener() {
		return _alarmSessionListener;
	}

	/**
	 * 
	 * @return true if the EDP client is in an EDP error state.
	 */
	public boolean isEdpCommsError() {
		return _edpCommsErrorFlag;
	}

	/**
	 * Creates a Servlet request hash map using the given action.
	 * 
	 * @param action
	 *            The servlet action required for the request.
	 * 
	 * @return Returns the servlet request hash map.
	 */
	private static HashMap<String, String> createServletRequestMap(String action) {

		HashMap<String, String> request = null;

		if (action != null) {
			request = new HashMap<String, String>();
			request.put(EDP_REQUEST_SERVLET_ACTION, action);
		}

		return request;
	}

	
	/**
	 * Performs the given request map edp request on the EDP Server.
	 * 
	 * @param requestMap
	 *            The request map containing the servlet action and all required
	 *            variables for the servlet.
	 * 
	 * @return Returns a map containing the results of the request.
	 */
	private HashMap<String, String> performEdpRequest(
			HashMap<String, String> requestMap) {

		HashMap<String, String> edpResponseMap = null;
		if (requestMap != null) {
			StringBuilder sb = new StringBuilder("http://" + _address + EDP_PATH);

			final String action = requestMap.get(EDP_REQUEST_SERVLET_ACTION);
			if (action != null && action.length() > 0) {

				sb.append(action);
				HttpURLConnection httpCon = null;
				try {
					URL url = new URL(sb.toString());
					Set<Map.Entry<String, String>> keyValuePairs = requestMap
							.entrySet();

					try {
						httpCon = (HttpURLConnection) url.openConnection();

						httpCon.setRequestMethod("POST");
						httpCon.setDoOutput(true);
						PrintStream out = new PrintStream(httpCon
								.getOutputStream());

						/* send the request */
						Iterator<Map.Entry<String, String>> i = keyValuePairs.iterator();
						while (i.hasNext()) {
							Map.Entry<String, String> keyValuePair = i.next();
							if (!keyValuePair.getKey()
									.equals(EDP_REQUEST_SERVLET_ACTION)) {
								out.print(keyValuePair.getKey());
								out.print("=");
								out.print(keyValuePair.getValue());
								if (i.hasNext())
									out.print("&");
							}
						}
						out.flush();
						out.close();

						XmlResponseHandler responseHandler = new XmlResponseHandler(
								httpCon.getInputStream());
						edpResponseMap = responseHandler.parse();
						edpResponseMap.put(HTTP_RESPONSE_CODE, ""
								+ httpCon.getResponseCode());
						edpResponseMap.put(HTTP_EDP_COMMS_ERROR, "false");

					} catch (IOException e) {
						try {
							XmlResponseHandler responseHandler = new XmlResponseHandler(
									httpCon.getErrorStream());
							edpResponseMap = responseHandler.parse();
							try {
								edpResponseMap.put(HTTP_RESPONSE_CODE, ""
										+ httpCon.getResponseCode());
								edpResponseMap
										.put(HTTP_EDP_COMMS_ERROR, "false");

							} catch (ConnectException ce) {
								getLog().warn(ce.getMessage());
								edpResponseMap.put(HTTP_RESPONSE_CODE, ""
										+ Integer.MIN_VALUE);
								edpResponseMap.put(HTTP_EDP_COMMS_ERROR,
										"true");
							} catch (IOException writeError) {
								getLog().warn(writeError.getMessage());
								writeError.printStackTrace();
							}
						} catch (NullPointerException error) {
							getLog().warn(error.getMessage());
						}

					}

				} catch (MalformedURLException urlError) {
					getLog().warn(urlError.getMessage());
					urlError.printStackTrace();
				} finally {
					if (httpCon != null) {

						httpCon.disconnect();
						httpCon = null;
					}
				}
			} else {
				getLog().error(
						EventDistributionPoint.ERROR_REQUEST_MAP_NO_ACTION);
			}
		} else {
			getLog().error(EventDistributionPoint.ERROR_REQUEST_MAP_NULL);
		}

		return edpResponseMap;
	}

	/**
	 * Performs a EDP Log in password authorisation request using the given
	 * username and password.
	 * 
	 * @param username
	 *            The username, as specified to log in with.
	 * @param password
	 *            The password of the user, as specified to log in with.
	 * 
	 * @return Returns a response map of the result of the EDP login request.
	 */
	private HashMap<String, String> edpLogin(String username, String password) {

		HashMap<String, String> edpResponseMap = null;
		try {
			String strAddr = InetAddress.getLocalHost().getHostAddress();
			HashMap<String, String> request = createServletRequestMap("/user/Login");
			Enumeration<NetworkInterface> ni = NetworkInterface.getNetworkInterfaces();
			InetAddress maddr = InetAddress.getByName(_address.split(":")[0]);
			if (System.getProperty("bind.address") == null){
				while (ni.hasMoreElements()){
					NetworkInterface testIf = ni.nextElement();
					if (maddr.isReachable(testIf,0,5000)){
						Enumeration<InetAddress> ee = testIf.getInetAddresses();
						if (ee.hasMoreElements()){
							InetAddress ia = ee.nextElement();
							System.setProperty("bind.address", ia.getHostAddress());
						}
					}
				}
			}

			username = MineRioBase64.urlEncodeBase64(username);
			password = MineRioBase64.urlEncodeBase64(password);

			request.put("username", username);
			request.put("password", password);
			request.put("ipAddress", strAddr);
			request.put("port", "80");
			edpResponseMap = performEdpRequest(request);

		} catch (IOException ex) {
			getLog().warn(ex.getMessage());
		}

		return edpResponseMap;
	}

	/**
	 * Performs a EDP Log out request to logout from the EDP Server.
	 * 
	 * @return Returns a response map of the result of the EDP logout request.
	 */
	private HashMap<String, String> edpLogout() {

		HashMap<String, String> request = createServletRequestMap("/user/Logout");
		request.put("userSessionId", _userSessionId);

		return performEdpRequest(request);
	}

	/**
	 * Performs a EDP Shutdown request on the EDP Server.
	 * 
	 * @return Returns a response map of the result of the EDP shutdown request.
	 */
	public HashMap<String, String> edpShutdownRequest() {

		HashMap<String, String> request = createServletRequestMap("/management/ShutdownEdp");
		request.put("userSessionId", _userSessionId);

		return performEdpRequest(request);
	}

	/**
	 * Performs a EDP Accept alarm on the EDP Server.
	 * 
	 * @param alarmId
	 *            The id of the alarm to accept on the EDP Server.
	 * 
	 * @return Returns a response map of the result of the EDP accept alarm
	 *         request.
	 */
	private HashMap<String, String> edpAcceptAlarm(String alarmId) {

		HashMap<String, String> request = createServletRequestMap("/alarm/AddAlarm");
		request.put("userSessionId", _userSessionId);
		request.put("alarmId", alarmId);

		if (_alarmSessionId != null) {
			request.put("alarmSessionId", _alarmSessionId);
		}
		return performEdpRequest(request);
	}

	
	/**
	 * Perfoms a EDP Accept alarms request
	 * 
	 * @param arcId The site id of the alarms to accept
	 * @return the response map
	 */
	private HashMap<String, String> edpAcceptAlarms(String arcId) {

		HashMap<String, String> request = createServletRequestMap("/alarm/AcceptAlarms");
		request.put("userSessionId", _userSessionId);
		request.put("arcId", arcId);
		request.put("alarmSessionId", _alarmSessionId);
		return performEdpRequest(request);
	}

	/**
	 * Performs a EDP Close alarm request on the EDP Server.
	 * 
	 * @param alarmSessionId
	 *            The alarm session to close.
	 * @param reasonId
	 *            The id of the reason why the officer is closing the alarm this
	 *            could be 'all clear', 'false alarm', etc.
	 * @param note
	 *            Some additional information pertaining to the close alarm
	 *            reason. This can just be some text if the needed.
	 * 
	 * @return Returns a map containing the results of the close alarm request.
	 */
	private HashMap<String, String> edpCloseAlarm(String alarmSessionId,
			String reasonId, String note) {

		HashMap<String, String> request = createServletRequestMap("/alarm/CloseAlarm");
		request.put("userSessionId", _userSessionId);
		request.put("reasonId", reasonId);
		if(alarmSessionId != null){
			request.put("alarmSessionId", alarmSessionId);
		}
		if (note != null){
			String encoded = MineRioBase64.urlEncodeBase64(note);
			request.put("note", encoded);
		}

		return performEdpRequest(request);
	}

	/**
	 * Send a heartbeat request to the EDP Server.
	 * 
	 * @return Returns a map containing the EDP heartbeat.
	 */
	private HashMap<String, String> edpGetHeartbeat() {

		HashMap<String, String> request = createServletRequestMap("/management/Heartbeat");
		request.put("userSessionId", _userSessionId);

		return performEdpRequest(request);
	}

	/**
	 * Updates the client activity with the given reason and note that describe
	 * the user's activity.
	 * 
	 * @param alarmSessionId
	 *            The alarm session the activity relates to.
	 * @param userSessionId
	 *            The user session the activity relates to.
	 * @param reasonId
	 *            The id of the current user status.
	 * @param note
	 *            The text that describes the current user activity.
	 * 
	 * @return Returns a map containing the results of the update client
	 *         activity request.
	 */
	private HashMap<String, String> edpUpdateClientActivity(
			String alarmSessionId, String userSessionId, String reasonId,
			String note) {

		HashMap<String, String> request = createServletRequestMap("/alarm/ClientActivity");
		request.put("userSessionId", userSessionId);
		request.put("reasonId", reasonId);
		if(alarmSessionId != null){
			request.put("alarmSessionId", alarmSessionId);
		}
		if (note != null){
			String encoded = MineRioBase64.urlEncodeBase64(note);
			request.put("note", encoded);
		}

		return performEdpRequest(request);
	}

	/**
	 * Performs an update user request the EDP Server.
	 * 
	 * @param username
	 * @param firstName
	 * @param lastName
	 * @param userId
	 * @param userSessionId
	 * 
	 * @return Returns a map containing the results of the update user request.
	 */
	private HashMap<String, String> edpUpdateUser(String username,
			String firstName, String lastName, String userId,
			String userSessionId) {

		HashMap<String, String> request = createServletRequestMap("/user/UpdateUser");
		request.put("userSessionId", userSessionId);
		request.put("userId", userId);
		request.put("username", username);
		request.put("title", EventDistributionPoint.DEFAULT_TITLE);
		request.put("firstName", firstName);
		request.put("lastName", lastName);
		request.put("mobileNumber", EventDistributionPoint.DEFAULT_MOBILE);
		request.put("phoneNumber", EventDistributionPoint.DEFAULT_PHONE);
		request.put("faxNumber", EventDistributionPoint.DEFAULT_FAX);
		request.put("emailAddress", EventDistributionPoint.DEFAULT_EMAIL);
		request.put("billingRate", EventDistributionPoint.DEFAULT_BILLING_RATE);
		try {
			request.put("address", URLEncoder.encode(
					EventDistributionPoint.DEFAULT_ADDRESS, "utf-8"));
		} catch (UnsupportedEncodingException ex) {
		}
		request.put("loginEnabled", "1");

		return performEdpRequest(request);
	}

	/**
	 * Performs a create user request to the EDP Server.
	 * 
	 * @param username
	 * @param firstName
	 * @param lastName
	 * @param password
	 * @param userSessionId
	 * 
	 * @return Returns a map containing the results of the add user request.
	 */
	private HashMap<String, String> edpCreateUser(String username,
			String firstName, String lastName, String password,
			String userSessionId) {

		HashMap<String, String> request = createServletRequestMap("/user/CreateUser");
		request.put("userSessionId", userSessionId);
		request.put("username", username);
		request.put("password", password);
		request.put("title", EventDistributionPoint.DEFAULT_TITLE);
		request.put("firstName", firstName);
		request.put("lastName", lastName);
		request.put("mobileNumber", EventDistributionPoint.DEFAULT_MOBILE);
		request.put("phoneNumber", EventDistributionPoint.DEFAULT_PHONE);
		request.put("faxNumber", EventDistributionPoint.DEFAULT_FAX);
		request.put("emailAddress", EventDistributionPoint.DEFAULT_EMAIL);
		request.put("billingRate", EventDistributionPoint.DEFAULT_BILLING_RATE);
		try {
			request.put("address", URLEncoder.encode(
					EventDistributionPoint.DEFAULT_ADDRESS, "utf-8"));
		} catch (UnsupportedEncodingException ex) {
		}
		request.put("loginEnabled", "1");

		return performEdpRequest(request);
	}

	/**
	 * Performs a delete user request on the EDP Server.
	 * 
	 * @param userId
	 *            The user to delete's ID.
	 * 
	 * @return Returns a map containing the results of the delete user request.
	 */
	private HashMap<String, String> edpDeleteUser(String userId,
			String userSessionId) {

		HashMap<String, String> request = createServletRequestMap("/user/DeleteUser");
		request.put("userSessionId", userSessionId);
		request.put("userId", userId);
		return performEdpRequest(request);
	}

	/**
	 * Performs an update password request on the EDP Server.
	 * 
	 * @param userId
	 *            The id of the user who's password is being changed.
	 * @param oldPwd
	 *            The original password.
	 * @param newPwd
	 *            The new password.
	 * 
	 * @return Returns a map containing the results of the update password
	 *         request.
	 */
	private HashMap<String, String> edpUpdatePwd(String userId,
			String userSessionId, String oldPwd, String newPwd) {

		HashMap<String, String> request = createServletRequestMap("/user/UpdatePwd");
		request.put("userSessionId", userSessionId);
		request.put("userId", userId);
		try {
			request.put("oldPassword", URLEncoder.encode(oldPwd, "utf-8"));
			request.put("password", URLEncoder.encode(newPwd, "utf-8"));
		} catch (UnsupportedEncodingException ex) {
		}

		return performEdpRequest(request);
	}

	public void setControlSet(ControlSet controlSet) {
		if (this._controlSet != null) {
			// need to remove listeners
		}

		this._controlSet = controlSet;

		if (this._controlSet != null) {
			// add listeners
		}

	}

	public ControlSet getControlSet() {
		return this._controlSet;
	}

	/**
	 * Gets the networkAddress of the server that sent the alarm.
	 * 
	 * @param alarm
	 *            The alarm who's server networkAddress to get.
	 * 
	 * @return Returns the server networkAddress of the alarm.
	 */
	private Host getAlarmServer(Alarm alarm) {
		Host retHost = null;
		StringBuilder sb = new StringBuilder();
		if (alarm != null) {
			if (_cacheManager != null) {
				AlarmSource alarmSource = (AlarmSource) _cacheManager.getTableFor(
						AlarmSource.class).getFromKey(alarm.getAlarmSourceId());
				if (alarmSource != null) {
					sb.append(alarmSource.getIpAddress());

					if (alarmSource.getPort() != 80) {
						sb.append(":");
						sb.append(alarmSource.getPort());
					}
					retHost = Hosts.fromString(sb.toString());
				} else {
					getLog().warn(
							"Got a null alarm source attempting to get Alarm Server");
				}
			}
		} else {
			getLog().warn(
					"Got a null alarm attempting get Alarm Server");
		}
		return retHost;
	}

	
	/**
	 * Gets the Executor Service from class
	 * 
	 * @return the Executor Service
	 */
	private ExecutorService getAcceptExecutor() {
		if (_executor == null) {
			_executor = Executors.newSingleThreadExecutor();
		}
		return _executor;
	}

	/**
	 * Accept a call using the defined acceptance strategy
	 * 
	 * @param eaa - code to be used for accepting the next call
	 */
	public void performAcceptAttempt(AcceptAlarm eaa) {
		AcceptAlarmTask eaat = new AcceptAlarmTask(eaa);
		this.getAcceptExecutor().execute(eaat);
	}

	
	/**
	 * Try to accept the oldest existing alarm from the cache
	 * 
	 * @return retInt, the number of alarms accepted
	 */
	private int acceptOldestAlarm() {
		int retInt = 0;
		if (isLoggedIn() && _cacheManager != null && this._alarmSessionId == null) {
			if (!_userBusy) {
				CachedDBTable<Alarm> alarmsTable = _cacheManager.getTableFor(
						Alarm.class);
				if (alarmsTable != null) {
					Alarm[] alarms = new Alarm[0];
					alarms = alarmsTable.toArray(alarms);
					Alarm alarm = null;
					int count = 0;
					while (alarm == null && count < alarms.length) {
						alarm = alarms[count];
						count++;
					}

					if (alarm != null) {
						count = 0;
						Comparator comparator = alarm
								.getComparator("timeRaised");
						Arrays.sort(alarms, comparator);
						while (retInt == 0 && count < alarms.length
								&& this._alarmSessionId == null && !_userBusy) {
							alarm = alarms[count];
							if (alarm != null) {
								try {
									if (settings.getAcceptanceStrategy()
											.clientShouldAutoAcceptAlarm(this,
													alarm)) {
										retInt = makeAcceptAttempt(alarm, true);
										if (retInt > 0) {
											alarmSessionId.changed("0", "1");
										}
									}
								} catch (Exception e) {
									getLog().error(
											"Problem attempting to accept oldest alarm",
											e);
								}
							} else {
								getLog()
										.debug(
												"1. getOldestAlarm appears to have returned a null alarm for index: "
														+ count
														+ ". Tables size is:"
														+ alarmsTable.size());
							}
							count++;
						}
					} else {
						getLog()
								.debug(
										"2. getOldestAlarm appears to have returned a null alarm for index: "
												+ (count - 1) + ". Tables size is:"
												+ alarmsTable.size());
					}
				} else {
					getLog()
							.debug(
									"3. getOldestAlarm appears to have returned a null alarmsTable");
				}
			} else {
				getLog()
						.debug("4. getOldestAlarm did not run as client was user busy");
			}
		} else {
			if (isLoggedIn()) {
				getLog()
						.debug(
								"5. getOldestAlarm appears to have returned a null cacheManager");
			} else {
				getLog()
						.debug(
								"6. getOldestAlarm appears to have failed as user is not logged in");
			}
		}

		return retInt;
	}

	
	/**
	 * Accept all alarms from a specific site
	 * 
	 * @param arcId the id of the site to accept from
	 * @return retInt number of accepted alarms
	 */
	private int acceptAllAlarmsFrom(String arcId) {
		int retInt = 0;
		if (arcId != null && arcId.length() > 0) {
			if (isLoggedIn()) {
				final HashMap<String, String> edpResponseMap = edpAcceptAlarms(arcId);
				if (wasRequestSuccesful(edpResponseMap)) {
					final String sc = edpResponseMap.get("successCount");
					if (sc != null) {
						try {
							retInt = Integer.parseInt(sc);
							if (retInt > 0) {
								addValidArcId(arcId);
							}
						} catch (NumberFormatException e) {
							getLog()
									.warn(
											"Exception caught trying to parse succes count on accept all alarms",
											e);
						}
					}
				}
			}
		}
		return retInt;
	}

	
	/**
	 * Fires recordOn for the source of the alarm
	 * @param alarm
	 * @return retBool, true if the alarm source was found and recording requested
	 */
	private boolean isStartRecordLog(Alarm alarm) {
		boolean retBool = false;
		if (_cacheManager != null) {
			final String arcId = alarm.getArcId();
			final AlarmSource alarmSource = (AlarmSource) _cacheManager.getTableFor(
					AlarmSource.class).getFromKey(alarm.getAlarmSourceId());
			if (alarmSource != null) {
				final String ipAddress = "IP_" + alarmSource.getIpAddress() + "_"
						+ alarmSource.getPort();
				recordOn.changed(firer,ipAddress,arcId);
				retBool = true;
			}
		}
		return retBool;
	}

	
	/**
	 * Stops video log recording if it is active
	 */
	private void stopRecordLog() {
		if (_isRecording) {
			
			
			if( ( _controlSet != null ) && (_controlSet.getViewerControl() != null) ){
				try {
					this._controlSet.getViewerControl().setRecordVideoLogEnabled(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				this._controlSet.getViewerControl().getDisplayer().restoreVideoLogStatus();
			}
			_isRecording = false;

		}
	}

	
	/**
	 * Disconnects the viewer from the image server
	 */
	private void disconnectFromIS() {
		JViewer vc = ( _controlSet != null ) ? this._controlSet.getViewerControl() : null;
		
		
		if (vc != null) {
			vc.disconnect();
		}
	}

	/**
	 * Looks up the image server for a site in the site tree
	 * 
	 * @param arcId the site id
	 * @return the image server, or null if none was found
	 */
	MineRioDevice getImageServerFromArcId(String arcId) {
		MineRioDevice retImageServer = null;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.settings.getSiteTree().getImageServerNodeFromSiteID(arcId);
		if (node != null) {
			retImageServer = (MineRioDevice) node.getUserObject();
		}
		return retImageServer;

	}
	
	public JSiteTree getSiteTree() {
		return settings.getSiteTree();
	}

	


	public class AlarmActionListener implements CachedDBTableListener {
		public void rowAdded(CachedDBTable cachedDBTable, Fqn fqn) {
			if (cachedDBTable != null) {
				AlarmAction aa = (AlarmAction) cachedDBTable.get(fqn);
				if (aa != null && aa.getActionId() == 2&& aa.getAlarmSessionId().equals(getAlarmSessionId())) {
					setUserBusy(true);
					getLog().debug("[AA.rowAdded] Attempting to cleanupAfterCallClosed");
					cleanupAfterCallClosed(aa.getAlarmSessionId());
					CloseAlarmManager.getCloseAlarmManager().closeAlarmSession(aa);
				}
			}
		}



		public void rowChanged(CachedDBTable cachedDBTable, Fqn fqn) {
			// Do Nothing
		}
	
		public void rowDeleted(CachedDBTable cachedDBTable, Fqn fqn) {
			// Do Nothing
		}
	}

	private class ShowAlarmTask extends Thread{
		private final Alarm alarm;

		ShowAlarmTask(Alarm alarm){
			this.alarm = alarm;
		}

		@Override
		public void run() {
			JViewer vc = getControlSet() != null ? getControlSet().getViewerControl() : null;

			if (vc != null) {
				final String arcId = alarm.getArcId();
				final MineRioDevice server = getImageServerFromArcId(arcId);
				final Host serverAddress = getAlarmServer(alarm);

				vc.idle();
				//Load server settings
				if (server != null) {
					server.setTemporaryAddress( serverAddress );
					vc.setRate(server.getBandwidthAsInt());
					vc.setPlaybackResolution(server.getReplayResolution());
					vc.setImageFormat( server.getImageFormat() );

					HostData hd = HostData.getHostData( serverAddress );
					hd.setUsername( server.getUserID() );
					hd.setPassword( server.getPassword().toCharArray() );


					hd.setHostProperty( "HostData.ArcId" , server.getSiteID() );

					hd.setUniversalAppendString(server.getAppendAlways());
					hd.setHighResAppendString(server.getAppendToHiRes());
					hd.setMediumResAppendString(server.getAppendToMedRes());
					hd.setLowResAppendString(server.getAppendToLowRes());
				}

				vc.setHost(Option.fromNull(serverAddress));
				vc.setCamera(alarm.getChannelNumber());
				vc.setLocalJulianTime((int) (alarm.getTimeRaised() / 1000));

				uk.org.minerio.swing.State actionOnAlarm = getActionOnShowAlarm();

				//Play / Clear response images associated with alarm
				showResponseImages(serverAddress, vc);

				//User-generated patrol alarms are always shown live
				if (alarm.getRaw().indexOf("USER-GENERATED\nPatrol") != -1) {
					actionOnAlarm = uk.org.minerio.swing.State.LIVE;
				}

				actionOnAlarm.applyTo(vc);
			}
		}

		private void showResponseImages(Host serverAddress, JViewer vc){
			final Integer[] respImages = alarm.getResponseImages();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (respImages != null&& respImages.length > 0) {
						switch (respImages.length) {
						case 1:
							vc.getLayoutPlugin().setLayout(Layout.SINGLE);
							break;
						case 2:
						case 3:
						case 4:
							vc.getLayoutPlugin().setLayout(Layout.QUAD);
							break;
						case 5:
						case 6:
							vc.getLayoutPlugin().setLayout(Layout.SIX_WAY_WIDE);
							break;
						case 7:
						case 8:
						case 9:
							vc.getLayoutPlugin().setLayout(Layout.NINE_WAY);
							break;
						case 10:
						case 11:
						case 12:
							vc.getLayoutPlugin().setLayout(Layout.TWELVE_WAY_WIDE);
							break;
						case 13:
						case 14:
						case 15:
						case 16:
							vc.getLayoutPlugin().setLayout(Layout.SIXTEEN_WAY);
							break;
						case 17:
						case 18:
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
							vc.getLayoutPlugin().setLayout(Layout.TWENTY_FOUR_WAY_WIDE);
							break;
						case 25:
							vc.getLayoutPlugin().setLayout(Layout.TWENTY_FIVE_WAY);
							break;
						default:
							break;
						}
					}
				}
			});

			if (respImages != null && respImages.length > 0) {
				vc.beginUpdate();
				int p = 0;
				boolean connected = true;
				do {
					if( serverAddress != null )
						connected = vc.addConnection( ImageSources.fromHostProtocolAndCamera( serverAddress , vc.getProtocol(),  respImages[p]), p + 1 ).isRight();

					p++;
				} while (p < respImages.length && connected);
				vc.endUpdate();
			}
		}
	}

	private class DisconnectListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			if (ViewerProperties.host.matches(evt)&& ViewerProperties.host.newValue(evt).isNone()&& getAlarmSessionId() == null ) {
				// Upon disconnect being performed we should look to
				// accept any old alarms.
				AcceptAlarm eaa = new AcceptAlarm(EventDistributionPoint.this);
				eaa.setAcceptType(2);
				getLog()
						.debug(
								"[DisconnectListener] Calling accept oldest |NOW|");
				performAcceptAttempt(eaa);
			}
		}
	}

	private class AcceptAlarmTask implements Runnable {
		AcceptAlarm _alarmSettings = null;

		public AcceptAlarmTask(AcceptAlarm alarmSettings) {
			this._alarmSettings = alarmSettings;
		}

		private AcceptAlarm getAcceptAlarmSettings() {
			return this._alarmSettings;
		}

		private void acceptOldest() {
			acceptOldestAlarm();
		}

		private void acceptAttempt() {
			if (getEdpSettings().getAcceptanceStrategy()
					.clientShouldAutoAcceptAlarm(
							EventDistributionPoint.this,
							this._alarmSettings.getAlarm())) {
				makeAcceptAttempt(this._alarmSettings.getAlarm(),
						this._alarmSettings.isAcceptAll());
			}
		}

		private void acceptAll() {

			String[] arcIdSet = getValidArcIds();
			for (String arcId : arcIdSet) {
				if (arcId != null && arcId.length() > 0) {
					acceptAllAlarmsFrom(arcId);
				}

			}

		}

		public void run() {
			if (this._alarmSettings != null) {
				getLog().debug("[EAAT] 1.");
				getLog().debug("[EAAT] 2.");
				String aas = this._alarmSettings.getAlarmSessionId();
				String edpAs = getAlarmSessionId();
				getLog().debug(
						"[EAAT] 3. aas=[" + aas + "] edpAS=["
								+ edpAs + "]");

				if (edpAs == null || (aas != null && edpAs.equals(aas))) {
					// 1: accept the given alarm, 2: accept the oldest alarm, 3: accept all from valid sites
					switch (this._alarmSettings.getAcceptType()) {
					case 1:
						getLog().debug("[EAAT] 5.");
						this.acceptAttempt();
						break;
					case 2:
						getLog().debug("[EAAT] 4.");
						this.acceptOldest();
						break;
					case 3:
						getLog().debug("[EAAT] 6.");
						this.acceptAll();
						break;
					default:
						getLog().warn("unkown accept alarm settings");
						break;
					}
				}
			}
		}
	}

	private class AlarmSessionListener implements CachedDBTableListener {
		//Used to prevent concurrent access to EDP2
		public void rowAdded(CachedDBTable source, Fqn index) {
			final AlarmSession alarmSession = (AlarmSession) source.get(index);
			if (alarmSession.getUserSessionId().equals(getUserSessionId())) {
				try {
					EventDistributionPoint.this.getSemaphore().acquire();
					setAlarmSessionId(alarmSession.getAlarmSessionId());
				} catch (InterruptedException e) {
					getLog().warn("[ASL: rowAdded] Got an InteruptException whilst attempting to acquire semaphore.",e);
				}finally{
					EventDistributionPoint.this.getSemaphore().release();
				}
			}
		}

		public void rowChanged(CachedDBTable source, Fqn index) {
			// Do Nothing
		}

		public void rowDeleted(CachedDBTable source, Fqn index) {
			// Do Nothing
		}
	} 
}
