package uk.org.minerio.swing;

import javax.jmdns.ServiceInfo;

/**
 * A server found by mDNS, shown by its address (with the port unless it is 80); before it is resolved,
 * by the host its name starts with ("host: description"), as the site tree panel reads it.
 */
final class ServiceInfoWithNiceToString
{
    final ServiceInfo info;

    ServiceInfoWithNiceToString(final ServiceInfo info)
    {
        this.info = info;
    }

    @Override
    public String toString()
    {
        final String[] addresses = info.getHostAddresses();
        final String host = addresses.length > 0 ? addresses[0] : info.getName().split(":")[0];
        return info.getPort() == 80 || info.getPort() == 0 ? host : host + ':' + info.getPort();
    }

    /** Equal to a wrapper of, or to, a service with the same qualified name. */
    @Override
    public boolean equals(final Object o)
    {
        final Object other = o instanceof ServiceInfoWithNiceToString ? ((ServiceInfoWithNiceToString) o).info : o;
        return other instanceof ServiceInfo && ((ServiceInfo) other).getQualifiedName().equals(info.getQualifiedName());
    }

    @Override
    public int hashCode()
    {
        return info.getQualifiedName().hashCode();
    }
}
