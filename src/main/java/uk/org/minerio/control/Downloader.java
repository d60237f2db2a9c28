package uk.org.minerio.control;

import java.io.IOException;
import java.io.InputStream;

import uk.org.minerio.event.DownloadUpdateManager;
import uk.org.minerio.swing.Protocol;

/**
 * Fetches the device's files for a raw download (see DownloadProtocol).
 */
public interface Downloader {

	boolean connect(Protocol protocol, String host) throws IOException;

	boolean isConnected();

	void logout() throws IOException;

	void disconnect() throws IOException;

	/** Adds each of the files, with its size, to the download manager. */
	void list(String[] vidFiles, DownloadUpdateManager dum) throws IOException;

	InputStream retrieveFileStream(String fullPathFilename) throws IOException;

	boolean completePendingCommand() throws IOException;
}
