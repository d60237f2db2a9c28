package uk.org.minerio.control;

import fj.data.Option;

import java.net.DatagramPacket;
import java.net.InetAddress;

import uk.org.minerio.swing.Protocol;

/** Host connect to, either via TCP or UDP. */
public interface Host {

    /**
     * Return true if host is the local host-machine.
     * @return true if this host is the local machine
     */
    boolean isLocalHost();

    /**
     * Returns none when no UDP packet can be addressed to this host.
     */
    Option<DatagramPacket> createDatagramPacket(byte[] bytes, int length, int telemetryPort);

    ConnectionFactory createConnectionFactory(Protocol protocol, String cgi);

    Option<InetAddress> getInetAddress();

    /**
     * The port, when one is known for this host.
     */
    Option<Integer> getPort();

    HostData getHostData();

    /**
     * Return true if both hosts are from the same VIP system.
     *
     * In theory this function will return true if the two hosts represent the same IP address and port, but using a different JPEG stream feed.
     * In practice the information required to know what cameras does each host represent is not available.
     */
    boolean fromSame(Host other);

}
