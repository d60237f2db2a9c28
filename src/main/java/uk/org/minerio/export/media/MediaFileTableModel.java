/*
 * Swing table model over a sorted set of media files. A cached array gives the row order. addFile
 * and remove change the set and the running total size, rebuild the array and fire table events,
 * and the lock flag makes both do nothing. The render mode chooses whether 4 or 6 columns are
 * shown, and a change event from any file fires a full data refresh. Copy status is tracked per
 * disk, and getCurrentDiskNumber uses it to find the disk being worked on.
 */
package uk.org.minerio.export.media;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

import uk.org.minerio.i18n.Common;

public class MediaFileTableModel extends AbstractTableModel {
	public static final int RENDER_MODE_ADD_FILES = 1;
	public static final int RENDER_MODE_BUILD_DISK = 2;
	/**
	 * A sentinel that cannot be confused with a real disk number, since it is the smallest int.
	 */
	public static final int NO_CURRENT_DISK = Integer.MIN_VALUE;
	
	private final static ResourceBundle resources = ResourceBundle.getBundle(MediaFileTableModel.class.getName());
	
	public static final String COL_STARTDATE = resources.getString("startdate");
	public static final String COL_ENDDATE = resources.getString("enddate");
	public static final String COL_SIZE = resources.getString("size");
	public static final String COL_WATERMARK = resources.getString("watermark");
	public static final String COL_COPY_PROGRESS = resources.getString("copyProgress");
	public static final String COL_AVI_EXPORT = resources.getString("AVIExportProgress");

	/**
	 * The order here fixes the column indexes used by getValueAt's switch and by COLUMN_CLASS.
	 */
	private final String[] COLUMN_NAMES = { Common.FILENAME, COL_STARTDATE, COL_ENDDATE, COL_SIZE, COL_WATERMARK, COL_COPY_PROGRESS,
			COL_AVI_EXPORT };
	private final Class[] COLUMN_CLASS = { String.class, Integer.class, Integer.class, Integer.class, Integer.class, String.class,
			Integer.class };
	private SimpleDateFormat _sdf = null;
	private java.util.TreeSet<MineRioMediaFile> _files = null;
	private long _totalSize = 0;
	private int _renderMode = RENDER_MODE_ADD_FILES;
	/**
	 * Stays null until createArray first runs (from addFile, remove or clear), so toArray can
	 * return null.
	 */
	private MineRioMediaFile _mediaFiles[] = null;
	private MediaFileChangeListener _changeListener = null;
	private boolean _tableLocked = false;
	private boolean _updateInProgress = false;
	private static final String DATE_FORMAT = resources.getString("dateFormat");

	public MediaFileTableModel() {
		super();
	}

	public java.util.TreeSet<MineRioMediaFile> getMediaFiles() {
		if (_files == null) {
			// The set is ordered by the MineRioMediaFile comparator. A file that compares equal to
			// one already held is not added.
			_files = new java.util.TreeSet<MineRioMediaFile>(new MineRioMediaFile());
		}
		return _files;
	}

	/**
	 * Fires a structure change only when the mode really changes, because the column count depends
	 * on it.
	 */
	public void setRenderMode(int mode) {
		if (_renderMode != mode) {
			_renderMode = mode;
			fireTableStructureChanged();
		}

	}
	
	public int getCurrentDiskNumber() {
		int currentDisk = MediaFileTableModel.NO_CURRENT_DISK;
		final MineRioMediaFile files[] = toArray();
		// Before any file has been added the snapshot is null, and the result is NO_CURRENT_DISK.
		if (files!=null) {
			// a disk currently being copied takes precedence
			for (MineRioMediaFile mf : files) {
				// A disk being copied wins. Otherwise the lowest disk awaiting its build is used;
				// for disks 1:2, 2:0, 3:0 that gives 2. Disk -1, or no match, yields NO_CURRENT_DISK.
				if (mf.getCopyStatusId() == MineRioMediaFile.COPY_STATUS_COPYING) {
					currentDisk = mf.getDiskNumber();
					break;
				}
			}
		
			// otherwise the lowest disk number not yet copied
			if (currentDisk==MediaFileTableModel.NO_CURRENT_DISK) {
				currentDisk = Integer.MAX_VALUE;
				for (MineRioMediaFile mf : files) {
					if (mf.getCopyStatusId() == 0 && mf.getDiskNumber()<currentDisk) {
						currentDisk = mf.getDiskNumber();
					}
				}
			}
		
			if (currentDisk==-1 || currentDisk==Integer.MAX_VALUE) {
				currentDisk = MediaFileTableModel.NO_CURRENT_DISK;
			}
		}
		
		return currentDisk;
	}

	public int getRenderMode() {
		return _renderMode;
	}

	private MediaFileChangeListener getChangeListener() {
		if (_changeListener == null) {
			_changeListener = new MediaFileChangeListener();
		}
		return _changeListener;
	}

	/**
	 * Returns -1 for a null or empty name, and 0 for a non-empty name that matches no column.
	 * Example: "bogus" gives 0, and the name at index 3 gives 3.
	 */
	public int getColumnIndex(String colName) {
		String name;
		int retInt = -1;
		if (colName != null && colName.length() > 0) {
			for (int count = 0; count < COLUMN_NAMES.length && retInt == -1; count++) {
				name = COLUMN_NAMES[count];
				if (name.equals(colName)) {
					retInt = count;
				}
			}
			if (retInt < 0) {
				retInt = 0;
			}
		}
		return retInt;
	}

	/**
	 * Updates every file on the given disk, and fires no event of its own.
	 */
	public void setMediaFileCopyStatus(int statusId, int diskNumber) {
		for (MineRioMediaFile mf : getMediaFiles()) {
			if (mf.getDiskNumber() == diskNumber) {
				mf.setCopyStatus(statusId);
			}
		}
	}

	public SimpleDateFormat getDateFormat() {
		// Built lazily from the bundle's pattern; addFile hands this instance to each file it
		// creates.
		if (_sdf == null) {
			_sdf = new SimpleDateFormat(DATE_FORMAT);
		}
		return _sdf;
	}

	public void setDateFormat(SimpleDateFormat sdf) {
		_sdf = sdf;
	}

	public void setTableLocked(boolean tl) {
		_tableLocked = tl;
	}

	public boolean isTableLocked() {
		return _tableLocked;
	}

	/**
	 * Synchronized, so a flag set on one thread is seen by readers on another.
	 */
	public synchronized void setTableUpdateInProgress(boolean updateInProgress) {
		_updateInProgress = updateInProgress;
	}

	public synchronized boolean isTableUpdateInProgress() {
		return _updateInProgress;
	}

	public void addFile(String filename) {
		addFile(new java.io.File(filename));
	}

	public void addFile(java.io.File file) {
		// When the table is locked or the file is null, the call is ignored without any signal.
		if (!_tableLocked && file != null) {
			MineRioMediaFile mf = MineRioMediaFile.createMediaFile(file);
			mf.setDateFormat(getDateFormat());
			mf.addChangeListener(getChangeListener());

			// add returns false for a file the comparator finds equal to one already held; the
			// size, the array and the rows are then left unchanged.
			if (getMediaFiles().add(mf)) {
				_totalSize += mf.getFilesize();
				createArray();
				// headSet counts the elements strictly smaller than mf, which is its row in sorted
				// order. Example: a file that sorts third gets row 2.
				int row = getMediaFiles().headSet(mf).size();
				fireTableRowsInserted(row, row);
			}
		}
	}

	public void remove(int rowId) {
		if (!_tableLocked) {
			// rowId indexes the current snapshot, so it must lie within it.
			MineRioMediaFile mf = toArray()[rowId];
			remove(mf);
		}
	}

	public void remove(java.io.File f) {
		if (!_tableLocked) {
			for (MineRioMediaFile mf : getMediaFiles()) {
				// The match compares the stored filename with f's absolute path, and only the
				// first match is removed.
				if (mf.getFilename().equals(f.getAbsolutePath())) {
					remove(mf);
					break;
				}
			}
		}
	}

	public void remove(MineRioMediaFile mf) {
		if (!_tableLocked) {
			// contains and remove use the set's comparator, not equals.
			if (getMediaFiles().contains(mf)) {
				if (!getMediaFiles().remove(mf)) {
					System.out.println("Unable to remove: '" + mf.getFilename() + "'");
				}
				_totalSize -= mf.getFilesize();
				createArray();
				// Fires a full data change instead of a single-row deletion event.
				fireTableDataChanged();
			} else {
				System.out.println("2. Unable to remove: '" + mf.getFilename() + "'");
			}

		}
	}

	/**
	 * Unlike add and remove, clear ignores the table lock.
	 */
	public void clear() {
		getMediaFiles().clear();
		createArray();
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return COLUMN_CLASS[columnIndex];
	}

	@Override
	public int getColumnCount() {
		// ADD_FILES mode shows the first 4 columns, from filename to size; any other mode shows 6,
		// through copy progress. The AVI export column at index 6 falls outside both counts.
		int retInt = COLUMN_NAMES.length;
		if (_renderMode == RENDER_MODE_ADD_FILES) {
			retInt = 4;
		} else {
			retInt = 6;
		}
		return retInt;
	}

	@Override
	public int getRowCount() {
		return getMediaFiles().size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object retObj = null;
		MineRioMediaFile mf;
		// Returns null for a row beyond the set size, before any snapshot exists, or for a column
		// index above 5.
		if (rowIndex < getMediaFiles().size() && toArray() != null) {
			mf = toArray()[rowIndex];
			if (mf != null) {
				switch (columnIndex) {
				case 0:
					retObj = mf.getFilename();
					break;
				case 1:
					retObj = mf.getStartDateStr();
					break;
				case 2:
					retObj = mf.getEndDateStr();
					break;
				case 3:
					retObj = mf.getFilesize();
					break;
				case 4:
					retObj = mf.getWatermark();
					break;
				case 5:
					retObj = mf.getCopyProgesss();
					break;
				}
			}
		}
		return retObj;
	}

	/**
	 * Recomputes the sum from the current set on each call and stores it, replacing the running
	 * total kept by addFile and remove.
	 */
	public long getTotalSize() {
		_totalSize = 0;
		for (MineRioMediaFile mf : getMediaFiles()) {
			_totalSize += mf.getFilesize();
		}
		return _totalSize;
	}

	public MineRioMediaFile[] toArray() {
		return _mediaFiles;
	}

	private void createArray() {
		// The array is pre-sized to the row count so toArray fills it in place. Its order is the
		// set's sorted iteration order, which is what row indexes refer to.
		_mediaFiles = new MineRioMediaFile[getRowCount()];
		_mediaFiles = getMediaFiles().toArray(_mediaFiles);
	}

	/**
	 * Any change reported by any file triggers a full table data refresh.
	 */
	private class MediaFileChangeListener implements ChangeListener {
		@Override
		public void stateChanged(ChangeEvent e) {
			fireTableDataChanged();
		}
	}
}
