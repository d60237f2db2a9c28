/*
 * Plays ADPCM audio received as UDP packets. startListening binds the port (2074 by default) and
 * runs run() on a new thread. For each packet, byte 1 picks the player's sample rate, bytes 2–3
 * give a sequence number, and data after a 12-byte header is decoded and passed to an
 * AudioPlayerThread. flush closes the socket and stops the thread and player, and setRTPPort
 * flushes then restarts on another port. The fields shared with the listener thread are read and
 * replaced under this object's monitor.
 */
package uk.org.minerio.swing;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.util.ADPCMCodec;

/**
 * Receives RTP audio packets, decodes their ADPCM payload and plays it.
 */

public class RTPAudioReceiveThread implements Runnable
{
    private static final Logger log = Logger.getLogger(RTPAudioReceiveThread.class);

    /**
     * Per-packet buffer size; a longer datagram is cut to this length by DatagramPacket.
     */
    private static final int RTP_DATA_SIZE = 8192;

    private DatagramSocket rtp = null;
    private AudioPlayerThread audioPlayer = null;
    private final ADPCMCodec codec = new ADPCMCodec();
    /**
     * 0 means no previous packet, so the next packet always plays.
     */
    private int sequence = 0;
    private Thread listener = null;
    private boolean stopped = true;
    private int rtpPort = 2074;
    private byte payloadType = 0;

    public RTPAudioReceiveThread()
    {
    }

    public void startListening()
    {
        // Runs only when no listener exists. If binding fails the error is only logged at debug
        // level and listener stays null, so a later call tries again.
        if (listener == null)
        {
            try
            {
                rtp = new DatagramSocket(rtpPort);
                rtp.setReceiveBufferSize(32768);
                stopped = false;
                sequence = 0;
                listener = new Thread(this);
                listener.start();
            }
            catch (Exception ex)
            {
                if (log.isEnabledFor(Level.DEBUG))
                {
                    log.debug(ex.getMessage());
                }
            }
        }
    }

    public synchronized void flush()
    {
        if (rtp != null)
        {
            // Closing the socket ends a blocked receive with an exception; the interrupt alone
            // would not wake it.
            rtp.close();
            rtp = null;
        }
        if (listener != null)
        {
            if (listener.isAlive())
            {
                stopped = true;
                listener.interrupt();
            }
            listener = null;
        }
        if (audioPlayer != null)
        {
            audioPlayer.stopRunning();
            audioPlayer = null;
        }
    }

    public synchronized void setRTPPort(int port) throws SocketException
    {
        flush();
        rtpPort = port;
        if (rtp != null)
        {
            rtp.close();
        }
        if (listener != null && listener.isAlive())
        {
            stopped = true;
            listener.interrupt();
        }
        // A SocketException here reaches the caller with no listener thread running. The receive
        // buffer size is left at the socket default here.
        rtp = new DatagramSocket(rtpPort);
        stopped = false;
        listener = new Thread(this);
        listener.start();
    }

    public int getRTPPort()
    {
        return rtpPort;
    }

    @Override
    public void run()
    {
        // One packet object and buffer are reused for every receive.
        DatagramPacket packet = new DatagramPacket(new byte[RTP_DATA_SIZE], RTP_DATA_SIZE);
        try
        {
            int newSequence = 0;
            byte[] pcm = null;
            byte[] adpcm = null;
            
            byte [] data = null;
            
            while (!stopped)
            {
                // the socket may be closed and cleared by flush() at any time
                DatagramSocket rtpLocal = rtp;
                if (rtpLocal == null)
                {
                    break;
                }
                rtpLocal.receive(packet);
                data = packet.getData();

                AudioPlayerThread player;
                synchronized (this)
                {
                    // A thread that has been replaced by flush or setRTPPort exits here, so it
                    // never touches the player of the new listener.
                    if (stopped || listener != Thread.currentThread())
                    {
                        break;
                    }
                    if (audioPlayer == null)
                    {
                        // The first packet's byte 1 sets payloadType and picks the player's sample
                        // rate in createAudioPlayer.
                        payloadType = data[1];
                        createAudioPlayer(payloadType);
                    }
                    else if (payloadType != data[1])
                    {
                        // stream payload type has changed, so stop the audio player so it will be recreated
                        audioPlayer.stopRunning();
                        payloadType = data[1];
                        createAudioPlayer(payloadType);
                    }
                    player = audioPlayer;
                }
                // Big-endian 16-bit value: bytes 0x01, 0x02 give 258.
                newSequence = ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
                if (sequence == 0 || newSequence == 0 || newSequence == ++sequence)
                {
                	// getLength returns the data length
                    if (packet.getLength() < 16)
                    {
                        // Packets under 16 bytes are logged whole and skipped, and their sequence
                        // number is still recorded below.
                        log.warn("packet.getLength() == " + packet.getLength());
                        log.warn(Arrays.toString(packet.getData()));
                    }
                    else
                    {
                    	// the adpcm data follows the 12-byte RTP header
                        adpcm = new byte[packet.getLength()-12];
                        // Only getLength() bytes are copied, so bytes left in the buffer from an
                        // earlier, longer packet are ignored.
                        System.arraycopy(packet.getData(), 12, adpcm, 0, adpcm.length);
                        pcm = codec.decode(adpcm, adpcm.length); // convert to audio
                        player.play(pcm);
                    }
                }
                sequence = newSequence;
            }
        }
        catch (IOException ex)
        {
            // The check ignores case and matches the first 13 characters. String.valueOf turns a
            // null message into "null", which never matches and so is logged.
            if (!String.valueOf(ex.getMessage()).regionMatches(true, 0, "socket closed", 0, 13))
            {
                if (log.isEnabledFor(Level.DEBUG))
                {
                    log.debug(ex.getMessage());
                }
            }
        }
        // The player is stopped whenever the loop ends; after flush, flush has already stopped it.
        synchronized (this)
        {
            // Only the current listener stops the player, so an ended old thread cannot stop a
            // player made for a new one.
            if (listener == Thread.currentThread() && audioPlayer != null)
            {
                audioPlayer.stopRunning();
                audioPlayer = null;
            }
        }
    }

    /**
     * Creates the appropriate audio player (RTP stream audio header contains this info)
     */
    private void createAudioPlayer(byte payload)
    {
        // Payload types 5, 6, 16 and 17 map to 8000, 16000, 11025 and 22050 Hz; any other value
        // uses the player's no-argument constructor. Callers hold the monitor while this replaces
        // audioPlayer.
        switch (payload)
        {
            case 5:
            {
                audioPlayer = new AudioPlayerThread(8000);
                break;
            }
            case 6:
            {
                audioPlayer = new AudioPlayerThread(16000);
                break;
            }
            case 16:
            {
                audioPlayer = new AudioPlayerThread(11025);
                break;
            }
            case 17:
            {
                audioPlayer = new AudioPlayerThread(22050);
                break;
            }
            default:
            {
                audioPlayer = new AudioPlayerThread();
            }
        }
        audioPlayer.start();
    }
}
