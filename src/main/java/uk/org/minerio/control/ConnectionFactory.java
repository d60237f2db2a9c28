package uk.org.minerio.control;

import java.io.IOException;

/**
 * Source of Connections for one resource, also exposing the parts of its address.
 */
public interface ConnectionFactory
{
    Connection openConnection() throws IOException;

    /**
     *
     * @return external representation of this resource as a String.
     */
    String toExternalForm();

    String getHost();

    int getPort();

    String getQuery();

    String getPath();

    Host getHostAsHost();
}
