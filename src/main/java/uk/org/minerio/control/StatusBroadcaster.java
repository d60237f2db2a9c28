/*
 * Runs a thread that repeatedly sends the status string from the alarm control as a UDP datagram
 * to the limited broadcast address on a given port, sleeping a fixed number of seconds between
 * sends. The constructor prepares the address and socket, and run then loops until the thread is
 * interrupted, sends a final "gone" and closes the socket.
 */
package uk.org.minerio.control;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Status broadcaster. Publishes the alarm status on an alternative
 * port.
 */
class StatusBroadcaster extends Thread {

	private static final org.apache.log4j.Logger log 	= Logger.getLogger(StatusBroadcaster.class);
	private uk.org.minerio.control.RemoteAlarmControl operator 		= null;
    private int frequency		= 0;
    private InetAddress broadcastAddress	= null;
    private DatagramSocket socket 			= null;
    private int broadcastPort 	= 0;

    /**
     * Constructor for our status broadcaster.
     *
     * @param operator Alarm control
     * @param port Broadcast port.
     * @param frequency Frequency in seconds.
     */
    public StatusBroadcaster(uk.org.minerio.control.RemoteAlarmControl operator, int port, int frequency) {
        this.operator = operator;
        this.broadcastPort = port;
        this.frequency = frequency;
        try {
            this.broadcastAddress = InetAddress.getByName("255.255.255.255");
            // Unbound socket on an ephemeral local port; if creation fails, the failure is only
            // logged at debug level and the field stays null.
            this.socket = new DatagramSocket();
        }
        catch (SocketException ex) {
            if(log.isEnabledFor(Level.DEBUG)) {
                log.debug(ex.getMessage());
            }
        }
        catch (UnknownHostException ex) {
            if(log.isEnabledFor(Level.DEBUG)) {
                log.debug(ex.getMessage());
            }
        }
    }

    /**
     * Broadcast the status.
     * @param status Alarm status.
     *
     * @throws IOException indicates our broadcast datagram could not be sent.
     */
    public void broadcastStatus(String status) throws IOException {
        // Encodes with the platform default charset.
        byte[] data = status.getBytes();
        DatagramPacket broadcast = new DatagramPacket(data, data.length, this.broadcastAddress, this.broadcastPort);
        this.socket.send(broadcast);
    }

    /**
     * Get the ball rolling with the broadcast.
     */
    @Override
	public void run() {
        try {
            while (!isInterrupted()) {
                this.broadcastStatus(operator.getStatus());
                // Converts seconds to milliseconds, so a frequency of 5 sleeps 5000 ms.
                sleep(this.frequency * 1000); // seconds
            }
            // Reached when the interrupt is seen at the loop test rather than during sleep.
            broadcastStatus("gone");
        }
        catch (IOException ex) {
            if(log.isEnabledFor(Level.DEBUG)) {
                log.debug(ex.getMessage());
            }
        }
        catch(InterruptedException ex) {
            try {
                 // An interrupt during sleep lands here, so both exit paths announce "gone".
                 broadcastStatus("gone");
            }
            catch(IOException ioex) {
                if(log.isEnabledFor(Level.DEBUG)) {
                    log.debug(ioex.getMessage());
                }
            }
        }
        finally {
            // Runs on every exit path.
            if (this.socket != null) {
                this.socket.close();
            }
        }
    }
}
