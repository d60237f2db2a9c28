package uk.org.minerio.swing;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactory;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;

/**
 * HTTP task to perform a basic HTTP request.
 * <p>
 * A HTTP task can be scheduled to complete, respecting a connection timeout. If the processing of the task was
 * successful, the status code of the response is expected to be 200. The connection can be used to gain access to the
 * data via the {@link java.io.InputStream}.
 */
public class HttpTask implements Callable<Boolean> {
    private static final String ERROR_URL_PARAM_CANNOT_BE_NULL = "url parameter cannot be null";
    private static final int MILLIS_IN_SECOND = 1000;
    private Connection _httpURLConnection;
    private int _timeout;
    private ConnectionFactory _url;

    private int _authAttemptCount;
    private boolean _timedOut;
    private final boolean isOptional;

    /**
     * Create a {@link HttpTask} to perform a HTTP request on the specified URL in the specified number of seconds.
     * Specifying <code>0</code> (zero) will wait indefinitely for the operation to complete.
     * 
     * @param url
     *            URL object denoting where the resource is to be fetched from
     * @param timeout
     *            time to wait for the resource to be processed in seconds
     * @param username
     *            if required for HTTP authentication
     * @param password
     *            if required for HTTP authentication
     */
    public HttpTask(final ConnectionFactory url, final int timeout, final String username, final String password) {
        // setURL must run before setUsername and setPassword, because both look up the host data
        // through _url.getHost().
        setURL(url);
        // The timeout is given in seconds and kept in milliseconds, so 30 becomes 30000.
        // setTimeout clamps a negative product to 0.
        setTimeout(timeout * MILLIS_IN_SECOND);
        // Credentials go to the HostData shared by every task on the same host, not to this task
        // alone.
        setUsername(username);
        setPassword(password);
        isOptional = false;
    }

    /**
     * Create a {@link HttpTask} to perform a HTTP request on the specified URL in the specified number of seconds.
     * Specifying <code>0</code> (zero) will wait indefinitely for the operation to complete.
     * 
     * @param url
     *            URL object denoting where the resource is to be fetched from
     * @param timeout
     *            time to wait for the resource to be processed in seconds
     * @param isOptional
     *            a task is successful only if the corresponding connection is successful, unless <code>isOptional</code>
     *            is true
     */
    public HttpTask(final ConnectionFactory url, final int timeout, boolean isOptional) {
        // This constructor leaves the host's stored credentials untouched.
        setURL(url);
        setTimeout(timeout * MILLIS_IN_SECOND);
        this.isOptional = isOptional;
    }

    /**
     * Shorter constructor creating a task that is not optional. Username and password are obtained via HostData.
     */
    public HttpTask(final ConnectionFactory url, final int timeout) {
        this(url, timeout, false);
    }

    /**
     * The HTTP task to be performed.
     * 
     * @return a flag indicating whether the run of the task was successful
     * @throws IOException
     */
    @Override
    public final Boolean call() throws IOException {
        Connection httpURLConnection;
        // The connection is published under the lock so that cancel() can see it and disconnect
        // it. The local copy keeps the rest of this call on the connection it opened.
        synchronized (this) {
            setHttpURLConnection(_url.openConnection());
            httpURLConnection = _httpURLConnection;
        }
        // The same limit applies to connecting and to each read.
        httpURLConnection.setConnectTimeout(_timeout);
        httpURLConnection.setReadTimeout(_timeout);

        try {
            httpURLConnection.connect();
            // Only 200 counts as success. The connection is then left open so the caller can read
            // the response through getHttpURLConnection().
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                onSuccessfulConnection(httpURLConnection);
                return true;
            }
            synchronized (this) {
                httpURLConnection.disconnect();
            }
        }
        catch (ConnectException exception) {
            // A refused connection and the other socket failures are all reported through
            // isTimedOut(). Any other IOException propagates to the caller.
            _timedOut = true;
        }
        catch (SocketTimeoutException exception) {
            _timedOut = true;
        }
        catch (SocketException exception) {
            _timedOut = true;
        }
        catch (NullPointerException e) {
            // an NPE raised while converting the URL to a URI is ignored, any other is rethrown
            if (e.getStackTrace()[0].getClassName().equals("sun.net.www.ParseUtil")
                    && e.getStackTrace()[0].getMethodName().equals("toURI")) {
                // ignored
            }
            else {
                e.printStackTrace();
                throw e;
            }
        }
        // Reached on a non-200 response, on a socket failure or on an ignored NPE, so an optional
        // task still reports success.
        return isOptional;
    }

    /**
     * Cancel the running of this task and free any resources it may be using.
     */
    public final void cancel() {
        // Before call() has opened a connection there is nothing to disconnect, and this does
        // nothing.
        synchronized (this) {
            if (_httpURLConnection != null)
                _httpURLConnection.disconnect();
        }
    }

    /**
     * Do something extra if successful.
     */
    public void onSuccessfulConnection(Connection connection) throws IOException {
    }

    public final void incAuthorisationAttemptCount() {
        _authAttemptCount++;
    }

    public final int getAuthorisationAttemptCount() {
        return _authAttemptCount;
    }

    /**
     * Get the {@link HttpURLConnection} created. If the call() method has not yet completed, this will throw
     * a {@link NullPointerException}. Make sure to call after that.
     * 
     * @return a connection if this task has finished. Otherwise, may contain an {@link HttpURLConnection} or null
     */
    public final Connection getHttpURLConnection() {
        // throw null raises a NullPointerException, so this fails until call() has opened a
        // connection.
        if (_httpURLConnection == null)
            throw null;
        return _httpURLConnection;
    }

    /**
     * Get the URL this task has been set up to run.
     * 
     * @return the URL
     */
    public final ConnectionFactory getURL() {
        return _url;
    }

    public final boolean isTimedOut() {
        return _timedOut;
    }

    /**
     * Returns the String contained in the URL
     * 
     * @return the URL as a String
     */
    @Override
    public final String toString() {
        return _url.toExternalForm();
    }

    private void setHttpURLConnection(Connection httpURLConnection) {
        synchronized (this) {
            _httpURLConnection = httpURLConnection;
            if (_httpURLConnection != null) {
                // Applied here so that every connection opened by call() gets the same settings.
                _httpURLConnection.setUseCaches(false);
                _httpURLConnection.setAllowUserInteraction(true);
            }
        }
    }

    private void setPassword(final String password) {
        // A null password leaves the stored one unchanged, whereas setUsername stores null as
        // given. The warning is printed either way.
        if (password != null)
            HostData.getHostData(Hosts.fromString(_url.getHost())).setPassword(password.toCharArray());

        System.out.println("WARNING: called deprecated setPassword() in HttpTask");
    }

    private void setTimeout(final int timeout) {
        // Negative timeouts become 0.
        _timeout = timeout < 0 ? 0 : timeout;
    }

    private void setURL(final ConnectionFactory url) {
        if (url == null)
            throw new NullPointerException(ERROR_URL_PARAM_CANNOT_BE_NULL);
        _url = url;
    }

    private void setUsername(final String username) {
        HostData.getHostData(Hosts.fromString(_url.getHost())).setUsername(username);
    }

}
