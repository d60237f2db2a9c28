/*
 * Captures microphone audio and sends it as ADPCM in UDP packets to port 2074 on the viewer's
 * host. Each 1280-byte chunk of 16-bit mono PCM is encoded, given a 12-byte header (a 0x80 byte,
 * payload type, sequence, timestamp and a fixed int) and sent. setPayloadType and setSampleRate
 * keep the type and rate paired and reopen the capture line. The destination is resolved when the
 * control set changes and again when its viewer or host changes. startSending runs the loop on a
 * new thread, and stopSending sets a flag that the loop checks after each packet.
 */
package uk.org.minerio.swing;

import fj.data.Option;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import uk.org.minerio.control.ControlSet;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.control.MineRioControl;
import uk.org.minerio.control.ViewerProperties;
import uk.org.minerio.util.ADPCMCodec;

/**
 * Captures audio, encodes it as ADPCM and sends it as RTP packets to the viewer's host.
 */

public class RTPAudioTransmitThread
        implements Runnable, MineRioControl, PropertyChangeListener
{
    private static final Logger log = Logger.getLogger(RTPAudioTransmitThread.class);
    private static final String COLON = ":";
    @NotNull 
    private Option<TargetDataLine> lineIn = Option.none();
    private ControlSet controlSet = null;

    private boolean stopped = true;
    private final ADPCMCodec codec = new ADPCMCodec();
    /**
     * A short, so it wraps from 32767 to -32768 and goes out as an unsigned 16-bit value.
     */
    private short sequence = 0;
    private int timestamp = 0;
    private DatagramSocket rtp = null;
    private InetAddress address = null;
    /**
     * True only when the constructor managed to open a line; reopening the line later does not
     * change it.
     */
    private boolean initialised = false;

    private int payloadType = 5;
    private int sampleRate = 8000;

    public RTPAudioTransmitThread(int sampleRate)
    {
        // The sampleRate argument sets the fields as setSampleRate does and opens the line.
        setSampleRate(sampleRate);
        if (lineIn.isNone())
        {
            System.out.println(
                    "Unable to initialise audio system for audio capture");
        }
        else
        {
            initialised = true;
            Random random = new Random();
            // Random starting sequence and timestamp, chosen only when a line was opened.
            sequence = (short)random.nextInt();
            timestamp = random.nextInt();
        }

        try
        {
            // If the socket cannot be created the error is only logged at debug level and rtp
            // stays null.
            rtp = new DatagramSocket();
        }
        catch (Exception ex)
        {
            if (log.isEnabledFor(Level.DEBUG))
            {
                log.debug(ex.getMessage());
            }
        }
    }

    @Override
    public void setControlSet(ControlSet newCS)
    {
        ControlSet oldCS = controlSet;
        // Sending stops before the switch, so the running loop does not keep using the old
        // address.
        stopSending();
        controlSet = newCS;
        if (oldCS != null)
        {
            oldCS.removePropertyChangeListener(this);
        }
        if (newCS != null)
        {
            newCS.addPropertyChangeListener(this);

            JViewer vc = null;

            if ((vc = newCS.getViewerControl()) != null)
            {
                try
                {
                    // Text after the last colon is cut off, so only the host name is resolved; an
                    // unknown host sets address to null, which makes startSending refuse.
                    String host = vc.getHost().map(Hosts.toString).orSome((String) null);
                    if (host != null && host.lastIndexOf(COLON) != -1)
                    {
                        host = host.substring(0, host.lastIndexOf(COLON));
                    }
                    address = InetAddress.getByName(host);
                }
                catch (UnknownHostException ex)
                {
                    address = null;
                }
            }

        }
    }

    @Override
    public ControlSet getControlSet()
    {
        return controlSet;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce)
    {
    	// Read before the event is checked, so it reflects the control set's viewer at the time of
    	// the event.
    	JViewer vc = controlSet.getViewerControl();

        // the viewer or its host has changed
        if (ControlSet.viewerControl.matches(pce)
                || ViewerProperties.host.matches(pce))
        {
            stopSending();

            // With no viewer the previous address is kept, and sending stays stopped.
            if (vc != null)
            {
                String host = vc.getHost().map(Hosts.toString).orSome((String)null);
                
                if (host != null && host.lastIndexOf(COLON) != -1)
                {
                    host = host.substring(0, host.lastIndexOf(COLON));
                }

                try
                {
                    address = InetAddress.getByName(host);
                }
                catch (UnknownHostException ex)
                {
                    address = null;
                }
            }
        }
    }

    public boolean isInitialised()
    {
        return initialised;
    }

    public boolean startSending()
    {
        // Without a resolved address no thread is started and false is returned; each successful
        // call starts a new thread.
        if (address == null)
        {
        	return false;
        }
        stopped = false;
        new Thread(this).start();
        return true;
    }

    public void stopSending()
    {
        // Only sets the flag; the loop sees it after its current read and send finish.
        stopped = true;
    }

    public void setPayloadType(int type)
    {
        payloadType = type;

        // Types 6, 16 and 17 select 16000, 11025 and 22050 Hz; any other type is replaced by 5 at
        // 8000 Hz, so an unknown type is never sent.
        switch (type)
        {
            case 6:
            {
                sampleRate = 16000;
                break;
            }
            case 16:
            {
                sampleRate = 11025;
                break;
            }
            case 17:
            {
                sampleRate = 22050;
                break;
            }
            default:
            {
                payloadType = 5;
                sampleRate = 8000;
            }
        }

        // The result is not checked, so on failure lineIn is left as none and later loops send
        // nothing.
        initAudioSystem(sampleRate);
    }

    public int getPayloadType()
    {
        return payloadType;
    }

    @Override
    public void run()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // The Option iterates at most once, so the body runs only when a line is open.
        for (TargetDataLine line : lineIn)
        {
            line.start();

            DatagramPacket packet = null;
            byte[] adpcm = null;
            byte[] pcm = new byte[1280];

            while (!stopped)
            {
                // read blocks until the whole buffer is filled, which sets how often packets are
                // sent.
                line.read(pcm, 0, pcm.length);
                adpcm = codec.encode(pcm);
                try
                {
                    baos.reset();
                    dos.writeByte(0x80);
                    dos.writeByte(payloadType);
                    dos.writeShort(sequence++);
                    // The timestamp grows by twice the encoded length less 4; a 324-byte encoded
                    // chunk adds 640. The int wraps on overflow.
                    dos.writeInt(timestamp += ((adpcm.length - 4) * 2));
                    // The header so far is 1 + 1 + 2 + 4 bytes; this fixed int brings it to 12,
                    // the offset at which RTPAudioReceiveThread reads the payload.
                    dos.writeInt(0xdecade10);
                    dos.write(adpcm);
                    // adpcm is reused to hold the complete packet, header included.
                    adpcm = baos.toByteArray();
                    packet = new DatagramPacket(adpcm, adpcm.length, address,
                                                2074);
                    rtp.send(packet);
                }
                catch (IOException ex)
                {
                    if (log.isEnabledFor(Level.DEBUG))
                    {
                        log.debug(ex.getMessage());
                    }
                }
            }
            // The line is stopped but left open, so a later startSending can start it again.
            line.stop();
            line.drain();
        }
    }

    private boolean initAudioSystem(int aSampleRate)
    {
        // 16-bit signed, mono, little-endian PCM at the given rate.
        AudioFormat format = new AudioFormat(aSampleRate, 16, 1, true, false);
        DataLine.Info tdl = new DataLine.Info(TargetDataLine.class, format);

        for (TargetDataLine line: lineIn)
        {
            // Any open line is closed before a new one is opened, so at most one capture line is
            // held.
            line.close();
            lineIn = Option.none();
        }

        if (AudioSystem.isLineSupported(tdl))
        {
            try
            {
                TargetDataLine newLine = (TargetDataLine)AudioSystem.getLine(tdl);
                // Opened with a 5 * 1024 = 5120-byte buffer; if it is unavailable, false is
                // returned and lineIn stays none.
                newLine.open(format, 5 * 1024);
                lineIn = Option.some(newLine);
                return true;
            }
            catch (LineUnavailableException lue)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public void setSampleRate(int aSampleRate)
    {
        sampleRate = aSampleRate;

        // 16000, 11025 and 22050 Hz give payload types 6, 16 and 17; any other rate is replaced by
        // 8000 Hz with type 5.
        switch (sampleRate)
        {
            case 16000:
            {
                payloadType = 6;
                break;
            }
            case 11025:
            {
                payloadType = 16;
                break;
            }
            case 22050:
            {
                payloadType = 17;
                break;
            }
            default:
            {
                payloadType = 5;
                sampleRate = 8000;
            }
        }

        initAudioSystem(sampleRate);
    }


}
