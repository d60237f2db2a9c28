package uk.org.minerio.export.media;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import uk.org.minerio.io.file.PARFile;
import uk.org.minerio.io.file.PartitionFile;
import uk.org.minerio.io.file.VIDFile;

/**
 * This class holds the details for a specific file within the list of files that will be added to a CD or DVD.
 */
public class MineRioMediaFile implements Comparator
{
	/* Copy status definitions */
	/** Represents the copy status before it is being copied */
	public static final int COPY_STATUS_AWAITING_BUILD = 0;
	/** Represents the copy status while it is being copied */
	public static final int COPY_STATUS_COPYING = 1;
	/** Represents the copy status before it is ready to be written to CD or DVD */
	public static final int COPY_STATUS_READY_TO_WRITE = 2;
	/** Represents the copy status while it is being written to CD or DVD*/
	public static final int COPY_STATUS_WRITING = 3;
	/** Represents the copy status after it has been written to CD or DVD */
	public static final int COPY_STATUS_WRITEN = 4;
	
	private String _filename = null;
	private long _startdate = 0;
	private long _enddate = 0;
	private long _filesize = 0;
	private String _watermark = null;
	private String _copyProgress = null;
	private String _copyStatus = null;
	private int _copyStatusId = 0;
	
	private File _file = null;
	private SimpleDateFormat _sdf = null;
	private String _endDateStr = null;
	private String _startDateStr = null;
	private PartitionFile _parFile = null;
	private int _diskNumber = -1;
	private String _cameras = null;
	private int _noOfEntries = 0;
	
	private EventListenerList _listenerList = null;
	

	/**
	 * Get the list of change listeners
	 * @return
	 */
	public EventListenerList getListeners()
	{
		if (_listenerList == null)
		{
			_listenerList = new EventListenerList();
		}
		return _listenerList;
	}
	
	/**
	 * Add a change listener to the list.
	 * @param cl
	 */
	public void addChangeListener(ChangeListener cl)
	{
		getListeners().add(ChangeListener.class, cl);
	}
	
	/**
	 * Remove a change listener from the list.
	 * @param cl
	 */
	public void removeChangeListener(ChangeListener cl)
	{
		getListeners().remove(ChangeListener.class, cl);
	}
	
	/**
	 * Get the date formatter used to format the date of the datatime in the file so that it is in a user friendly format.
	 * @return
	 */
	private SimpleDateFormat getDateFormat()
	{
		if (_sdf == null)
		{
			_sdf = new SimpleDateFormat();
		}
		return _sdf;
	}
	
	/**
	 * Set the date formatter used to format the date of the datatime in the file so that it is in a user friendly format.
	 * @param sdf
	 */
	public void setDateFormat(SimpleDateFormat sdf)
	{
		_sdf = sdf;
		// Both stored dates are formatted again with the new formatter. A null formatter is
		// replaced by a default SimpleDateFormat in getDateFormat.
		_startDateStr = getDateFormat().format(new Date(_startdate));
		_endDateStr = getDateFormat().format(new Date(_enddate));
	}
	
	/**
	 * Set the file that contains the video that is to be added to the CD or DVD.
	 * @param file
	 */
	private void setFile(File file)
	{
		_file = file;
	}
	
	/**
	 * Get the file that contains the video that is to be added to the CD or DVD.
	 * @return
	 */
	public File getFile()
	{
		return _file;
	}
	
	/**
	 * Create the partition file that is used to parse the contents of the .par or .vid file
	 * @return
	 */
	private PartitionFile getParFile()
	{
		// The parsed file is cached once created. After an IOException it stays null, so every
		// later call tries to open the file again.
		if ((_parFile == null) && (_file != null))
		{
			try
			{
				// The extension check ignores case, and any name not ending in .par is opened as a
				// VID file.
				if (_file.getName().toLowerCase(Locale.ENGLISH).endsWith(".par"))
				{
					_parFile = new PARFile(_file);
				}
				else
				{
					_parFile = new VIDFile(_file);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return _parFile;
	}
	
	/**
	 * Get the disk numbber
	 * @return
	 */
	public int getDiskNumber() 
	{
		// -1 means no disc has been assigned; getCopyProgesss only adds the "[n] " prefix when
		// this is not -1.
		return _diskNumber;
	}
	
	/**
	 * Set the disk number and fire a change event to a potential listener.
	 * @param dn
	 */
	public void setDiscNumber(int dn)
	{
		// Clearing the cached progress text makes getCopyProgesss rebuild it with the new disc
		// number.
		_diskNumber = dn;
		_copyProgress = null;
		fireChangeEvent();
	}
	
	/**
	 * Create a mediea file and populate the structure with data from the supplied file.
	 * @param file
	 * @return
	 */
	public static MineRioMediaFile createMediaFile(File file)
	{
		MineRioMediaFile mf = null;
		
		if (file != null)
		{
			mf = new MineRioMediaFile();
			// _file must be set before setFilesize, because getVidIdxSize reads it to add the IDX
			// size.
			mf._file = file;
			mf._filename = file.getAbsolutePath();
			mf.setFilesize(file.length());
			
			// If the file cannot be parsed, the dates stay 0, the date strings stay null, the
			// camera string stays null and the entry count stays 0.
			if (mf.getParFile() != null)
			{
				mf.setStartdate(mf.getParFile().getFirstDataTime());
				mf.setEnddate(mf.getParFile().getLastDataTime());
				long camMask = mf.getParFile().getVideoBitmask();
				mf.setCameras(camMask);
				mf.setNumberOfEntries(mf.getParFile().getNumberOfEntries());
			}
		}
		return mf;
	}
	
	/**
	 * Set the number of entries in the file that can be used decide if an vid file contains any data 
	 * @param noe
	 */
	private void setNumberOfEntries(int noe)
	{
		_noOfEntries = noe;
		fireChangeEvent();
	}
	
	/**
	 * Get the number of entries in the file that can be used decide if an vid file contains any data 
	 * @return
	 */
	public int getNumberOfEntries()
	{
		return _noOfEntries;
	}
	
	/**
	 * Set the string of cameras based on the bitmask and fire a change event.
	 * @param xlngMask
	 */
	private void setCameras(long xlngMask)
	{
		_cameras = getCamsFromBitmask(xlngMask);
		fireChangeEvent();
	}
	
	/**
	 * Get the bitmasked based string of cameras.
	 * @return
	 */
	public String getCameras()
	{
		return _cameras;
	}

	/**
	 * Get the file name of the file that is to be copied.
	 * @return
	 */
	public String getFilename() 
	{
		return _filename;
	}

	/**
	 * Set the file name of the file that is to be copied.
	 * @param filename
	 */
	private void setFilename(String filename) 
	{
		this._filename = filename;
	}

	/**
	 * Get the start date (+ time) of the video
	 * @return
	 */
	public long getStartdate() 
	{
		return _startdate;
	}

	/**
	 * Set the start date (+ time) of the video
	 * @param startdate
	 */
	private void setStartdate(long startdate) 
	{
		this._startdate = startdate;
		_startDateStr = getDateFormat().format(new Date(startdate));
	}

	/**
	 * Get the end date (+ time) of the video
	 * @return
	 */
	public long getEnddate() 
	{
		return _enddate;
	}

	/**
	 * Set the end date (+ time) of the video
	 * @param enddate
	 */
	public void setEnddate(long enddate) 
	{
		this._enddate = enddate;
		_endDateStr = getDateFormat().format(new Date(enddate));
	}

	/**
	 * Get the size of the video in bytes.
	 * @return
	 */
	public long getFilesize() 
	{
		return _filesize;
	}
	

	/**
	 * Get the size of the IDX file associated with a VID file, or 0 if the file is not a VID file
	 * or no IDX file exists.
	 * @return
	 */
	private long getVidIdxSize()
	{
		long retLong = 0;
		if ( (this._file != null) &&
			 ( this._file.getName().toLowerCase(Locale.ENGLISH).endsWith(".vid") ) )
		{
			String vidIdx = this._file.getAbsolutePath();
			// Replaces the last three characters of the path, so "/x/cam1.vid" becomes
			// "/x/cam1.IDX", always with an upper case extension.
			vidIdx = vidIdx.substring(0,vidIdx.length()-3) + "IDX";
			File vidIdxFile = new File(vidIdx);
			if (vidIdxFile != null) {
				if (vidIdxFile.exists()) retLong = vidIdxFile.length();
			}
		}
		
		return retLong;
	}
	
	/**
	 * If the vid file is being written to the CD/DVD then the size of the IDX file associated with
	 * the VID file is also added on to the size of the VID file that has been passed in
	 * @param filesize
	 */
	public void setFilesize(long filesize) 
	{
		// The stored size is the passed size plus the size of a matching IDX file, so the size of
		// a .vid includes its index.
		_filesize = filesize + this.getVidIdxSize();
		fireChangeEvent();
	}

	
	/**
	 * Get the water mark digest string that is written into the png file to preserve the integrity of the jpegs.
	 * @return
	 */
	public String getWatermark()
	{
		return _watermark;
	}
	
	/**
	 * Set the water mark digest string that is written into the png file to preserve the integrity of the jpegs.
	 * @param watermark
	 */
	public void setWatermark(String watermark)
	{
		_watermark = watermark;
		fireChangeEvent();
	}
	
	/**
	 * Get the start date as a string.
	 * @return
	 */
	public String getStartDateStr()
	{
		return _startDateStr;
	}
	
	/**
	 * Get the end date as a string.
	 * @return
	 */
	public String getEndDateStr()
	{
		return _endDateStr;
	}
	
	/**
	 * Create the watermark string.
	 * @param step
	 */
	public void createWatermark(int step)
	{
		if (getParFile() != null)
		{
			setWatermark(getParFile().getWatermark(step));
		}
	}
	
	/**
	 * Set the copy status
	 * @param cs
	 */
	public void setCopyStatus(int cs)
	{
		_copyStatusId = cs;
		// An id outside 0 to 4 is still stored, but the status text from the previous call is
		// kept.
		switch (_copyStatusId)
		{
			case COPY_STATUS_AWAITING_BUILD:
				_copyStatus = "Awaiting build";
				break;
			case COPY_STATUS_COPYING:
				_copyStatus = "Copying...";
				break;
			case COPY_STATUS_READY_TO_WRITE:
				_copyStatus = "Ready to write";
				break;
			case COPY_STATUS_WRITING:
				_copyStatus = "Writing...";
				break;
			case COPY_STATUS_WRITEN:
				_copyStatus = "Burned to disc";
				break;
		}
		_copyProgress = null;
		fireChangeEvent();
	}
	
	public int getCopyStatusId()
	{
		return this._copyStatusId;
	}
	
	/**
	 * Get the copy progress.  This contains the copy progress status not the percentage complete.
	 * @return
	 */
	public String getCopyProgesss()
	{
		// The text is built on first use and cached until a status or disc change clears it. For
		// example, disc 2 while writing gives "[2] Writing...".
		if (_copyProgress == null)
		{
			_copyProgress = "";
			if (_copyStatus == null)
			{
				_copyStatus = "Awaiting build";
			}
			if (_diskNumber != -1)
			{
				_copyProgress = "[" + _diskNumber + "] ";
			}
			_copyProgress += _copyStatus;
		}
		return _copyProgress;
	}
	
	/**
	 * Compare two media file objects. If their start time/date stamps are the same then their end times/date
	 * stamps are compared. If these too match then the file names of the underlying files are compared.
	 */
	public int compare(Object o1, Object o2)
	{
		MineRioMediaFile mf1 = (MineRioMediaFile)o1;
		MineRioMediaFile mf2 = (MineRioMediaFile)o2;
		// The difference is reduced to -1, 0 or 1 before the cast to int. Casting a large long
		// difference directly could change its sign. For example, 5,000,000,000 would not fit in
		// an int.
		long res = mf1._startdate - mf2._startdate;
		if (res == 0)
		{
			res = mf1._enddate - mf2._enddate;
			if (res == 0)
			{
				// Reached only when both dates tie. Both objects must then have a non-null _file.
				res = mf1._file.getAbsolutePath().compareTo(mf2._file.getAbsolutePath());
			}
		}
		if (res > 0)
		{
			res = 1;
		}
		else if (res < 0)
		{
			res = -1;
		}
		return (int)res;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// Equality follows the ordering: equal start date, end date and absolute path. obj must be
		// a MineRioMediaFile, or the cast in compare throws.
		int res = compare(this, obj);
		return res == 0;
	}
    
    /**
     * Build a comma separated list of the 1-based camera numbers set in the lower 16 bits of the mask,
     * or "None" if no bit is set.
     */
    private static String getCamsFromBitmask(long xlngMask)
    {
      String strMask = "None";
      int i;
      
      // Only bits 0 to 15 are read, so camera numbers run from 1 to 16. For example, a mask of 5
      // (bits 0 and 2) gives "1,3".
      for (i=0; i<16; i++)
      {
            if ( (xlngMask & (long)Math.pow(2, i)) != 0 )
            {
              // The == test works because strMask still refers to the same "None" literal until
              // the first camera is appended.
              if (strMask == "None") strMask = String.valueOf(i+1);
              else strMask = strMask + "," + (i+1);
            }
      }

      return strMask;
    } 
	
	 /**
	  * Fire change event to notify listeners that this media file has been changed.
	  */
	protected void fireChangeEvent() 
	{
		ChangeEvent changeEvent = null;
	    Object[] listeners = getListeners().getListenerList();
	    // EventListenerList stores pairs of (class, listener), so the loop steps by two and walks
	    // backwards. The most recently added listener is notified first, and all listeners share
	    // one lazily created event.
	    for (int i = listeners.length - 2; i >= 0; i -= 2) 
	    {
	    	if (listeners[i] == ChangeListener.class) 
	    	{
	        	if (changeEvent == null) 
	        	{
	        		changeEvent = new ChangeEvent(this);
	        	}
	        	((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
	    	}
	    }
	}
}
