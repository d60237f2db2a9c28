package uk.org.minerio.control;

import fj.F;
import fj.data.Option;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import uk.org.minerio.swing.Protocol;

/** Factory and manipulation functions for Host. */
public class Hosts {

    public static Host fromString(String s) {
        if (s == null) {
            throw null;
        }
        return new MyHost(s);
    }

    /** Extracts the ip address ("127.0.0.1") from a string like "127.0.0.1:80". */
    private static String ip(String s) {
        return s.contains(":") ? s.substring(0, s.indexOf(':')) : s;
    }

    /* Two host instances are equal if they represent the same host */
    private static final class MyHost implements Host {

        private final String s;

        private MyHost(String s) {
            this.s = s;
        }

        @Override
        public String toString() {
            return s;
        }

        @Override
        public boolean isLocalHost() {
            String ip = ip(s);
            String localHost;
            try {
                localHost = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException ex) {
                ex.printStackTrace();
                localHost = "127.0.0.1";
            }
            return ip.equals(localHost);
        }

        @Override
        public Option<DatagramPacket> createDatagramPacket(byte[] bytes, int length, int telemetryPort) {
            try {
                // Only the address part is resolved; the port comes from the argument, not from
                // the host text, and a failed lookup yields none.
                return Option.some(new DatagramPacket(bytes, length, InetAddress.getByName(ip(s)), telemetryPort));
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return Option.none();
            }
        }

        @Override
        public ConnectionFactory createConnectionFactory(Protocol protocol, String cgi) {
            return ConnectionFactories.fromString.f(protocol.prependTo(s + '/' + cgi));
        }

        @Override
        public Option<InetAddress> getInetAddress() {
            try {
                return Option.some(InetAddress.getByName(s.contains(":") ? s.split(":")[0] : s));
            } catch (UnknownHostException ignore) {
                return Option.none();
            }
        }

        @Override
        public Option<Integer> getPort() {
            return s.contains(":")
                ? Option.some(Integer.parseInt(s.substring(s.indexOf(':') + 1)))
                : Option.<Integer>none();
        }

        @Override
        public HostData getHostData() {
            return HostData.getHostData(this);
        }

        @Override
        public boolean fromSame(Host other) {
            return other.equals(this) ||
                   (other instanceof HostFromJpegURL &&
                    ((HostFromJpegURL)other).url.contains(s));
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof MyHost) {
                final MyHost o = (MyHost)other;
                if (o.s.equals(s)) {
                    return true;
                } else {
                    return
                        ip(s).equals(ip(o.s)) &&
                        getPort().orSome(80).equals(o.getPort().orSome(80));
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the address alone, which stays consistent with equals because equal hosts
            // always have equal addresses.
            return ip(s).hashCode();
        }

    }

    public static final F<Host, String> toString = new F<Host, String>() {
        @Override public String f(Host host) {
            return host.toString();
        }
    };

    public static Host fromJpegURL(String url) {
        return new HostFromJpegURL(url);
    }

    private static final class HostFromJpegURL implements Host {

        private final String url;

        HostFromJpegURL(String url) {
            this.url = url;
        }

        @Override public boolean isLocalHost() {
            return false;
        }

        @Override public Option<DatagramPacket> createDatagramPacket(byte[] bytes, int length, int telemetryPort) {
            return Option.none();
        }

        @Override public ConnectionFactory createConnectionFactory(Protocol protocol, String s) {
            // Protocol and cgi are ignored; the stored URL alone builds the connection.
            return ConnectionFactories.fromJpegURL(url);
        }

        @Override public Option<InetAddress> getInetAddress() {
            return Option.none();
        }

        @Override public Option<Integer> getPort() {
            return Option.some(80);
        }

        @Override public HostData getHostData() {
            HostData data = HostData.getHostData(this);
            // Each call replaces any stored cameras with an empty array.
            data.setCameras(new Camera[0]);
            return data;
        }

        @Override public boolean fromSame(Host other) {
            // Delegates to the address host's fromSame so the relation holds from either side.
            return other.equals(this) ||
                   (other instanceof MyHost &&
                    other.fromSame(this));
        }

        @Override public String toString() {
            return url;
        }

        @Override public boolean equals(Object other) {
            // Only an exact URL match counts, so a URL host never equals an address host.
            return other instanceof HostFromJpegURL && ((HostFromJpegURL) other).url.equals(url);
        }

        @Override public int hashCode() {
            return url.hashCode();
        }

    }

}
