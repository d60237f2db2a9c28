/*
 * Lets a search of the device report its start, each match with the count found so far, and its
 * full result. The control pages backwards or forwards through alarms, optionally from a start
 * time, and keeps its list length, pre-alarm seconds and event-select action.
 */
package uk.org.minerio.control;

import uk.org.minerio.swing.State;

/**
 * Searches the viewer's device for events (alarms) and plays the one chosen.
 */
public interface EventDBControl extends MineRioControl {

	void onHostChange(EventDBEvent[] newAlarms);

	void searchStarting();

	void searchUpdateAvailable(int foundSoFar, EventDBEvent latestMatch);

	void searchComplete(EventDBEvent[] newAlarms);

	void changeAlarmEvent(EventDBEvent newAlarm);

	void setPreAlarmPeriod(int seconds);

	int getPreAlarmPeriod();

	void setActionOnEventSelect(State action);

	State getActionOnEventSelect();

	void setDefaultNumberOfAlarms(int listLength);

	int getDefaultNumberOfAlarms();

	void getPreviousAlarms(int listLength);

	void getPreviousAlarms(int listLength, int startTime);

	void getNextAlarms(int listLength);

	void getNextAlarms(int listLength, int startTime);

	void refresh();

	void stopCurrentSearch();
}
