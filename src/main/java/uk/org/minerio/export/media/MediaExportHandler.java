/*
 * Base for media export handlers, receiving the output, error and exit events of an external
 * process as an ExecProcessor. Each event is passed on to the registered ExecProcessor listeners,
 * and errors and the exit result also go to a status bar. It also holds the cancel and
 * writing-to-disk flags, builds a relative class path from the running JVM's class path, finds the
 * JRE folder and writes a watermark report for a list of files. A status bar must be set before
 * processEnded, or processNewError with non-blank text, is called, because both use it without a
 * null check.
 */
package uk.org.minerio.export.media;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import uk.org.minerio.swing.common.JStatusBar;
import uk.org.minerio.util.ExecHelper;
import uk.org.minerio.util.ExecProcessor;

public abstract class MediaExportHandler implements ExecProcessor {
	private Logger _log;
	private JStatusBar _statusBar = null;
	private boolean _cancelExport = false;
	private EventListenerList _listenerList = null;
	private boolean _writingToDisk = false;
	private ExecHelper _execHelper = null;

	/**
	 * The list is created on first use, so getListeners, add and remove never see null.
	 */
	public EventListenerList getListeners() {
		if (_listenerList == null) {
			_listenerList = new EventListenerList();
		}
		return _listenerList;
	}

	public JStatusBar getStatusBar() {
		return _statusBar;
	}

	public void setStatusBar(JStatusBar sb) {
		_statusBar = sb;
	}

	public boolean exportCancelled() {
		return _cancelExport;
	}

	public void setCancelExport(boolean ce) {
		_cancelExport = ce;
	}

	public boolean isWritingToDisk() {
		return _writingToDisk;
	}

	public void setWritingToDisk(boolean wtd) {
		_writingToDisk = wtd;
	}

	/**
	 * Static and fixed: it always returns false, whatever the instance state.
	 */
	public static boolean canMovePrevious() {
		return false;
	}

	public ExecHelper getExecHelper() {
		return _execHelper;
	}

	public void setExecHelper(ExecHelper eh) {
		_execHelper = eh;
	}

	/**
	 * Builds entries relative to the working directory and joins them with the path separator.
	 * When a directory named i18n exists in user.dir, "./observer/i18n/" comes first. Then there
	 * is one "./lib/<name>" entry for each existing class path entry, keeping only its file name.
	 * Example: on Unix, with a.jar and b.jar present and no i18n directory, the result is
	 * "./lib/a.jar:./lib/b.jar". With no entries the result is empty.
	 */
	public static String getClasspath() {
		String retStr = "";
		final String pathSeparator = System.getProperty("path.separator");
		final String fileSeparator = System.getProperty("file.separator");
		final String currentDir = System.getProperty("user.dir");
		File i18nDir = new File(currentDir, "i18n");
		if (i18nDir.exists() && i18nDir.isDirectory()) {
			retStr = '.' + fileSeparator + "observer" + fileSeparator + "i18n"
					+ fileSeparator;
		}

		for (File f : locateJars()) {
			// A separator is added only when something is already in the string, so the result
			// never starts with one.
			if (!"".equals(retStr)) {
				retStr += pathSeparator;
			}
			retStr += '.' + fileSeparator + "lib" + fileSeparator + f.getName();
		}
		return retStr;
	}

	protected Logger getLog() {
		if (_log == null) {
			_log = Logger.getLogger(MediaExportHandler.class);
		}
		return _log;
	}

	public abstract Map<File, String> createAutorun();

	/**
	 * Writes the watermark report (watermark.html and watermark.pdf) of the recordings, as one
	 * disc, into a new temporary folder, and maps each report file to the root of the disc.
	 * @param host the address the report names under machine details
	 */
	public Map<File, String> createWatermarkReport(List<String> files, String host) throws IOException {
		// Files that the model's comparator finds equal are dropped here, so the report covers
		// each distinct file once.
		final MediaFileTableModel model = new MediaFileTableModel();
		for (String file : files) {
			model.addFile(file);
		}
		final MineRioMediaFile[] mediaFiles = model.getMediaFiles().toArray(new MineRioMediaFile[0]);
		for (MineRioMediaFile mf : mediaFiles) {
			mf.setDiscNumber(1);
			mf.createWatermark(256);
		}
		// Each call makes a new temporary folder; nothing here deletes it.
		final File folder = Files.createTempDirectory("watermark").toFile();
		final Map<File, String> results = new HashMap<File, String>();
		// When the generator reports failure, the map comes back empty rather than throwing.
		if (new WatermarkFileGenerator(mediaFiles, 1, host, folder).createWatermarkFiles()) {
			results.put(new File(folder, "watermark.html"), "/watermark.html");
			results.put(new File(folder, "watermark.pdf"), "/watermark.pdf");
		}
		return results;
	}


	/**
	 * Splits java.class.path on the path separator and keeps only entries that exist on disk. The list may be
	 * empty but is never null.
	 */
	@NotNull
	public static List<File> locateJars() {
		List<File> results = new ArrayList<File>();
		final String[] classpath = System.getProperty("java.class.path").split(
				File.pathSeparator);

		for (String path : classpath) {
			final File file = new File(path);
			if (file.exists()) {
				results.add(file);
			}
		}

		return results;
	}

	/**
	 * Returns null when the java.home property is not set.
	 */
	public File locateJRE() {
		File jreFolder = null;

		String javaHome = System.getProperty("java.home");
		if (javaHome != null) {
			jreFolder = new File(javaHome);
		}

		return jreFolder;
	}

	/**
	 * Accepts a name only when it names an existing regular file in dir ending in ".jar", so a
	 * directory called x.jar is rejected.
	 */
	private static class JarFileFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			boolean flag = false;
			File file = new File(dir, name);
			if (file.isFile()) {
				flag = name.endsWith(".jar");
			}
			return flag;
		}
	}

	// event listener methods
	public void addExecProcessorListener(ExecProcessor ep) {
		getListeners().add(ExecProcessor.class, ep);
	}

	public void removeExecProcessorListener(ExecProcessor ep) {
		getListeners().remove(ExecProcessor.class, ep);
	}

	/**
	 * Splits on each CR or LF, and Java's split drops trailing empty pieces, so "a\r\nb\r\n" gives
	 * "b". The caller's non-blank check leaves at least one non-empty piece, so the last index is
	 * valid.
	 */
	private static String getLastLine(String xLine) {
		String Lines[] = xLine.split("[\r\n]");
		return Lines[Lines.length - 1];
	}

	@Override
	public void processNewInput(String input) {
		fireProcessNewInput(input);
	}

	@Override
	public void processNewError(String error) {
		fireProcessNewError(error);
		// Blank or whitespace-only error text is only passed to listeners; it is neither shown nor
		// logged.
		if (error.trim().length() > 0) {
			final String err = getLastLine(error);
			this._statusBar.setMainMessageAndClear(err, 30000);
			getLog().error("ERROR WRITING EVIDENCE TO MEDIA: " + error);
		}

	}

	@Override
	public void processEnded(int exitValue) {
		// The flag is cleared before listeners are notified, so they see the write as finished.
		_writingToDisk = false;
		fireProcessEnded(exitValue);
		// Only exit code 0 counts as success; any other value is shown with its code, using a
		// longer clear delay.
		if (exitValue == 0) {
			_statusBar.setShowProgress(false);
			_statusBar.setMainMessageAndClear("Media written successfully", 3000);
		} else {
			_statusBar.setShowProgress(false);
			_statusBar.setMainMessageAndClear(
					"Errors creating media (Exit Code " + exitValue + ')',
					60000);
		}
	}

	// event firing methods
	protected void fireProcessNewError(String error) {
		Object[] listeners = getListeners().getListenerList();
		// EventListenerList stores pairs of (class, listener). Walking backwards in steps of two
		// visits each listener, with the most recently added one notified first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ExecProcessor.class) {
				((ExecProcessor) listeners[i + 1]).processNewError(error);
			}
		}

	}

	protected void fireProcessNewInput(String input) {
		Object[] listeners = getListeners().getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ExecProcessor.class) {
				((ExecProcessor) listeners[i + 1]).processNewInput(input);
			}
		}
	}

	protected void fireProcessEnded(int exitValue) {
		Object[] listeners = getListeners().getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ExecProcessor.class) {
				((ExecProcessor) listeners[i + 1]).processEnded(exitValue);
			}
		}
	}

}
