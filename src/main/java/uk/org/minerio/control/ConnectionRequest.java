package uk.org.minerio.control;

import uk.org.minerio.swing.Protocol;

/**
 * Represents a request to create a camera/audio request for a host.
 */
public class ConnectionRequest
{
    private Host _host = null;
     private long _sequence = 0;
     private int _cameras = 0;
     private int _audio = 0;
    private final Protocol protocol;
     private int audmask = 0;

    public ConnectionRequest(Host host, Protocol protocol)
     {
        this._host = host;
         this.protocol = protocol;
    }

     public Host getHost() { return _host; }
     public long getSequence() { return _sequence; }

    /**
     * Adds a camera to the request, 1=first channel, 2=second etc...
     */
    public void addCamera(int camera)
    {
        // Camera 1 maps to bit 0, so cameras 1 and 3 give 5. Java masks long shift counts to
        // 0..63, so camera 65 lands on bit 0. A repeated camera is counted twice.
        _sequence |= ((long)0x1) << (camera - 1);
        _cameras++;
    }


    public int getCameraCount() { return _cameras; }

    /**
     * Returns the lowest camera set. An empty sequence also returns 1.
     */
    public int getCamera()
    {
        for (int c = 0; c < 64; c++)
        {
            long mask = ((long)0x1) << c;
            if ((_sequence & mask) != 0)
                return c + 1;
        }

        return 1;
    }

    public void setAudio(int a) { _audio = a; }
    public int getAudio() { return _audio; }
   
    /**
      * Set the audio mask on the requested host
     */   
    public void setAudmask(int audmask)
    {
         this.audmask = audmask;
    }   

    /**
     * Returns the current audio mask set for the requested host
     * @return 
     */
     public int getAudmask()
     {
          return audmask;
     }

     public Protocol getProtocol() { return protocol; }
}
