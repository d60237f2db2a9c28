package uk.org.minerio.control;

import java.util.BitSet;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides parameters for use with the activity.cgi query. Contains advanced,
 * as well as basic, params for the query.
 */
public class ActivityQueryParams extends EventQueryParams
{
	private static Logger _log;
	
	//signifies an ignored time and range
	private static final long IGNORE_TIME = Long.MIN_VALUE;
	private static final long IGNORE_RANGE = Long.MIN_VALUE;
	public final static String ACT_NONE = "Act_NONE";
	
	private static final int ACT_STATE_ON = 0;
	private static final String[] actStates = {"on","off","both"};
	
	private static final int ACT_COLS = 16;
	private static final int MAX_CAMERAS = 64;
	
	// The default dwell time
	private static final int DEFAULT_DWELL_TIME = 5;
	
	// Holds the ACT regions masks that are being queried
	private Vector<ACTMask> cameraACTMasks;
	
	// Holds the cameras for which ACT region masks are being queried
	private BitMask cameraMask;
	
	// The output format 
	private String format = "csv";
	
	private final String cgiCommand;

	private int dwellTime = DEFAULT_DWELL_TIME;
	
	private int actState = ACT_STATE_ON;
	
	/**
	 * Creates the query params with the given default list length.
	 * @param defaultListLength
	 */
	public ActivityQueryParams(int defaultListLength)
	{
		super(defaultListLength);
		super.reset();
		// Taken once field initialisers have run and after reset, so this baseline is the cleared
		// query. hasChanged() compares against it.
		cgiCommand = getCgiCommand();
	}

	/**
	 * Returns a String for the activity.cgi with options defined by the advanced
	 * search options set.
	 * @return The activity cgi query string.
	 */
	public String getCgiCommand()
	{
		// Every parameter is appended with a trailing '&'. The last separator is trimmed further
		// down.
		StringBuffer retStr = new StringBuffer("activity.cgi?");
        // compute time_spec and time
        if (super.getListlength() > 0)
        {
            //File-based
            if(super.getTime() != IGNORE_TIME)
                retStr.append("time=" + super.getTime() + "&");
            if(super.getRange() != IGNORE_RANGE)
                retStr.append("range=" + super.getRange() + "&");
        }
        else
        {
        	if(super.getTime() != IGNORE_TIME)
                retStr.append("time=" + super.getTime() + "&");
            if(super.getRange() != IGNORE_RANGE)
            {
                long rng = getRange();
                retStr.append("range=" + rng + "&");
            }
        }
        // output format
        retStr.append("format=" + format + "&");
        
        // list length, only when it differs from the default
        if(super.getListlength() != 100)//Default Listlength = 100.
        	retStr.append("listlength=" + super.getListlength() + "&");
        
        // An empty camera mask is never left out; it is sent as the fixed value ffff.
        if(!getCamMask().isEmpty())
        	retStr.append("cammask=" + getCamMask().toHex() + "&");
        else
        	retStr.append("cammask=ffff&");
        
        // only include 'actmask=' if there are cameras in the mask
        if (getNumCameras(getCamMask()) > 0)
        {
            retStr.append("actmask=");
            for(int i = 0; i < getACTMasks().size(); i++)
            {
            	try
            	{
	            	ACTMask actMask = cameraACTMasks.elementAt(i);
	                if (actMask.isInSearch())
	                {
	                	int cameraNo = actMask.getCameraNo();
	                	BitMask bm = actMask.getACTMask();
	                	// Each in-search mask adds "camN,<words>,". The final comma is removed
	                	// below.
	                	retStr.append("cam"+cameraNo+","+getACTMaskString(bm)+",");
	                }
            	}
            	catch(ArrayIndexOutOfBoundsException ex)
            	{
            		if(getLog().isEnabledFor(Level.DEBUG))
            			getLog().debug("ACT Region - no ACT region masks defined "+ex.getMessage());
            	}
            }
            try
            {
	            // If no mask was in search there is no comma. lastIndexOf gives -1, so
	            // deleteCharAt throws StringIndexOutOfBoundsException. That is caught below, so
	            // dwell and state are left out.
	            retStr.deleteCharAt(retStr.lastIndexOf(","));
	            retStr.append("&");
	            retStr.append("dwell="+dwellTime+"&");
	            // An actState outside 0..2 throws here. The catch then sends "on" instead; dwell
	            // is already appended.
	            retStr.append("state="+actStates[actState]);
            }
            catch(ArrayIndexOutOfBoundsException ex)
        	{
        		retStr.append("state="+actStates[ACT_STATE_ON]);
        	}
        	catch(StringIndexOutOfBoundsException ex)
        	{
        		if(getLog().isEnabledFor(Level.DEBUG))
        			getLog().debug("ACT Region - no ACT region masks defined "+ex.getMessage());
        	}
        }
        else
        {
        	retStr.deleteCharAt(retStr.length()-1);
        }
		
		return retStr.toString();
	}//end getCGI()
	
	/**
	 * Resets advanced settings to defaults.
	 */
	public void reset()
	{
		super.reset();
		setClear();
	}
	/**
	 * Returns the output format of the query.
	 * @return The query format.
	 */
	public String getFormat()
	{
		return format;
	}
	
	/**
	 * Returns true if any value of the advanced search options has changed.
	 * @return
	 */
	public boolean hasChanged()
	{
		String newCgi = getCgiCommand();
		// True whenever the query now differs from the one built at construction, in any part.
		return !newCgi.equals(cgiCommand);
	}
	
	/**
	 * Returns true if the ACT search settings have been cleared.
	 * @return
	 */
	public boolean isClear()
	{
		return this.isResetACTSEttings();
	}
	
	/**
	 * Defines how many frames in the film search for detections. The true 
	 * dwell time is this number multiplied by the frame interval.
	 * @param dt
	 */
	public void setDwellTime(int dt)
	{
		// Counted in frames, not time units.
		dwellTime = dt;
	}
	
	/**
	 * Returns the start time in seconds.
	 */
	public long getStartTime()
	{
		// Truncates to whole seconds, e.g. 90500 becomes 90.
		return super.getStartTime() / 1000l;
	}
	
	/**
	 * Sets the state of ACT region.
	 * @param act
	 */
	public void setACTState(int act)
	{
		actState = act;
	}
	/**
	 * Gets the number of cameras set in the given bit mask.
	 * @param bm
	 * @return
	 */
	public static int getNumCameras(BitMask bm)
	{
		return bm.cardinality();
	}
	
	/**
	 * Gets the ACT cameras mask.
	 * @return
	 */
	public BitMask getCamMask()
	{
		if(cameraMask==null)
			cameraMask = new BitMask(MAX_CAMERAS);
		
		return cameraMask;
	}
	
	/**
	 * Gets the ACT region masks to be queried.
	 * @return
	 */
	public Vector<ACTMask> getACTMasks()
	{
		if(cameraACTMasks==null)
			cameraACTMasks = new Vector<ACTMask>();
		
		return cameraACTMasks;
	}
	
	/**
	 * Returns a string already in the correct format used by the activity
	 * cgi.
	 * @param bm
	 * @return
	 */
	private static String getACTMaskString(BitMask bm)
    {
        StringBuffer retStr = new StringBuffer();
        
        int wordLength = ACT_COLS;
        // Splits the mask into ACT_COLS-bit words; a 64-bit mask gives four comma-separated words.
        // Bits past the last whole word are dropped.
        int words = bm.size() / wordLength;
        
        for(int i = 0; i < words; i++)
        {
            int i0 = i * wordLength;
            int i1 = i0 + wordLength;
            
            BitSet bmWord = bm.get(i0, i1);
            retStr.append(BitMask.bitsToHexString(bmWord, ACT_COLS));
            retStr.append(",");
        }
         
        // The mask size must be at least ACT_COLS. With no words there is no comma, and
        // deleteCharAt(-1) throws out of getCgiCommand.
        int l = retStr.lastIndexOf(",");
        retStr.deleteCharAt(l);
        
        return retStr.toString();
    }
	
	/**
     * Sets the advanced settings to defaults.
     */
    private void setClear()
    {
        format = "csv";
        dwellTime = DEFAULT_DWELL_TIME;
        actState = ACT_STATE_ON;
        resetACTSettings();
    }//end setClear();
    
	private static Logger getLog()
	{
		if(_log==null)
			_log = Logger.getLogger(ActivityQueryParams.class);
		return _log;
	}
	
	private boolean isResetACTSEttings()
	{
		// Only the camera mask and region masks count; format, dwell and state are not checked.
		return getCamMask().isEmpty() && getACTMasks().isEmpty();
	}
	
	private void resetACTSettings()
	{
		// The getters create both objects on demand, so these tests always pass.
		if(getCamMask()!=null)
			getCamMask().clear();
		if(getACTMasks()!=null)
			getACTMasks().clear();
	}
}
