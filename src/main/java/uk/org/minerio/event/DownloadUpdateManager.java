/*
 * Keeps a list of download entries and serves it as a six-column Swing table model, with row 0
 * reserved for a running total that is created when the first file is added. Callers register
 * files with addFile, step through them with startNextFileDownloading, and pass byte counts to
 * incBytesDownload, which credits both the total row and the current entry. clear resets the list,
 * the position and the unknown-size flag together.
 */
package uk.org.minerio.event;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.Nullable;

public final class DownloadUpdateManager extends AbstractTableModel
{
    static final ResourceBundle res = ResourceBundle.getBundle("uk.org.minerio.event.DownloadUpdateManager");

    public static final String NAME_COLUMN = res.getString("Name");
    public static final String SIZE_COLUM = res.getString("Size");
    public static final String DOWNLOADED_COLUMN = res.getString("Downloaded");
    public static final String DURATION_COLUMN = res.getString("Duration");
    public static final String ETA_COLUMN = res.getString("ETA");
    public static final String PROGRESS_COLUMN = res.getString("Progress");
    public static final String ALL = res.getString("All");
    public static final String NO_FILE = res.getString("No_file");
    public static final String COMPLETED = res.getString("Completed");
    
    /**
     * The order here must match the column indices used in getValueAt and getColumnClass.
     */
    public final static String[] COLUMN_NAMES = {NAME_COLUMN, SIZE_COLUM, DOWNLOADED_COLUMN, DURATION_COLUMN, ETA_COLUMN, PROGRESS_COLUMN};

    public final CopyOnWriteArrayList<DownloadFile> files = new CopyOnWriteArrayList<DownloadFile>();
    /**
     * Holds -1 before the first start, then 1 for the first real file because row 0 is the total,
     * and reaches files.size() once every file is done.
     */
    private int index = -1;
    
    /**
     * Set once any file lacks a positive size; from then on the total row's size stays 0 until
     * clear.
     */
    private boolean _unknownFileSize;
    
    /** 
     * Use this value if no file size can be given.
     */
    public final static int UNKNOWN_FILE_SIZE = -1;
    private final static String UNKNOWN_FILE_SIZE_STRING = "?";
    
    public void addFile(String filename, long filesize)
    {
        if (files.isEmpty())
        {
            DownloadFile df = new DownloadFile(ALL,0);
            files.add(df);
        }
        DownloadFile df = new DownloadFile(filename, filesize);
        files.add(df);
        if (filesize > 0)
        {
            if (!_unknownFileSize)
            {
                files.get(0).incFileSize(filesize);
            }
        }
        else
        {
            // Sizes of 0 or below, including UNKNOWN_FILE_SIZE, land here; adding sizes 100, then
            // -1, then 50 leaves the total size at 0.
            _unknownFileSize = true;
            files.get(0).setFileSize(0);
        }
    }

    public List<DownloadFile> getFiles() {
        return files;
    }

    /**
     * Before the first start or after the last file, getCurrentFile returns a new placeholder, so
     * only the total row keeps those bytes.
     */
    public void incBytesDownload(long bytes)
    {
        if (files.size() > 0)
        {
            files.get(0).incBytesDownloaded(bytes);
            getCurrentFile().incBytesDownloaded(bytes);
        }        
    }

    public int getTotalPercent()
    {
        int retInt = 0;
        if (files.size() > 0)
        {
            retInt = files.get(0).getPercent();
        }
        return retInt;
    }

    /**
     * Returns true while a real file is in progress. With two files (list size 3), the first call
     * stamps a start on rows 0 and 1, the second ends row 1 and starts row 2, and the third ends
     * row 2, moves index to 3 and returns false, as do all later calls.
     */
    public boolean startNextFileDownloading()
    {
        boolean retBool = true;
        if (!files.isEmpty() && index < files.size())
        {
            long time = System.currentTimeMillis();        
            if (index == -1)
            {
                files.get(0).setStartTime(time);
                index = 0;
            }
            else
            {
                files.get(index).setEndTime(time);
            }
            
            ++index;                    
            if (index < files.size())
            {
                files.get(index).setStartTime(time);
            }
            else
            {
                retBool = false;
            }
        }    
        else
        {
            retBool = false;
        }
        // The total is forced to 100 percent whenever no file remains, whatever its byte count.
        if (!retBool && !files.isEmpty())
        {
            files.get(0).setPercent(100);
        }
        return retBool;
    }
    
    public void clear()
    {
        files.clear();
        index = -1;
        _unknownFileSize = false;
    }

    /**
     * Placeholders are new objects on each call and are not in the list, so changes made to them
     * are lost.
     */
    public DownloadFile getCurrentFile()
    {
        return index == -1 ? new DownloadFile(NO_FILE,0) : index >= files.size() ? new DownloadFile(COMPLETED, 0) : files.get(index);
    }

    @Override
    public int getRowCount()
    {
        return files.size();
    }

    @Override
    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    @Override @Nullable
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The snapshot keeps the size check and the get consistent if the list changes between
        // them.
        List<DownloadFile> files = new ArrayList<DownloadFile>(this.files);
        if (rowIndex >= files.size()) return null;
        
        DownloadFile df = files.get(rowIndex);
        Object retObj = null;
        switch (columnIndex)
        {
        case 0: retObj = df.getFilename();
            break;
        case 1: retObj = df.getFileSize();
            // A size of 0, which the total row gets after any unknown-size file, is shown as "?".
            if (df.getFileSize() == 0) retObj = UNKNOWN_FILE_SIZE_STRING;
            break;
        case 2: retObj = df.getBytesDownloaded();
            break;
        case 3: retObj = df.getDurationString();
            break;
        case 4: retObj = df.getTimeEstimateString();
            break;
        case 5: retObj = df.getPercent();
            // With nothing known or downloaded this yields -1, so the cell differs from a real 0
            // percent.
            if (df.getPercent() == 0 && df.getFileSize() == 0 && df.getBytesDownloaded() == 0) retObj = UNKNOWN_FILE_SIZE;
            break;
        }
        return retObj;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        Class<?> retClass = String.class;
        switch (columnIndex)
        {
        case 0:
            retClass = String.class;
            break;
            
        case 1:
            retClass = Long.class;
            break;
            
        case 2:
            retClass = Long.class;
            break;
            
        case 3:
            retClass = Long.class;
            break;
            
        case 4:
            retClass = Long.class;
            break;
            
        case 5:
            retClass = Integer.class;
            break;
        }
        return retClass;
    }

    @Override
    public String getColumnName(int column)
    {
        // Column must be 0 to 5; other values throw ArrayIndexOutOfBoundsException.
        return COLUMN_NAMES[column];
    }
}
