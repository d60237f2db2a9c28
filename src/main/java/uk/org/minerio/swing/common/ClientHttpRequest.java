/*
 * Builds a multipart body with one part for each map entry, writes it as UTF-8 in one go, and
 * returns the reply stream.
 */
package uk.org.minerio.swing.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a form to a web server as a multipart/form-data POST.
 */
public final class ClientHttpRequest
{
    /**
     * Only the static method is meant for use.
     */
    private ClientHttpRequest()
    {
    }

    /** Posts the parameters as form fields and returns the body of the reply. */
    public static InputStream post(final URL url, final Map<String, String> parameters) throws IOException
    {
        // A random boundary is unlikely to appear in a field value, which is written as it is.
        final String boundary = "----" + UUID.randomUUID();
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        final StringBuilder body = new StringBuilder();
        for (final Map.Entry<String, String> parameter : parameters.entrySet())
        {
            body.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(parameter.getKey()).append("\"\r\n\r\n")
                .append(parameter.getValue()).append("\r\n");
        }
        // The closing delimiter ends with "--". An empty map sends only this line.
        body.append("--").append(boundary).append("--\r\n");
        final OutputStream out = connection.getOutputStream();
        try
        {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            // The body is written and closed before the reply is read.
            out.close();
        }
        // The caller must close this stream. HttpURLConnection throws an IOException here for an
        // error status.
        return connection.getInputStream();
    }
}
