/*
 * Provides two ways of fetching recorded files from a server, each creating a fresh Downloader
 * that must be connected before it lists or streams files. HTTP keeps no session: it only stores
 * the host and protocol, then opens one URL connection per request. FTP holds one FTPClient,
 * connects on port 21 and asks the user for a username and password in a dialog before logging in.
 * Listing reports each requested file and its size to a DownloadUpdateManager. For every ".vid"
 * file it also reports a matching "IDX" file, using the server's size or the 128 KiB default when
 * the server lists nothing.
 */
package uk.org.minerio.control;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;

import uk.org.minerio.event.DownloadUpdateManager;
import uk.org.minerio.i18n.Common;
import uk.org.minerio.swing.JImageServerPropertiesDialog;
import uk.org.minerio.swing.Protocol;
import uk.org.minerio.util.Strings;

public enum DownloadProtocol {
	HTTP {
		public Downloader newDownloader() {
			return new Downloader() {
				// Both fields are set only by connect; getURL dereferences protocol, so calling
				// list or retrieveFileStream before connect throws NullPointerException.
				String host;
				Protocol protocol;
				
				public boolean connect(Protocol protocol, String host) {
					this.protocol = protocol;
					this.host = host;
					return true;
				}
				// There is no session to keep, so this always reports false, and logout and
				// disconnect have nothing to release.
				public boolean isConnected() { return false; }
				public void logout() {}
				public void disconnect() {}
				// Each file costs one request that is opened only to read its Content-Length,
				// which URLConnection reports as -1 when the server sends none. The body stream is
				// closed straight away without being read.
				public void list(String[] vidFiles, DownloadUpdateManager dum) throws IOException {
					for(String file : vidFiles) {
						URLConnection connection = getURL(file).openConnection();
						dum.addFile(file, connection.getContentLength());
						connection.getInputStream().close();
					}
				}
				public InputStream retrieveFileStream(String fullPathFilename) throws IOException {
					return getURL(fullPathFilename).openStream();
				}
				// Example: host "cam:8080" and path "\data\a.vid" become "/data/a.vid", then
				// "data/a.vid" once the single leading slash is stripped, then
				// "cam:8080/data/a.vid", which is handed to protocol.prependTo.
				private URL getURL(String fullPathFilename) throws MalformedURLException {
					return new URL(protocol.prependTo(host + '/' + fullPathFilename.replace('\\', '/').replaceAll("^/", "")));
				}
				// No FTP-style transfer is pending after an HTTP stream, so there is nothing to
				// confirm.
				public boolean completePendingCommand() { return true; }
			};
		}
	},
	FTP {
		public Downloader newDownloader() {
			return new Downloader() {
				// One client per Downloader, shared by connect, list, retrieve and disconnect, so
				// calls on it must follow the FTP session order.
				final FTPClient client = new FTPClient();
				public boolean connect(Protocol protocol, String host)throws IOException {
					// The port is fixed at 21 (host's own HTTP port is dropped). A non-positive reply
					// returns false before any credentials are asked for.
					client.connect(host.replaceFirst(":\\d+$", ""), 21);
					if(!FTPReply.isPositiveCompletion(client.getReplyCode()))
						return false;
					// Because of the short-circuit &&, login is attempted only when the user
					// presses OK; Cancel or closing the dialog returns false with the control
					// connection still open.
					JPanel panel = new JPanel(new MigLayout());
					panel.add(new JLabel(JImageServerPropertiesDialog.FTP_USERNAME));
					JTextField username = new JTextField(10);
					panel.add(username, "wrap");
					panel.add(new JLabel(JImageServerPropertiesDialog.FTP_PASSWORD));
					JPasswordField password = new JPasswordField(10);
					panel.add(password, "wrap");
					return JOptionPane.showConfirmDialog(null, panel, Common.FTP_DETAILS_REQUIRED, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION
							&& client.login(username.getText(), new String(password.getPassword()));
				}
				public boolean isConnected() {
					return client.isConnected();
				}
				public void logout() throws IOException {
					client.logout();
				}
				public void disconnect() throws IOException {
					client.disconnect();
				}
				// Directory-based listing runs first; the per-file fallback runs only if dum.files
				// is still empty afterwards, so any entries already in dum before this call also
				// suppress it.
				public void list(String[] vidFiles, DownloadUpdateManager dum) throws IOException {
					newListingStrategy(vidFiles, client, dum);
					if(dum.files.isEmpty())
						oldListingStrategy(vidFiles, client, dum);
				}
				public InputStream retrieveFileStream(String fullPathFilename) throws IOException {
					// As with FTPClient generally, the caller must close this stream and then call
					// completePendingCommand before issuing another command on the client.
					return client.retrieveFileStream(fullPathFilename);
				}
				public boolean completePendingCommand() throws IOException {
					return client.completePendingCommand();
				}
			};
		}
	};
	
	public abstract Downloader newDownloader();
	
	/**
	 * Size reported for an IDX file the server does not list: 128 * 1024 = 131072 bytes.
	 */
	private static final int IDX_FILE_SIZE = 128*1024;
	/**
	 * Each directory is listed once and cached in the map, so ten files in one folder cost one
	 * listing. A file is reported only if an entry in its directory matches its name ignoring
	 * case; unmatched files are silently skipped. Entries that differ only by case report the file
	 * more than once.
	 */
	private static void newListingStrategy(String[] vidFiles, FTPClient ftp, DownloadUpdateManager dum) throws IOException {
		Map<String, FTPFile[]> listings = new HashMap<String, FTPFile[]>();
		ftp.setFileType(2);
		int noOfFiles = vidFiles.length;
		for(int i = 0; i < noOfFiles; i++) {
			String dirName = dirName(vidFiles[i]);
			if(!listings.containsKey(dirName))
				listings.put(dirName, ftp.initiateListParsing("uk.org.minerio.control.ADFileListParser", dirName(vidFiles[i])).getFiles());
			for(FTPFile file : listings.get(dirName)) {
				if(Strings.equalsIgnoreCase(file.getName(), fileName(vidFiles[i]))) {
					dum.addFile(vidFiles[i], file.getSize());
					if(vidFiles[i].toLowerCase(Locale.ENGLISH).endsWith(".vid")) {
						// Example: "cam1\0001.vid" keeps everything up to and including the last
						// '.', giving "cam1\0001.IDX".
						String idxFile = vidFiles[i].substring(0, vidFiles[i].lastIndexOf('.')+1) + "IDX";
						FTPFile[] idxFiles = ftp.listFiles(idxFile);
						if(idxFiles != null && idxFiles.length > 0)
							dum.addFile(idxFile, idxFiles[0].getSize());
						else {
							dum.addFile(idxFile, IDX_FILE_SIZE);
						}
					}
				}
			}
		}
	}
	/**
	 * Lists each file path on its own. Unlike the directory strategy, it reports every requested
	 * file, with size 0 when nothing is found.
	 */
	private static void oldListingStrategy(String[] vidFiles, FTPClient ftp, DownloadUpdateManager dum) throws IOException {
		ftp.setFileType(2);
		int noOfFiles = vidFiles.length;
		FTPFile[] files = null;
		for(int i = 0; i < noOfFiles; i++) {
			files = null;
			FTPListParseEngine engine = ftp.initiateListParsing("uk.org.minerio.control.ADFileListParser", vidFiles[i]);
			// files ends up holding only the last batch of at most two entries, and its first
			// entry supplies the size.
			while(engine.hasNext()) { // The engine has been designed to parse only one file at a time
				files = engine.getNext(2);
			}
			if(files != null && files.length > 0 && files[0] != null)
				dum.addFile(vidFiles[i], files[0].getSize());
			else
				dum.addFile(vidFiles[i], 0);
			
			if(vidFiles[i].toLowerCase(Locale.ENGLISH).endsWith(".vid")) {
				String idxFile = vidFiles[i].substring(0, vidFiles[i].lastIndexOf('.')+1) + "IDX";
				FTPFile[] idxFiles = ftp.listFiles(idxFile);
				if(idxFiles != null && idxFiles.length > 0)
					dum.addFile(idxFile, idxFiles[0].getSize());
				else
					dum.addFile(idxFile, IDX_FILE_SIZE);
			}
		}
	}
	
	/**
	 * With no separator the whole name is returned, so "a.vid" is listed as if it were a
	 * directory.
	 */
	private static String dirName(String filename) {
		int lastSlash = lastSlash(filename);
		return lastSlash == -1 ? filename : filename.substring(0, lastSlash);
	}
	private static String fileName(String filename) {
		int lastSlash = lastSlash(filename);
		return lastSlash == -1 ? filename : filename.substring(lastSlash + 1);
	}
	private static int lastSlash(String filename) {
		// Either separator counts; for "x/y\z.vid" the backslash at index 3 wins, giving dirName
		// "x/y" and fileName "z.vid". The result is -1 when neither separator is present.
		return Math.max(filename.lastIndexOf('\\'), filename.lastIndexOf('/'));
	}
}
