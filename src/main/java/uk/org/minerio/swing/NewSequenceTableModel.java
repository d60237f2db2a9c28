/*
 * Holds the preset rows as a list of Preset objects, shown in two columns: preset id as a String
 * and dwell time as an Integer. Only the dwell time can be edited, and only while the table is
 * editable. Both setSequenceFile and setFiles set the _editSequence flag and then reach
 * loadSequence through run. With the flag set, the rows are replaced by those loaded from the
 * sequence file; without it, the presets built from the directory and file names are appended. A
 * FileNotFoundException is logged at debug level and not rethrown.
 */
package uk.org.minerio.swing;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

import uk.org.minerio.control.Sequence;
import uk.org.minerio.control.Sequence.Preset;

/**
 * Table of sequence presets and their dwell times. setSequenceFile loads it on the calling thread
 * from a sequence file, while setFiles loads it on the event thread, after the current event, from
 * a list of preset file names.
 */
public class NewSequenceTableModel extends AbstractTableModel implements Runnable {

	private static final long		serialVersionUID = 1L;
	private static final ResourceBundle RES = ResourceBundle.getBundle(NewSequenceTableModel.class.getName());
    private static final String PRESET_COLUMN_HEADER = RES.getString("PresetHeader");
    private static final String DWELL_TIME_COLUMN_HEADER = RES.getString("DwelltimeHeader");
    private static final int DWELL_TIME_COLUMN_INDEX = 1;
    /**
     * Created on first use by getLog.
     */
    private static Logger _log;

	private final String[] 			_titles =
	{
		PRESET_COLUMN_HEADER,
		DWELL_TIME_COLUMN_HEADER
	};

	private final Class<?>[] 		_types =
	{
		String.class,
		Integer.class
	};

	private List<Preset>	_data;
    private List<String> _filenameList;
	private File					_pDir;		// preset directory
	private File					_sFile;		// sequence file
	private boolean				_isEditable = true;
	/**
	 * Picks the loader that run uses: true replaces the rows from _sFile, false appends presets
	 * named in _filenameList.
	 */
	private boolean				_editSequence = false;

	public NewSequenceTableModel()
	{
	}

	public NewSequenceTableModel(File file)
	{
		setSequenceFile(file);
	}

	public void setSequenceDirectory(File directory)
	{
		_pDir = directory;
	}

	public void setSequenceFile(File file)
	{
		_sFile = file;
		_editSequence = true;
		// Calls run directly, so loading happens on the caller's thread and fires table events
		// there.
		run();
	}

    public void setFiles(File[] files) {
        _editSequence = false;
        setFileList(files);
        // Only the file names are kept, and addPresets resolves them against the preset directory,
        // so setSequenceDirectory must be called first. The rows are appended on the event thread,
        // after the current event, so table events reach the table there.
        SwingUtilities.invokeLater(this);
    }

	@Override
    public int getRowCount()
	{
		return getData().size();
	}

	@Override
    public int getColumnCount()
	{
		return _titles.length;
	}

	@Override
    public String getColumnName(int column)
	{
		return _titles[column];
	}

	@Override
    public Class<?> getColumnClass(int column)
	{
		return _types[column];
	}

	@Override
    public boolean isCellEditable(int row, int column)
	{
		boolean retBool = false;

		// The column is matched by its title, so only the dwell-time column (index 1) passes;
		// column 0 is always read-only.
		if (_isEditable
				&& getColumnName(column).compareTo(_titles[DWELL_TIME_COLUMN_INDEX]) == 0)
			retBool = true;

		return retBool;
	}

    @Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (columnIndex == DWELL_TIME_COLUMN_INDEX) {
			// The cast relies on getColumnClass reporting Integer for this column, so the table's
			// editor supplies an Integer here.
			int dwellTime = (Integer) value;
			getData().get(rowIndex).setPresetDwellTime(
					dwellTime);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object retObj;

		switch (columnIndex) {
			case 0:
				retObj = getData().get(rowIndex)
						.getPresetId();
				break;
			case 1:
				retObj = getData().get(
						rowIndex).getPresetDwellTime();
				break;
			default:
				// Any column other than 0 or 1 is rejected.
				throw new ArrayIndexOutOfBoundsException();
		}

		return retObj;
	}

	public void deleteRow(int row)
	{
		// An index outside the list is ignored, with no event fired.
		if (row >= 0 && row < getData().size()) {
			getData().remove(row);
			fireTableDataChanged();
		}
	}

	public void moveRowUp(int row) {
		// Row 0 has nothing above it and is left in place; for example, row 3 swaps with row 2.
		if (row > 0) {
			int prev = row - 1;
			Preset p = getData().get(prev);
			getData().set(prev, getData().get(row));
			getData().set(row, p);
			fireTableDataChanged();
		}
	}

	public void moveRowDown(int row) {
		// The last row is left in place; with 5 rows, row 4 is ignored and row 2 swaps with row 3.
		if (row >= 0 && row < getData().size() - 1) {
			int next = row + 1;
			Preset n = getData().get(next);
			getData().set(next, getData().get(row));
			getData().set(row, n);
			fireTableDataChanged();
		}
	}

	public List<uk.org.minerio.control.Sequence.Preset> getData() {
		if (_data == null) {
			// Built on first access, and again after resetData sets the list to null.
			_data = Collections.synchronizedList(new ArrayList<Preset>());
		}
		return _data;
	}

	@Override
    public void run()
	{
		loadSequence();
	}

	public void setTableEditable(boolean editable)
	{
		_isEditable = editable;
	}

	public void resetModel()
	{
		// The last index is taken before clearing, because fireTableRowsDeleted needs the old
		// range; an empty model fires nothing.
		int lastRow= getData().size() - 1;

		if (lastRow >= 0)
		{
			clearData();
			fireTableRowsDeleted(0, lastRow);
		}
	}

	private void loadSequence()
	{
        try {
            if (isEditSequence()) {
                loadTable(_sFile);
            } else {
                addPresets(getFileList());
            }
        } catch (FileNotFoundException ex) {
            getLog().debug("Sequence preset error - ", ex);
        }
	}

	private File getSequenceDirectory()
	{
		return _pDir;
	}

	private boolean isTableEditable()
	{
		return _isEditable;
	}

	private boolean isEditSequence()
	{
		return _editSequence;
	}

	private List<String> getFileList() {
		if (_filenameList == null) {
			_filenameList = new ArrayList<String>();
		}
		return _filenameList;
	}

    private void setFileList(File[] files) {
        // Previous names are dropped, so each setFiles call replaces the pending list, and only
        // bare file names are kept.
        getFileList().clear();
        for (File f : files) {
            getFileList().add(f.getName());
        }
    }

	private void initTable(List<Preset> pList)
	{
		for (Preset p : pList)
			getData().add(p);

		// Rows are appended to any already present, so repeated setFiles calls add to the table.
		fireTableDataChanged();
	}

	private void resetData()
	{
		_data = null;
	}

	private void clearData() {
		getData().clear();
		// The cleared list is discarded, and getData builds a new empty one on next access.
		resetData();
	}

	private void loadTable(File seq) throws FileNotFoundException {
		// The old rows are cleared without an event; initTable then fires a full data-changed
		// event once the new rows are in.
		clearData();
		initTable(Sequence.getInstance().loadSequence(seq));
	}

    private void addToTable(String directory, List<String> ids) throws FileNotFoundException {
            if (ids != null) {
                List<Preset> pList = Sequence.getInstance().updateSequence(directory, ids);
                initTable(pList);
            } else {
                System.out.println("Preset directory empty!");
            }
    }

	private void addPresets(List<String> files) throws FileNotFoundException
	{
		// Calls getAbsolutePath on the preset directory, which throws NullPointerException unless
		// setSequenceDirectory was called first.
		addToTable( getSequenceDirectory().getAbsolutePath(), files);
	}

	private static Logger getLog() {
        if (_log == null) {
            _log = Logger.getLogger(NewSequenceTableModel.class);
        }
        return _log;
    }
}
