/*
 * Keeps a date chooser drop-down and the shared time-control support in step. When the user picks
 * a time in the chooser, it becomes a gotoTime request, and each time the viewer reports is shown
 * in the chooser. The server time offset is held in offsetInMilliseconds. It comes from the
 * incoming report, or from the host's ServerTimeOffset property when the report is out of range or
 * a host is newly selected. setControlSet must be called before host changes can reach
 * propertyChange.
 */
package uk.org.minerio.observer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.TimeControl;
import uk.org.minerio.control.TimeControlSupport;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.swing.JDateChooserDropDown;

final class ObserverTimeControl implements TimeControl, ChangeListener, PropertyChangeListener {

	private final JDateChooserDropDown dateChooserDropDown;	
	private final TimeControlSupport controlSupport;
	private int offsetInMilliseconds;
	private final MineRioObserVer mineRioObserVer;
	
	ObserverTimeControl(MineRioObserVer mineRioObserVer, JDateChooserDropDown dateChooserDropDown){
                this.mineRioObserVer = mineRioObserVer;
		controlSupport = new TimeControlSupport(this);
		this.dateChooserDropDown = dateChooserDropDown;		
		dateChooserDropDown.addChangeListener(this);                
		// Starts with GMT correction turned off, so onNewTimeReceived leaves times unchanged
		// unless the support's flag is turned on.
		controlSupport.setUseGMTOffset(false);
	}	
	
	@Override
	public void setControlSet(ControlSet newCS) {
		controlSupport.setControlSet(newCS);
		newCS.addPropertyChangeListener(this);
	}

	@Override
	public ControlSet getControlSet() {
		return controlSupport.getControlSet();
	}
	
    /**
     * Falls back to 0 when no host is selected or the host has no ServerTimeOffset. The property
     * is read as seconds, so 3600 gives 3,600,000 ms.
     */
    private void redoOffsetInMilliseconds(){
        int secs=0;
        if(mineRioObserVer.getJViewer().getHost().isSome()){
            HostData hostData=HostData.getHostData(Hosts.fromString(mineRioObserVer.getJViewer().getHost().map(Hosts.toString).orSome((String)null)));
            if(hostData!=null && hostData.getHostProperty("ServerTimeOffset")!=null) {				
                secs=(Integer)hostData.getHostProperty("ServerTimeOffset");
            }
        }
        offsetInMilliseconds=secs*1000;
    }	

	@Override
	public void onNewTimeReceived(Calendar datetime, int offsetInSeconds) {
		long timeInMillis = datetime.getTimeInMillis();
                offsetInMilliseconds = offsetInSeconds*1000;
		// The limit is ±14 hours, which is 50,400,000 ms. An offset of 60000 s (60,000,000 ms) is
		// rejected and replaced from the host data.
		if((offsetInMilliseconds<(-14*60*60*1000))||(offsetInMilliseconds>(14*60*60*1000))){
                        redoOffsetInMilliseconds();
			mineRioObserVer.log.warn("ObserverTimeControl: onNewTimeReceived() - offsetInMilliseconds outside valid "
		 		+"range (-50400000,50400000), value = "+(offsetInSeconds*1000)+". Reset.");
		}
		//was determined with GMT and we want to display with local time.
		if(isUseGMTOffset()) timeInMillis -= offsetInMilliseconds;
		
		// Writes back into the caller's Calendar, so the caller also sees the corrected time.
		datetime.setTimeInMillis(timeInMillis); 

		dateChooserDropDown.updateDisplayedTime(
				datetime.getTimeInMillis(),dateChooserDropDown.getTimeZone());

	}
	
	@Override
	public void onViewerPause() {
                //nothing to do
        }

	@Override
	public void onViewerUnPause() {
                //nothing to do
	}

	private void gotoTime(long time){
		controlSupport.gotoTime(time);
	}

	private boolean isUseGMTOffset(){
		return controlSupport.isUseGMTOffset(); 
	}

        @Override
	public void stateChanged(ChangeEvent e) {        
		gotoTime(dateChooserDropDown.getSelectedTime());
	}

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // redo the offset when a host is selected
            if (ViewerProperties.host.matches(evt) && // host has changed                 
                    ViewerProperties.host.newValue(evt).isSome() // and it is now a real host
                    ) {
                // When the host is cleared, this code does not run, so the last offset stays until
                // another host is chosen.
                redoOffsetInMilliseconds();
            }
        }
}
