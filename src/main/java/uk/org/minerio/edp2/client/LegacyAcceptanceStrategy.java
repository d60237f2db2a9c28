package uk.org.minerio.edp2.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.common.edp.db.cache.Alarm;
import uk.org.minerio.common.edp.db.cache.AlarmSession;
import uk.org.minerio.common.edp.db.cache.AlarmSource;
import uk.org.minerio.common.edp.db.cache.CachedDBTable;
import uk.org.minerio.common.edp.db.cache.UserSession;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.util.Strings;

/**
 * Decides auto-accept by running numbered rules in turn. Each rule either decides, by setting
 * _autoAcceptAlarm and returning true, or passes. The decision and the debug buffer live in
 * fields, so each call overwrites the previous call's state.
 */
public class LegacyAcceptanceStrategy extends AcceptanceStrategy{

	
	// Strategy has a name. 
	private static final String STRATEGY_NAME="Legacy Acceptance Strategy";
	
	
	
	// For filtering debug output. Remember to set 'isFilterSet()' when editing.
	public static final int FILTER_OFF=0; // does not filter out debug.
	public static final int FILTER_SUCCESS=1;
	public static final int FILTER_FAILURES=2;
	
	
	// The two possible auto-accept decisions.
	public static final boolean ACCEPT_ALARM=true;
	public static final boolean DO_NOT_ACCEPT_ALARM=false;
	
	
	// Rule outcomes and debug formatting
	private static final boolean RULE_DECISION_MADE=true; // indicates whether a rules decision was made or not.
	private static final boolean RULE_NO_DECISION_MADE=false;
	private static final String NEWLINE="\n";
	
	
	// patrol useful values:
	private static final int NOT_A_PATROL_REQUEST=0;
	private static final int PATROL_REQUEST_IS_MINE=1;
	private static final int PATROL_REQUEST_IS_NOT_MINE=2;
	
	private Logger _log;
	
	
	// Instantiated at first use by getTimeStr().
	private SimpleDateFormat _sdf=null;
	// A single StringBuffer used by debug(). 
	// Instantiated at first use. Logged and destroyed when single debug cycle complete.
	private StringBuffer sb=null; 
	
	
	// The auto-accept decision of the current run.
	private boolean _autoAcceptAlarm=false;
	
	
	// Limits how often the alarm cache debug stats are logged.
	private int cacheDebugCount=0;
	
	
	// Alarm session table, fetched once from the EDP cache manager.
	private CachedDBTable<AlarmSession> _alarmSessions=null;
	
	
	
	
	@Override
	public boolean clientShouldAutoAcceptAlarm(EventDistributionPoint client, Alarm alarm){
		
		// Starts with 1 to keep beside numbered method names created below.
		final int FIRST_RULE=1;  //== USED IN THE 'for' loop! ==
		
		
		// Set the call decision as default
		_autoAcceptAlarm=ACCEPT_ALARM;
		
		
		// Set up debug for when its needed
		createAlarmDebug(alarm);
		createClientDebug(client);

		
		// Filled by rule 8 and read by rule 9. Rule 9 only runs after rule 8 ran without deciding,
		// so it never sees this null.
		Alarm[] aa=null; // set below.
		
		
		// Currently have a single set of rules which are just iterated over.
		int MAX_NUMBER_OF_RULES=10;
		

		// Rules are run in order until one of them makes a decision.
		boolean ruleDecisionMade=RULE_NO_DECISION_MADE;
		// Rules run in ascending number, and the loop stops at the first rule that returns
		// RULE_DECISION_MADE. Numbers with no case fall to default and decide nothing. Order
		// matters: rule 1 rejects null input so later rules can dereference client and alarm, and
		// rule 7 accepts an alarm from an ARC id the client already handles before rule 9 can
		// reject it for that same site.
		for(int RuleNumber=FIRST_RULE; RuleNumber<=MAX_NUMBER_OF_RULES&&!ruleDecisionMade; RuleNumber++){
			switch (RuleNumber){
				case 1:
					ruleDecisionMade=RULE_nullPointerTest(client,alarm);
					break;
				case 2:
					ruleDecisionMade=RULE_clientLoggedIn(client, alarm);
					break;
				case 4:
					ruleDecisionMade=RULE_patrolRequest(client,alarm);
					break;
				case 5:
					ruleDecisionMade=RULE_isClientBusy(client);
					break;
				case 6:
					ruleDecisionMade=RULE_alarmAlreadyAccepted(alarm);
					break;
				case 7:
					ruleDecisionMade=RULE_clientDealingWithThisSite(client,alarm);
					break;
				case 8:
					aa=getAlarmArray(client);
					ruleDecisionMade=RULE_clientDealingWithDifferentSite(client,alarm, aa);
					break;
				case 9:
					ruleDecisionMade=RULE_otherClientDealingWithThisSite(client, alarm, aa);
					break;
				case 10:
					ruleDecisionMade=RULE_clientAlreadyConnected(client,alarm);
					break;
				case 999:
					ruleDecisionMade=RULE_alarmBelongsToClosedUserSession(client,alarm);
					break;
				default:
					break;
			} // END SWITCH
						
		} // END FOR LOOP
			
		// Must run after the rules, since the SUCCESS or FAILURE header depends on the final
		// decision.
		reportDebug();
			
		// If no rule decided, this is still the ACCEPT_ALARM set at the start.
		return shouldAutoAccept();

	} // END METHOD  'clientShouldAutoAcceptAlarm()' 
	
	
	
	@Override
	public String toString(){
		return STRATEGY_NAME;
	}
	
	
	
	
	
	// ===========================================================
	
	

	// **********************************************************************
	// STACK OF DEBUG METHODS
	// ***** ** ***** ******* 
	//
	
	private String getTimeStr(long time){
		// Instantiate sdf if required.
		if(_sdf==null) _sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		// Set up the date in UTC
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); // create calendar object
		c.setTimeInMillis(time); // set to the given time
		String retStr=_sdf.format(c.getTime()); // format the date for display
		return retStr;
	}
	
	
	
	// Test if you are in debug, then lazy instantiate your SB *before* using it. 
	private void debug(String msg){
		// Nothing is kept while debug is off, and each message gets a trailing newline.
		if(isDebugOn()){
			if(sb==null) sb=new StringBuffer();
			sb.append(msg);
			sb.append(NEWLINE);
		}
	}

	
	// Logs the debug collected during the run, if the filter allows it, then discards it.
	private synchronized void reportDebug(){
		// BAIL if debug is not on.
		if(!isDebugOn()) return;
		// Check again if empty
		if(sb==null) return;
		
		// The buffer is logged only when the filter for this outcome is set. It is dropped either
		// way, so the next call starts empty.
		String dbgMsg=null;
		if(shouldAutoAccept()&&isFilterSet(FILTER_SUCCESS)) dbgMsg="#### SUCCESS ";
		if(!shouldAutoAccept()&&isFilterSet(FILTER_FAILURES)) dbgMsg="@@@@ FAILURE ";
		if(dbgMsg!=null){
			dbgMsg+="==========================================";
			debug(dbgMsg);
			getLog().info(sb.toString()); // Out to log file.
		}
		sb=null;
	}
	
	
	
	
	// **********************************************************************
	// RULES METHODS
	// ***** ****** 
	//
	
	
	
	
	private boolean RULE_nullPointerTest(EventDistributionPoint client, Alarm alarm) {
		
		
		boolean retBool=RULE_NO_DECISION_MADE;
		if (client == null || alarm == null) {
			retBool=RULE_DECISION_MADE;
			_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
			if(isDebugOn()){
				String f="";
				if (alarm == null) f+="Alarm == null ";
				if (client == null) f+="Client == null ";
				debug(f);
			}
		} 
		
		
		return retBool;
	}
	
	
	private boolean RULE_clientLoggedIn(EventDistributionPoint client, Alarm alarm){
	
		boolean retBool=RULE_NO_DECISION_MADE;
		// A null client makes no decision here, since rule 1 has already rejected it.
		if(client!=null&&!client.isLoggedIn()){
			retBool=RULE_DECISION_MADE;
			_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
			if(isDebugOn()){
				String f="CLIENT IS NOT LOGGED IN! : ";
				if(alarm==null) f+="Alarm == null ";
				if(client==null) f+="Client == null ";
				debug(f);
			}
		}
		
		return retBool;
	}
	
	
	
	private boolean RULE_alarmBelongsToClosedUserSession(EventDistributionPoint client, Alarm alarm){
		
		// This rule is intended to catch alarms that belong to a user session which is closed,
		// e.g. when the same user is logged in more than once. Such alarms are not auto-accepted.
		
		boolean retBool=RULE_NO_DECISION_MADE;
		
		int aid=alarm.getAlarmId();
		if(aid==142134) System.out.println("me");
		
		if(client==null||alarm==null){
			retBool=RULE_NO_DECISION_MADE;
			return retBool;
		}
		
		CachedDBTable<UserSession> userSessions=client.getCacheManager().getTableFor(UserSession.class);
		CachedDBTable<AlarmSession> alarmSessions=getAlarmSessions(client);
		
		
		if(alarmSessions!=null&&userSessions!=null){
			
			String aas=alarm.getAlarmSessionId();
			if(aas!=null&&!aas.equals("-=- No Alarm Session -=-")){
			
				// Find the corresponding alarmSession for this alarm.
				AlarmSession as=alarmSessions.getFromKey(aas);
				if(as!=null){
					String userSession=as.getUserSessionId();
					if(userSession!=null){
						
						// Find this alarm session's corresponding user session. 
						// If unable to find, or if found and it has a logout time, do not accept this alarm.
						UserSession us=userSessions.getFromKey(userSession);
						// A user session missing from the cache, or one with a logout time above
						// zero, counts as closed.
						if(us==null||(us!=null&&us.getLogoutTime()>0)){ // both null and large value then logged out.
							retBool=RULE_DECISION_MADE;
							_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
							if(isDebugOn()){
								String f="alarmBelongsToClosedAlarmSession : ";
								if(alarm==null) f+="Alarm == null ";
								if(client==null) f+="Client == null ";
								debug(f);
							}
						}
						
					}
				}
			}
		}
		
		return retBool;
	}
	
	
	
	
	// *** RULE_patrolRequest
	private boolean RULE_patrolRequest(EventDistributionPoint client, Alarm alarm){
		
		boolean retBool=RULE_NO_DECISION_MADE;
		int patrolResponse = _isPatrolRequestMadeByMe(client, alarm);
		if (patrolResponse==PATROL_REQUEST_IS_MINE) { 
			// Clears the busy flag so that later patrols from this client are not rejected by rule
			// 5.
			client.setUserBusy(false); // This could be the first of several patrols so don't worry about user busy
			_autoAcceptAlarm=ACCEPT_ALARM;
			retBool=RULE_DECISION_MADE;
			debug("Decided alarm is client patrol request and is mine.");	 
		}
		else if (patrolResponse==PATROL_REQUEST_IS_NOT_MINE) { // Not my patrol ... leave (so another client can take the call) 
			_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
			retBool=RULE_DECISION_MADE;
			debug("Decided alarm is client patrol request and is *NOT* mine.");
		}
		
		return retBool;
	}

	private boolean RULE_isClientBusy(EventDistributionPoint client){
		
		boolean retBool=RULE_NO_DECISION_MADE;
		if (client.isUserBusy()) { 
			_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
			retBool=RULE_DECISION_MADE;
			debug("Decided client is user busy.");
		}
		
		return retBool;
	}


	private boolean RULE_alarmAlreadyAccepted(Alarm alarm) {
		
		boolean retBool=RULE_NO_DECISION_MADE;
		if (_alarmAlreadyAccepted(alarm)) { 	
			retBool=RULE_DECISION_MADE;
			_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
			debug("Alarm already accepted.");
		}
		
		return retBool;
	}
	

	private boolean RULE_clientDealingWithThisSite(EventDistributionPoint client, Alarm alarm) {
		
		boolean retBool=RULE_NO_DECISION_MADE;
		if (_clientDealingWithThisSite(client, alarm)) {
			retBool=RULE_DECISION_MADE;
			_autoAcceptAlarm=ACCEPT_ALARM;
			debug("Decided client is dealing with different site.");
		}

		return retBool;
	}

	
	private boolean RULE_clientDealingWithDifferentSite(EventDistributionPoint client, Alarm alarm, Alarm[] aa) {
		
		boolean retBool=RULE_NO_DECISION_MADE;
		if (_clientDealingWithDifferentSite(client, alarm, aa)) {
			retBool=RULE_DECISION_MADE;
			_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
			debug("Decided client is dealing with different site.");
		}
		
		return retBool;
	}
	
	
	private boolean RULE_otherClientDealingWithThisSite(EventDistributionPoint client, Alarm alarm, Alarm[] aa) {
		
		boolean retBool=RULE_NO_DECISION_MADE;
		if (_otherClientDealingWithThisSite(client, alarm, aa)) { // Other client dealing with this site or already accepted. 
			retBool=RULE_DECISION_MADE;
			_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
			debug("Decided other client dealing with this site.");
		}
		
		return retBool;
	}
	

	private String getAddressOf(String hostname) {
		String ipAddress = hostname;
		// A string of only digits and dots, empty included, is taken as already numeric and
		// returned as is. A failed lookup also returns the input unchanged.
		if (hostname != null && !hostname.matches("[\\d\\.]*")) { // Matches dotted decimal
			try {
				ipAddress = InetAddress.getByName(hostname).getHostAddress();
			} 
			catch (UnknownHostException e) { // Failed to get IP so just give up
				getLog().warn("Unable to resolve address: " + hostname);
			}
		}
		return ipAddress;
	}
	
	
	/**
	 * Only acts when the client's viewer is connected. Rejects when the alarm source cannot be
	 * found, or when its address differs, ignoring case, from the connected host. A match decides
	 * nothing, so the default accept stands.
	 */
	private boolean RULE_clientAlreadyConnected(EventDistributionPoint client, Alarm alarm) {

		boolean retBool=RULE_NO_DECISION_MADE;
		if (_clientAlreadyConnected(client)) { // The viewer is connected to some server
			String alarmServer = getAddressOf(_getAlarmServer(client, alarm));
			String connectedServer = getAddressOf(_getConnectedServer(client));  
			if (alarmServer != null) {
				if (! Strings.equalsIgnoreCase(connectedServer, alarmServer)) {
					_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
					retBool=RULE_DECISION_MADE;
					debug("Decided already connected to a site and it is not this one.");	 
				}
				debug("$$$$ alarmServer not null, nothing else checked.\n");
			} 
			else {
				_autoAcceptAlarm=DO_NOT_ACCEPT_ALARM;
				retBool=RULE_DECISION_MADE;
				debug("Alarm server appears to be null.");
			}
		}

		return retBool;
	}
	
	
	
	
	// **********************************************************************
	// ANCILLARY METHODS.
	// ********* *******
	

	
	private Logger getLog(){
		if(_log==null) _log=Logger.getLogger(LegacyAcceptanceStrategy.class);
		return _log;
	}
	
	
	private void setAutoAcceptDecision(boolean aad){
		_autoAcceptAlarm=aad;
	}
	
	
	private boolean shouldAutoAccept(){
		return _autoAcceptAlarm;
	}
	
	
	private void createAlarmDebug(Alarm alarm){
		if (isDebugOn()) {
			debug(NEWLINE);
			if (alarm != null) {
				debug("========  clientShouldAutoAcceptAlarm("+alarm.getAlarmId()+") ========");
				debug("== Alarm details:  "); // Major heading
				debug("                   [Alarm Session Id: "+alarm.getAlarmSessionId()+"]");
				debug("--                 [ArcId:"+alarm.getArcId()+"]");
				debug("--                 [Alarm Id: "+alarm.getAlarmId()+"]");			
				debug("--                 [Alarm Source Id: "+alarm.getAlarmSourceId()+"]");								
				debug("--                 [Alarm Trigger Id: "+alarm.getAlarmTriggerId()+"]");
				debug("--                 [Alarm Priority Id: "+alarm.getPriorityId()+"]");
				debug("--                 [Alarm Raised By: "+alarm.getRaisedBy()+"]");
				debug("--                 [Alarm Time Raised: "+alarm.getTimeRaised() +"  {" +getTimeStr(alarm.getTimeRaised())+"}  ]");									
			}
		}
	}
	
	
	private void createClientDebug(EventDistributionPoint client){
		if (client!=null&&isDebugOn()){
			debug("== My Details:"); // Major heading
			debug("--                 [My User Session Id: "+client.getUserSessionId()+"]");
			debug("--                 [My Alarm Session Id: "+client.getAlarmSessionId()+"]");
		}
	}
	
	
	
	
	/**
	 * The first table obtained is kept in the field and returned for every later client. While it
	 * is null, the lookup is retried on each call and an error is logged.
	 */
	private CachedDBTable<AlarmSession> getAlarmSessions(EventDistributionPoint edp){
	
		// The table is fetched once and then kept.
		if(edp!=null){
			if(_alarmSessions==null){
				if(edp.getCacheManager()!=null) _alarmSessions=edp.getCacheManager().getTableFor(AlarmSession.class);
				else getLog().warn("!!! Supplied EDP.cacheManager is null !!!");
			}
		}
		else getLog().error("!!! Supplied EDP is null !!!");
		
		if(_alarmSessions==null) getLog().error("SERIOUS ERROR: Returning a null pointer to getAlarmSessions() call.");
		
		return _alarmSessions;
	}
		
	
	
	
	/**
	 * Returns 0 when the trigger is not 6, 1 when the alarm was raised by this client's user
	 * session id, and 2 for another user's patrol.
	 */
	private int _isPatrolRequestMadeByMe(EventDistributionPoint edp, Alarm alarm) {
		debug("-- ++++ isPatrolRequestMadeByMe +++++");
		int retInt=NOT_A_PATROL_REQUEST;
		if (alarm.getAlarmTriggerId() == 6) { // 6 is the user patrol trigger
			debug("-- Alarm is user patrol");
			if (edp.getUserSessionId().equals(alarm.getRaisedBy())) {
				retInt=PATROL_REQUEST_IS_MINE;
			}
			else retInt=PATROL_REQUEST_IS_NOT_MINE;
		}
		debug("-- ----- isPatrolRequestMadeByMe -- RETURNING:'" + retInt + "' -----");
		return retInt;
	}
	
	
	// An alarm with a real alarm session id has already been accepted.
	private static boolean _alarmAlreadyAccepted(Alarm alarm) {
		// A null session id or the "-=- No Alarm Session -=-" marker means no alarm session, so
		// the alarm is not yet accepted.
		return alarm.getAlarmSessionId() != null && 
			!alarm.getAlarmSessionId().equals("-=- No Alarm Session -=-");
	}
	
	
	// Whether the client, in an alarm session, is already dealing with the alarm's ARC id.
	private boolean _clientDealingWithThisSite(EventDistributionPoint edp, Alarm alarm){
		// Needs the client to be in an alarm session with at least one valid ARC id. True when the
		// alarm's ARC id is one of them.
		debug("-- +++++ clientDealingWithThisSite +++++");
		boolean retBool=false;
		if (alarm != null && edp.getAlarmSessionId() != null) {
		
		
			String[] arcIds = edp.getValidArcIds();
			if (arcIds != null && arcIds.length > 0) {
				String alarmArcId = alarm.getArcId();
				
				if (edp.isValidArcId(alarmArcId)) {
					if(isDebugOn()){						
						String dbgMsg="1. Decision based on client already dealing with this arcId " +alarmArcId;
						debug(dbgMsg);
					}
					retBool=RULE_DECISION_MADE;
				}
			} else {
				if(isDebugOn()){
					// IGNORE REASON: Not yet dealing with this site
					String dbgMsg="2. Decision based on client not having any current arcIds";
					debug("2. Decision based on client not having any current arcIds");
				}
				retBool=RULE_NO_DECISION_MADE;
			}
		}
		debug("-- ----- clientDealingWithThisSite -- RETURNING:'" + retBool + "' -----");
		return retBool;
	}
	
	
	
	private Alarm[] getAlarmArray(EventDistributionPoint edp){
	
		Alarm[] aa=new Alarm[0];
		
		
		if(edp!=null&&edp.getCacheManager()!=null){
			
			CachedDBTable<Alarm> alarms=edp.getCacheManager().getTableFor(Alarm.class);
			aa=alarms.toArray(aa);
			
			
			// Only log the cache stats every so often.
			if(isDebugOn()&&cacheDebugCount++>30){
				// The counter only moves while debug is on. The post-increment test passes when it
				// reads 31, so stats are logged on every 32nd such call, and it then restarts at
				// 0.
				alarms.logDebugStats();
				cacheDebugCount=0;
			}
		} 
		
		
		return aa;
	} 
	
	
	
	
	/**
	 * True when a cached alarm is in this client's alarm session, that session is still cached and
	 * open (close time 0), and its ARC id differs from the new alarm's. Entries of aa, and their
	 * ARC ids, are used here without null checks; an alarm with a null session id is skipped.
	 */
	private boolean _clientDealingWithDifferentSite(EventDistributionPoint edp, Alarm alarm, Alarm[] aa){
	
		debug("-- +++++ clientDealingWithDifferentSite +++++");
		
		boolean retBool=RULE_NO_DECISION_MADE;
		
		if (alarm != null && edp.getAlarmSessionId() != null) {
			
			CachedDBTable<AlarmSession> alarmSessions=getAlarmSessions(edp);
			
			// Look for an open alarm in my alarm session with a different ARC id.
			for (int count = 0; count < aa.length && retBool==RULE_NO_DECISION_MADE; count++) {
				Alarm temp = aa[count];
				if(temp.getAlarmSessionId()!=null&&!temp.getAlarmSessionId().equals("-=- No Alarm Session -=-")){
				
					AlarmSession alarmSession=alarmSessions.getFromKey(temp.getAlarmSessionId()); // It might not still be cached.
					
					if (alarmSession!=null&&alarmSession.getCloseTime()==0&&
							temp.getAlarmSessionId().equals(edp.getAlarmSessionId())&&
							!temp.getArcId().equals(alarm.getArcId())) {
						if(isDebugOn()){
							String dbgMsg="1. Decision based on alarm id "+temp.getAlarmId()+" belonging to Alarm session "+
									temp.getAlarmSessionId()+ " with ARC Id= "+temp.getArcId();
							debug(dbgMsg);
						}
						retBool=RULE_DECISION_MADE;
					}
				}
			}
		} else if (isDebugOn()){
			String f="";
			if (edp.getAlarmSessionId() == null) f+="edp.getAlarmSessionId() == null ";
			if (alarm == null) f+="Alarm == null";
			debug("-- "+f);
		}
		
		debug("-- ----- clientDealingWithDifferentSite -- RETURNING:'" + retBool + "' -----");
		return retBool;
	}
	
	/**
	 * True when a cached alarm with the same non-empty ARC id is in a cached session whose status
	 * is not 2. If the client has its own alarm session, that alone decides. Otherwise the session
	 * id must be longer than 16 characters, and its user session must be cached and not logged
	 * out. The client's own alarms count too, which is why rule 7 runs first.
	 */
	private boolean _otherClientDealingWithThisSite(EventDistributionPoint edp, Alarm alarm, Alarm[] aa){
		
		CachedDBTable<AlarmSession> alarmSessions=getAlarmSessions(edp);
		
		boolean retBoolean=false;
		for (int count = 0; count < aa.length && retBoolean==RULE_NO_DECISION_MADE; count++) {
			Alarm temp = aa[count];
			if(temp!=null){
				if(!temp.getArcId().equals("")){
					if (temp.getArcId().equals(alarm.getArcId()))
					{
						if (temp.getAlarmSessionId() != null && !temp.getAlarmSessionId().equals("-=- No Alarm Session -=-")) {	
							
							// The alarm session may no longer be cached.
							AlarmSession alarmSession=alarmSessions.getFromKey(temp.getAlarmSessionId()); 
							
							// Status 2 is a closed alarm session.
							if(alarmSession!=null&&alarmSession.getStatusId()!=2){
								
								if(edp.getAlarmSessionId()!=null){
									if(isDebugOn()){
										String dbgMsg="1. Decision based on alarm id "+temp.getAlarmId()+" belonging to Alarm session "+
												temp.getAlarmSessionId()+"with Alarm session status of "+alarmSession.getStatusId();
										debug(dbgMsg);
									}
									retBoolean=RULE_DECISION_MADE;
								}
								else{
								
									if(temp.getAlarmSessionId().length()>16){
									
										CachedDBTable<UserSession> userSessions=edp.getCacheManager().getTableFor(UserSession.class);
										if(userSessions!=null){
											String userSession=alarmSession.getUserSessionId();
											if(userSession!=null){
											
												UserSession us=userSessions.getFromKey(userSession);
												// This reduces to: user session found and its logout
												// time not above zero.
												if(us!=null&&(us==null||us!=null&&us.getLogoutTime()<=0)){ // found and still logged in
													
													if(isDebugOn()){
														String dbgMsg="2.2 Success Decision based on current userSession being active for alarm id "+temp.getAlarmId()+" belonging to Alarm session "+
															temp.getAlarmSessionId();
														debug(dbgMsg);
													}
													retBoolean=RULE_DECISION_MADE;
												}
												else{
													if(isDebugOn()){
														String dbgMsg="2.1 Ignore Decision based on current userSession being either null or logged out for alarm id "+temp.getAlarmId()+" belonging to Alarm session "+
																temp.getAlarmSessionId();
														debug(dbgMsg);
													}
												}
											}
											else{
												if(isDebugOn()){
													String dbgMsg="2.3 Ignore Decision based on no userSession being available in the alarmSession for alarm id "+temp.getAlarmId()+" belonging to Alarm session "+
															temp.getAlarmSessionId();
													debug(dbgMsg);
												}
											}												
										}
									
									}
									else{
										if(isDebugOn()){
											String dbgMsg="2.4 Ignore Decision based on current alarmSession being null and alarm id "+temp.getAlarmId()+" belonging to Alarm session "+
													temp.getAlarmSessionId();
											debug(dbgMsg);										
										}
									}
								}
							}
							else{
								if(isDebugOn()){
									String dbgMsg="3. Ignore based on alarmSession being null or alarmSession being closed. Alarm id: "+
									temp.getAlarmId()+" belonging to Alarm session "+
											temp.getAlarmSessionId();
									// Here and in the later ignore branches, the message is
									// buffered only if log4j DEBUG is also enabled for this
									// logger.
									if(getLog().isEnabledFor(Level.DEBUG)) debug(dbgMsg);
								}
							}
							
						} else if(isDebugOn() && getLog().isEnabledFor(Level.DEBUG)){
							String dbgMsg="4. Ignore based on temp alarmSession being  -=- No Alarm Session -=-";
							debug("4. Ignore based on temp alarmSession being  -=- No Alarm Session -=-");
						}
					}
					else{
						if(isDebugOn()){
							// IGNORE REASON : Not this arc id.
							String dbgMsg="5. Decision based on ARC id's being different. Current [AlarmID] ARC id: ["+temp.getAlarmId()+"] "+temp.getArcId()+
									" Testing for ARC Id "+alarm.getArcId();
							if(getLog().isEnabledFor(Level.DEBUG)) debug(dbgMsg);
						}
					}
				} else {
					if(isDebugOn() && getLog().isEnabledFor(Level.DEBUG)){
						// IGNORE REASON : Not yet got an ARC Id in this temp alarm. Exclude this alarm from the check!
						String dbgMsg="6. Decision based on ARC id's for temp being empty.";
						debug("6. Decision based on ARC id's for temp being empty.");
					}
				}
			} else if(isDebugOn() && getLog().isEnabledFor(Level.DEBUG)){
				String dbgMsg="7. Decision based on temp alarm being null";
				debug("7. Decision based on temp alarm being null");
			}
		}
		
		debug("-- ----- otherClientDealingWithThisSite -- RETURNING:'" + retBoolean + "' -----");
		return retBoolean;
	}
	
	
	private boolean _clientAlreadyConnected(EventDistributionPoint edp) {
		return _getConnectedServer(edp) != null; // Not connected if server name is null
	}


	private String _getConnectedServer(EventDistributionPoint edp) {
		debug("-- +++++ getConnectedServer +++++");
		JViewer vc = edp.getControlSet() != null ? edp.getControlSet().getViewerControl(): null;
		String retString = null;
		if (vc != null) {
			// Null when there is no control set, no viewer control, or the viewer has no host.
			retString = vc.getHost().map(Hosts.toString).orSome((String) null);
		}
		debug("-- ----- getConnectedServer -- RETURNING:'" + retString + "' -----");
		return retString;
	}
	
	
	
	// Looks the alarm source up in the cached source table.
	private String _getAlarmServer(EventDistributionPoint edp, Alarm alarm) {
		// This local builder shadows the debug buffer field, and debug() below still writes to the
		// field.
		StringBuilder sb = new StringBuilder();
		
		debug("-- +++++ getAlarmServer +++++");
		// Needs a cache manager with an AlarmSource table. An uncached source leaves the result
		// null, which rule 10 treats as a rejection.
		AlarmSource alarmSource = (AlarmSource) edp.getCacheManager().getTableFor(AlarmSource.class).getFromKey(alarm.getAlarmSourceId());
		String retString = null;
		if (alarmSource != null) {
			sb.append(alarmSource.getIpAddress()); 
			if (alarmSource.getPort() != 80) { // 80 is the default port, so it is left out.
				sb.append(":");
				sb.append(alarmSource.getPort());	
			}
			// Address plus ":port" unless the port is 80. For example, port 8080 gives "<ip>:8080"
			// and port 80 gives just "<ip>".
			retString = sb.toString();
		}
		debug("-- ----- getAlarmServer -- RETURNING:'" + retString + "' -----");
		return retString;
	}

	
} // END CLASS
