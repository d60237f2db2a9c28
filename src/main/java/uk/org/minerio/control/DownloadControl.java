package uk.org.minerio.control;

import java.net.SocketTimeoutException;

import uk.org.minerio.swing.ForbiddenException;

/**
 * Downloads video from the viewer's device, and is told how a download goes.
 */
public interface DownloadControl extends MineRioControl {

	/** Downloads the cameras (bit n-1 for camera n) between start and end (seconds) into one PAR file. */
	void downloadPARDataBetween(long start, long end, long cameras, String destination);

	void downloadPARDataBetween(long start, long end, long cameras, String destination, String suffix);

	/** Downloads the device's own files holding video between start and end into a folder. */
	void downloadRawDataBetween(long start, long end, String destination);

	String[] getFilesContainingVideoBetween(long start, long end) throws ForbiddenException, SocketTimeoutException;

	void abortDownload();

	void onDownloadStart(int totalFilesToDownload);

	void onDownloadUpdate(int noFilesDownloaded, int totalFilesToDownload, String currentFile);

	void onDownloadUpdate(String message);

	void onDownloadComplete(boolean succeeded);

	void onDownloadFail(String reason);

	boolean resumeAutomatically();

	boolean splitAt50Megabytes();
}
