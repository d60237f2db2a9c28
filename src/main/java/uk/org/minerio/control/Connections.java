/*
 * Adapts an HttpURLConnection to the Connection interface in two ways. fromURLConnection wraps an
 * existing connection and derives its factory from that connection's URL, while fromJpegURL opens
 * a connection from a URL string and reports the factory passed in. Apart from getURL and
 * disconnect, every method delegates straight to the wrapped HttpURLConnection.
 */
package uk.org.minerio.control;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>A factory for {@link Connection}s.</p>
 */
public class Connections
{
    public static Connection fromURLConnection(final HttpURLConnection urlConnection)
    {
        // Fails early for a connection without a URL, since getURL relies on it.
        if (urlConnection.getURL() == null)
            throw new NullPointerException();

        return new Connection()
        {
            public ConnectionFactory getURL()
            {
                // A new factory is built from the URL on each call.
                return ConnectionFactories.fromURL(urlConnection.getURL());
            }

            public void disconnect()
            {
                // Locking on the wrapped connection serialises concurrent disconnect calls made
                // through this wrapper.
                synchronized (urlConnection)
                {
                    urlConnection.disconnect();
                }
            }

            public InputStream getInputStream() throws IOException
            {
                return urlConnection.getInputStream();
            }

            public String getContentType()
            {
                return urlConnection.getContentType();
            }

            public int getContentLength()
            {
                return urlConnection.getContentLength();
            }

            public void setConnectTimeout(int timeout)
            {
                urlConnection.setConnectTimeout(timeout);
            }

            public void setReadTimeout(int timeout)
            {
                urlConnection.setReadTimeout(timeout);
            }

            public int getConnectTimeout()
            {
                return urlConnection.getConnectTimeout();
            }

            public int getReadTimeout()
            {
                return urlConnection.getReadTimeout();
            }

            public void connect() throws IOException
            {
                urlConnection.connect();
            }

            public int getResponseCode() throws IOException
            {
                return urlConnection.getResponseCode();
            }

            public void setUseCaches(boolean b)
            {
                urlConnection.setUseCaches(b);
            }

            public void setAllowUserInteraction(boolean b)
            {
                urlConnection.setAllowUserInteraction(b);
            }
        };
    }

    public static Connection fromJpegURL(final ConnectionFactory factory, final String url)
    {
        final HttpURLConnection urlConnection;

        try
        {
            // openConnection only creates the connection object; no network traffic happens until
            // connect or getInputStream. A URL whose handler does not return an HttpURLConnection
            // fails this cast with ClassCastException.
            urlConnection = (HttpURLConnection)new URL(url).openConnection();
        }
        catch (MalformedURLException e)
        {
            // Both checked failures are rethrown unchecked, so callers see a RuntimeException with
            // the original exception as its cause.
            throw new RuntimeException(e);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        return new Connection()
        {
            public ConnectionFactory getURL()
            {
                // Returns the caller's factory, which is not derived from the url string.
                return factory;
            }

            public void disconnect()
            {
            }

            public InputStream getInputStream() throws IOException
            {
                // Timeout and cache settings made through this wrapper only take effect if set
                // before this call or connect opens the link.
                return urlConnection.getInputStream();
            }

            public String getContentType()
            {
                return urlConnection.getContentType();
            }

            public int getContentLength()
            {
                return urlConnection.getContentLength();
            }

            public void setConnectTimeout(int timeout)
            {
                urlConnection.setConnectTimeout(timeout);
            }

            public void setReadTimeout(int timeout)
            {
                urlConnection.setReadTimeout(timeout);
            }

            public int getConnectTimeout()
            {
                return urlConnection.getConnectTimeout();
            }

            public int getReadTimeout()
            {
                return urlConnection.getReadTimeout();
            }

            public void connect() throws IOException
            {
                urlConnection.connect();
            }

            public int getResponseCode() throws IOException
            {
                return urlConnection.getResponseCode();
            }

            public void setUseCaches(boolean b)
            {
                urlConnection.setUseCaches(b);
            }

            public void setAllowUserInteraction(boolean b)
            {
                urlConnection.setAllowUserInteraction(b);
            }
        };
    }
}
