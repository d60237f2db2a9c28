package uk.org.minerio.control;

import java.io.IOException;
import java.io.InputStream;

/**
 * An open request to a device: the part of HttpURLConnection the viewer uses.
 */
public interface Connection {

	ConnectionFactory getURL();

	void disconnect();

	InputStream getInputStream() throws IOException;

	String getContentType();

	int getContentLength();

	void setConnectTimeout(int timeout);

	void setReadTimeout(int timeout);

	int getConnectTimeout();

	int getReadTimeout();

	void connect() throws IOException;

	int getResponseCode() throws IOException;

	void setUseCaches(boolean b);

	void setAllowUserInteraction(boolean b);
}
