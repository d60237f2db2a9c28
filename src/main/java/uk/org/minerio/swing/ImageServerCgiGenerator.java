package uk.org.minerio.swing;

import fj.data.Option;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.control.CgiCommandGenerator;
import uk.org.minerio.control.ConnectionFactory;
import uk.org.minerio.control.ConnectionList;
import uk.org.minerio.control.ConnectionRequest;
import uk.org.minerio.control.Host;
import uk.org.minerio.control.HostData;

/**
 * Use this to generate CGI commands to display image.
 * 
 * Note it implements CgiCommandGenerator so the observing thread can call getCgiCommands to get the appropriate CGI
 * for the current viewer.
 */
public final class ImageServerCgiGenerator implements CgiCommandGenerator{
    public final static String ID = "ImageServerCgiGenerator";
    
    /** Reference to JViewer so this can interrogate the viewer properties */
    JViewer _viewer;

    private final static Logger log = Logger.getLogger(ImageServerCgiGenerator.class);

    public ImageServerCgiGenerator(){
    }
    
    @Override
    public ConnectionFactory[] getCgiCommands(){
        if(_viewer != null){
            // Only the exact type LIVE_PLAY builds live commands. Every other type, including
            // null, builds playback commands.
            return "LIVE_PLAY".equals(_viewer.getCgiCommandType()) ?
                getCGILiveCommand() : getCGIPlaybackCommand();
        }
        // Callers receive null until setModel has supplied a JViewer.
        return null;
    }
    
    @Override
    public String getCgiGeneratorId(){
        return ID;
    }

    /**
     * Gets the user defined CGI strings which are always, universally, applied to any live or playback command.
     */
    private static void appendUserStringsToCGI(Host host, String resolution, StringBuffer sb) {
        // The universal string is appended first, then the string for the given resolution.
        // Without host data nothing is appended.
        HostData userData = HostData.getHostData(host);
        if (userData != null) {
            String appendString = userData.getUniversalAppendString();
            // Each user string gets a leading & if it lacks one, so "a=1" and "&a=1" both yield
            // "&a=1".
            if (appendString != null && appendString.length() > 0) {
                // If the user has forgotten to start with
                // an & then stick the & at the start
                if (!appendString.startsWith("&")) {
                    sb.append("&");
                }
                sb.append(appendString);
            }

            // If we've been passed the request resolution then we need to check the users
            // hires, medres and lores append strings and add them as required.
            // Playback requests pass no resolution.
            if (resolution != null) {
                // Only hi, med and lo select an extra string. Any other resolution adds the
                // universal string alone.
                if (resolution.equals("hi")) {
                    String hiResString = userData.getHighResAppendString();
                    if (hiResString != null && hiResString.length() > 0) {
                        if (!hiResString.startsWith("&")) {
                            sb.append("&");
                        }
                        sb.append(hiResString);
                    }
                } else if (resolution.equals("med")) {
                    String medResString = userData.getMediumResAppendString();
                    if (medResString != null && medResString.length() > 0) {
                        if (!medResString.startsWith("&")) {
                            sb.append("&");
                        }
                        sb.append(medResString);
                    }
                } else if (resolution.equals("lo")) {
                    String loResString = userData.getLowResAppendString();
                    if (loResString != null && loResString.length() > 0) {
                        if (!loResString.startsWith("&")) {
                            sb.append("&");
                        }
                        sb.append(loResString);
                    }
                }
            }
        }
    }

    
    /**
     * Return an array of CGI statement strings to poll the host(s) for the currently connected cameras.
     */
    private synchronized ConnectionFactory[] getCGILiveCommand() {
        // a StringBuffer in which to build the CGI string we will return.

        StringBuffer stringBuffer = new StringBuffer();
        // get a handle to the connection list, which describes the current state of all connections for this
        // viewer
        ConnectionList connectionList;

        // Connections are grouped into one request per host, in the order each host first appears.
        // One command is built per request, in that same order.
        List<ConnectionFactory> cgis = new ArrayList<ConnectionFactory>();
        List<ConnectionRequest> requests = new ArrayList<ConnectionRequest>();
        ConnectionRequest req;
        // iterator over the requests built so far
        Iterator<ConnectionRequest> requestIterator;

        String commonCGI;

        // if everything is hunky dory ie _viewer exists
        if (_viewer != null) {
            // get the connection list
            connectionList = _viewer.getConnectionList();
            // construct the connection list using ConnectionRequest objects, which are conveniently
            // grouped by host, because we want collect all the cameras for a particular host into a single CGI request

            // for each connection in the master connection list
            Iterator<ViewerConnection> connectionListIterator = connectionList.iterator();
            while (connectionListIterator.hasNext()) {
                // get next viewable
                ViewerConnection conn = connectionListIterator.next();

                // see if there are any requests with this host

                requestIterator = requests.iterator();
                req = null;
                while (requestIterator.hasNext()) {
                    req = requestIterator.next();
                    if (req.getHost().equals(conn.getHost())) {
                        break;
                    }
                    // Cleared after each mismatch so that a search ending without a break leaves
                    // req null, and a new request is then created.
                    req = null;
                }

                if (req == null) {
                    // need to create a new request - host not in list yet
                    req = new ConnectionRequest(conn.getHost(), conn.getProtocol());
                    requests.add(req);
                }
                // add this camera to the request
                req.addCamera(conn.getCamera());

                // now we've dealt with the basic connection requirements, we need to deal with audio...
                if (_viewer.getAudioChannel() > 0) // only need to care if audio is asked for. If not, we don't add it
                                                   // to the cgi
                {
                    // Audio is attached only to the request for the viewer's selected host.
                    if (req.getHost().equals(_viewer.getHost().orSome((Host) null))) // and only if it's the selected
                                                                                     // host
                    {
                        req.setAudio(_viewer.getAudioChannel()); // gets user selected audio channel number
                        // For the audio request
                        // we need to add an audmask field
                        // Get the banks of connections for the current active page
                        Option<ViewerConnection> activeConnectionList = _viewer
                                .getConnectionAtPosition(_viewer.getActivePosition());
                        // for each bank in the connection list
                        Iterator<ViewerConnection> activeConnectionIterator = activeConnectionList.iterator();
                        while (activeConnectionIterator.hasNext()) {
                            ViewerConnection connection = activeConnectionIterator.next();

                            // Each active camera sets the bit at position camera - 1, so camera 1
                            // gives 0x01 and camera 3 gives 0x04. Java masks int shift distances
                            // to five bits, so camera 33 lands on the same bit as camera 1.
                            req.setAudmask(0x01 << (connection.getCamera() - 1)); // audmask bit of the active camera
                        }
                    }
                }
            }

            // OK each host or sequence has its own CGI.
            // Here we'll construct the modifiers which are the same for all the cgi's.
            // Ones which vary between cams are added further down

            stringBuffer.append("&");
            // The common part starts with & because it is appended after the cam or seq field of
            // each request.
            stringBuffer.append("id");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getConnectionId());
            stringBuffer.append("&");
            stringBuffer.append("res");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getLiveResolution());
            // Rate, packet size and buffer count are omitted when zero or negative.
            if (_viewer.getRate() > 0) {
                stringBuffer.append("&");
                stringBuffer.append("rate");
                stringBuffer.append("=");
                stringBuffer.append(_viewer.getRate());
            }
            if (_viewer.getPacketSize() > 0) {
                stringBuffer.append("&");
                stringBuffer.append("pkt_size");
                stringBuffer.append("=");
                stringBuffer.append(_viewer.getPacketSize());
            }
            if (_viewer.getNumberOfBuffers() > 0) {
                stringBuffer.append("&");
                stringBuffer.append("nbuffers");
                stringBuffer.append("=");
                stringBuffer.append(_viewer.getNumberOfBuffers());
            }

            // The values jfif and mime are left out of the query. getImageFormat and
            // getStreamFormat must not return null.
            if (!_viewer.getImageFormat().equals("jfif")) {
                stringBuffer.append("&");
                stringBuffer.append("format");
                stringBuffer.append("=");
                stringBuffer.append(_viewer.getImageFormat());
            }

            if (!_viewer.getStreamFormat().equals("mime")) {
                stringBuffer.append("&");
                stringBuffer.append("txmode");
                stringBuffer.append("=");
                stringBuffer.append(_viewer.getStreamFormat());
            }

            if (_viewer.getMp4Mode() != null) {
                stringBuffer.append("&");
                stringBuffer.append("mp4mode");
                stringBuffer.append("=");
                stringBuffer.append(_viewer.getMp4Mode());
            }

            // The suffix follows all generated common parameters and gets a leading & if it lacks
            // one.
            if (_viewer.getImageRequestSuffix() != null
                    && _viewer.getImageRequestSuffix().length() > 0) {
                    // If the user has forgotten to start with
                    // an & then stick the & at the start
                    if (!_viewer.getImageRequestSuffix().startsWith("&")) {
                        stringBuffer.append("&");
                    }
                stringBuffer.append(_viewer.getImageRequestSuffix());
            }

            // Built once and shared by the command for every host.
            commonCGI = stringBuffer.toString();

            // commonCGI now consists of all the common record entries for the CGI
            // so we reset the stringbuffer and use this to add the specific things like
            // cam=1 or audio=2 or audmask=0x7F

            // for each host in hostList
            Iterator<ConnectionRequest> connectionRequestIterator = requests.iterator();
            while (connectionRequestIterator.hasNext()) {
                req = connectionRequestIterator.next();

                // start with the identifying CGI prefix (which is the same for all live requests)
                stringBuffer = new StringBuffer();
                // A fresh buffer per request keeps one host's fields out of the next host's
                // command.
                stringBuffer.append("display_pic.cgi?");

                // add any specific requests

                // get the camera fields
                if (req.getCameraCount() > 1) {
                    // Several cameras are sent as a hexadecimal sequence value, a single camera as
                    // its camera number.
                    stringBuffer.append("seq");
                    stringBuffer.append("=");
                    stringBuffer.append(Long.toHexString(req.getSequence()));
                } else {
                    stringBuffer.append("cam");
                    stringBuffer.append("=");
                    stringBuffer.append(req.getCamera());
                }

                // if this request has any audio, add it
                if (req.getAudio() > 0) {
                    stringBuffer.append("&");
                    stringBuffer.append("audio");
                    stringBuffer.append("=");
                    stringBuffer.append(req.getAudio());
                    stringBuffer.append("&");
                    stringBuffer.append("audmode");
                    stringBuffer.append("=");
                    stringBuffer.append("inline");
                }

                // add an audmask argument for the cameras of the current active page

                if (req.getAudmask() > 0) { // if audmask is needed
                    // only added when a single audio channel is requested
                    if (req.getAudio() == 1) {
                        // A host with no audio features value is treated as 1, so audmask is sent.
                        // Otherwise bit 0 alone decides.
                        Integer audioFeatures = HostData.getHostData(_viewer.getHost().orSome(
                                (Host) null)).getAudioFeatures().orSome(Integer.valueOf(1));

                        if ((audioFeatures.intValue() & 1) == 1) {
                            // The mask is sent in hexadecimal without a prefix, so 0x05 goes out
                            // as audmask=5.
                            stringBuffer
                                .append("&")
                                .append("audmask")
                                .append("=")
                                .append(Integer.toHexString(req.getAudmask()));
                        }
                    }
                }
                // finally add the common CGI to the end of the specific CGI
                if (commonCGI != null && commonCGI.length() > 0) {
                    // The query order is: camera field, audio fields, audmask, common part, then
                    // user strings. For example: display_pic.cgi?cam=2&id=7&res=hi.
                    stringBuffer.append(commonCGI);
                }

                // Check if there are any appended requests that we need to add to this request set.

                appendUserStringsToCGI(req.getHost(), _viewer.getLiveResolution(), stringBuffer);

                // build the full address (host and CGI) for this request

                ConnectionFactory fullUrl = req.getHost().createConnectionFactory(req.getProtocol(), stringBuffer.toString());
                cgis.add(fullUrl);
            } // next host

            // return the array containing all CGI commands
            ConnectionFactory[] out = new ConnectionFactory[cgis.size()];
            cgis.toArray(out);

            // With no connections the array is empty, not null. Null means there is no viewer.
            return out;
        }

        return null;
    }

    /**
     * Return an array of CGI statement strings to poll the host for whichever cameras are currently selected
     */
    private synchronized ConnectionFactory[] getCGIPlaybackCommand() {
        // a StringBuffer in which to build the CGI string we will return.

        StringBuffer stringBuffer = new StringBuffer();
        // get a handle to the connection list, which describes the current state of all connections for this
        // viewer instance
        ConnectionList connectionList;

        List<ConnectionFactory> cgis = new ArrayList<ConnectionFactory>();
        List<ConnectionRequest> requests = new ArrayList<ConnectionRequest>();
        ConnectionRequest req;
        // iterator over the requests built so far
        Iterator<ConnectionRequest> requestIterator;

        boolean canRequestTranscoding;// True if this request is compatible with transcode definitions.

        // if everything is hunky dory ie _viewer exists and has a selected host ...
        if (_viewer == null || !_viewer.getHost().isSome())
            return null;

        // get the connection list for this viewer ...
        connectionList = _viewer.getConnectionList();

        // because we want collect all the cameras for a particular host into a single CGI request
        // which means no duplicates!
        requests.clear();

        // for each connection in the master connection list
        Iterator<ViewerConnection> connectionListIterator = connectionList.iterator();
        while (connectionListIterator.hasNext()) {
            // get next viewable
            ViewerConnection conn = connectionListIterator.next();

            // see if there are any requests with this host

            requestIterator = requests.iterator();
            req = null;
            while (requestIterator.hasNext()) {
                req = requestIterator.next();
                if (req.getHost().equals(conn.getHost())) {
                    break;
                }
                req = null;
            }

            if (req == null) {
                // need to create a new request - host not in list yet
                req = new ConnectionRequest(conn.getHost(), conn.getProtocol());
                requests.add(req);
            }
            // add this camera to the request
            req.addCamera(conn.getCamera());

            // now we've dealt with the basic connection requirements, we need to deal with audio...
            if (_viewer.getAudioChannel() > 0)
                // if audio is asked for this viewer and we are in play or fast-forward mode with frames on,
                // then we add it.
                if (_viewer.getCgiCommandType().equals("PLAY") ||
                    _viewer.getCgiCommandType().equals("FFWD&ffmult=1&pframes=on")) {
                    // if it's the selected host
                    if (req.getHost().equals(_viewer.getHost().orSome((Host) null))) {
                        // Reached only for PLAY or the exact type FFWD&ffmult=1&pframes=on, and
                        // only on the selected host.
                        req.setAudio(_viewer.getAudioChannel()); // gets user selected audio channel number
                        // For the audio request
                        // we need to add an audmask field
                        // Get the banks of connections for the current active page
                        Option<ViewerConnection> activeConnectionList = _viewer
                                .getConnectionAtPosition(_viewer.getActivePosition());
                        // for each bank in the connection list
                        Iterator<ViewerConnection> activeConnectionIterator = activeConnectionList.iterator();
                        while (activeConnectionIterator.hasNext()) {
                            ViewerConnection connection = activeConnectionIterator.next();
                            // Same bit layout as for live commands: camera n sets bit n - 1.
                            req.setAudmask(0x01 << (connection.getCamera() - 1)); // audmask bit of the active camera
                        }
                    }
                }
        }

        // OK each host or sequence has its own private CGI.

        // Here we'll construct the common ones for the commands 'PLAY', 'STOP', 'FFWD', 'FRWND' etc. The modifiers
        // which are the same for all the cgi's. Ones which vary between cams are added further down

        stringBuffer.append("&");
        stringBuffer.append("id");
        stringBuffer.append("=");
        stringBuffer.append(_viewer.getConnectionId());
        stringBuffer.append("&");
        stringBuffer.append("control");
        stringBuffer.append("=");

        // frame advance is sent as fast forward, frame rewind as rewind
        if (_viewer.getCgiCommandType().equals("FADV")) {
            // Frame advance and frame rewind go out as FFWD and RWND, and getFields marks them
            // with fields=1. Any other type is sent verbatim, so a type such as
            // FFWD&ffmult=1&pframes=on carries its own extra parameters.
            stringBuffer.append("FFWD");
        } else if (_viewer.getCgiCommandType().equals("FRWND")) {
            stringBuffer.append("RWND");
        } else {
            stringBuffer.append(_viewer.getCgiCommandType());
        }

        stringBuffer.append(getFields());

        if (_viewer.getFastForwardMultiplier() != 0) // Only add when there is a value to add
        {
            if ("FFWD".equals(_viewer.getCgiCommandType())
                    || "RWND".equals(_viewer.getCgiCommandType())) {
                stringBuffer.append("&");
                stringBuffer.append("ffmult");
                stringBuffer.append("=");
                stringBuffer.append(_viewer.getFastForwardMultiplier());
            }
        }

        if (_viewer.getRate() > 0) {
            stringBuffer.append("&");
            stringBuffer.append("rate");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getRate());
        }
        if (_viewer.getPacketSize() > 0) {
            stringBuffer.append("&");
            stringBuffer.append("pkt_size");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getPacketSize());
        }
        if (_viewer.getNumberOfBuffers() > 0) {
            stringBuffer.append("&");
            stringBuffer.append("nbuffers");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getNumberOfBuffers());
        }
        // resolution not required

        // check to see whether we need to specify a julian time, a local time or the last image time

        if (_viewer.getJulianTime() > 0) {
            stringBuffer.append("&");
            stringBuffer.append("time");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getJulianTime());
        } else // local julian time is just added ...
        if (_viewer.getLocalJulianTime() > 0) {
            stringBuffer.append("&");
            stringBuffer.append("local");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getLocalJulianTime());
        } else if (!"FADV".equals(_viewer.getCgiCommandType())
                && !"FRWND".equals(_viewer.getCgiCommandType())) {
            // the time argument specifies the last image time, which is not sent for frame advance
            // and frame rewind
            stringBuffer.append("&");
            stringBuffer.append("time");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getLastImageTimeAsJulian());
        }

        // p-frames are requested for a single connection when frame advancing or fast forwarding with p-frames
        if (_viewer.getNumberOfConnections() == 1
            && ("FADV".equals(_viewer.getCgiCommandType())
                || ("FFWD".equals(_viewer.getCgiCommandType()) && _viewer.isFastForwardWithPFrames())))
        {
            stringBuffer.append("&");
            stringBuffer.append("pframes");
            stringBuffer.append("=");
            stringBuffer.append("on");
        }

        // In alarm still mode, any pending alarm text is sent once with the request
        if (_viewer.isAlarmStillMode()
            && _viewer.getAlarmText() != null
            && _viewer.getAlarmText().length() > 0) {
            // URL encoding turns "door open" into door+open. The text is cleared once appended, so
            // it goes out with this command only. UTF-8 is a charset every Java platform must
            // support.
            try {
                stringBuffer.append("&");
                stringBuffer.append("text");
                stringBuffer.append("=");
                stringBuffer.append(URLEncoder.encode(_viewer.getAlarmText(), "UTF-8"));
                _viewer.setAlarmText(null);
            }
            catch (UnsupportedEncodingException ex) {
                if (log.isEnabledFor(Level.DEBUG))
                    log.debug(ex.getMessage());
            }
        }

        // And what format for the images?
        if (!_viewer.getStreamFormat().equals("mime")) {
            stringBuffer.append("&");
            stringBuffer.append("txmode");
            stringBuffer.append("=");
            stringBuffer.append(_viewer.getStreamFormat());
        }

        if (_viewer.getImageRequestSuffix() != null && _viewer.getImageRequestSuffix().length() > 0) {
            // If the user has forgotten to start with
            // an & then stick the & at the start
            if (!_viewer.getImageRequestSuffix().startsWith("&")) {
                stringBuffer.append("&");
            }
            stringBuffer.append(_viewer.getImageRequestSuffix());
        }

        // Frame advance, frame rewind and stop commands don't take a transcode profile.
        canRequestTranscoding = !_viewer.getCgiCommandType().equals("FADV")
                                && !_viewer.getCgiCommandType().equals("FRWND")
                                && !_viewer.getCgiCommandType().equals("STOP");
        if (_viewer.getTranscodeProfile() != null
            && _viewer.getTranscodeProfile().length() > 0
            && canRequestTranscoding) {
            // If the user has forgotten to start with
            // an & then stick the & at the start
            if (!_viewer.getTranscodeProfile().startsWith("&")) {
                stringBuffer.append("&");
            }
            stringBuffer.append(_viewer.getTranscodeProfile());
        }

        // add the frame rate if one is set
        if (_viewer.getFps() != 0) {
            // Any nonzero value is sent, including negative ones.
            stringBuffer.append("&fps=" + _viewer.getFps());
        }

        // commonCGI now consists of all the common record entries for the CGI
        // so we reset the stringbuffer and use this to add the specific things like
        // cam=1 or audio=2 or audmask=0x7F

        String commonCGI = stringBuffer.toString();

        // for each host in hostList

        Iterator<ConnectionRequest> connectionRequestIterator = requests.iterator();
        while (connectionRequestIterator.hasNext()) {
            req = connectionRequestIterator.next();

            // start with the identifying CGI prefix (which is the same for all playback requests)
            stringBuffer = new StringBuffer();
            // The rest of the command is assembled in the same order as for live commands.
            stringBuffer.append("replay_pic.cgi?");

            // add any specific requests

            // get the camera fields
            if (req.getCameraCount() > 1) {
                stringBuffer.append("seq");
                stringBuffer.append("=");
                stringBuffer.append(Long.toHexString(req.getSequence()));
            } else {
                stringBuffer.append("cam");
                stringBuffer.append("=");
                stringBuffer.append(req.getCamera());
            }

            // if this request has any audio, add it
            if (req.getAudio() > 0) {
                stringBuffer.append("&");
                stringBuffer.append("audio");
                stringBuffer.append("=");
                stringBuffer.append(req.getAudio());
                stringBuffer.append("&");
                stringBuffer.append("audmode");
                stringBuffer.append("=");
                stringBuffer.append("inline");
            }

            // If the audio can be played then add an audmask to differentiate between cameras
            appendAudmask(stringBuffer, req, _viewer);

            // finally add the common CGI to the end of the specific CGI
            if (commonCGI != null && commonCGI.length() > 0) {
                stringBuffer.append(commonCGI);
            }

            // Check if there are any appended requests that we need to add to this request set.
            // No resolution as for live cgi requests.

            appendUserStringsToCGI(req.getHost(), null, stringBuffer);

            // Without a transcode profile, the host's default transcode profile is added.
            if (_viewer.getTranscodeProfile() == null) {
                // The host default applies only when the viewer profile is null, so an empty
                // viewer profile suppresses both. Unlike the viewer profile, the default is added
                // whatever the command type.
                String transcodeProfile = (String) HostData.getHostProperty(req.getHost(), "defaultTranscodeProfile");
                if (transcodeProfile != null && transcodeProfile.length() > 0) {
                    if (!transcodeProfile.startsWith("&")) {
                        stringBuffer.append("&");
                    }
                    stringBuffer.append(transcodeProfile);
                }
            }

            // build the full address (host and CGI) for this request

            ConnectionFactory fullUrl = req.getHost().createConnectionFactory(req.getProtocol(), stringBuffer.toString());
            cgis.add(fullUrl);
        } // next request

        // return the array containing all CGI commands
        ConnectionFactory[] out = new ConnectionFactory[cgis.size()];
        cgis.toArray(out);

        // Empty when the connection list is empty.
        return out;
    }

    /**
     * Gets the fields parameter for a playback request: fields=1 for the frame advance, frame rewind and stop
     * commands, nothing otherwise.
     */
    private String getFields() {
        if (_viewer.getCgiCommandType().equals("FADV")
            || _viewer.getCgiCommandType().equals("FRWND")
            || _viewer.getCgiCommandType().equals("STOP")) {
            return "&" + "fields" + "=" + '1';
        }
        else {
            return "";
        }
    }

    private static void appendAudmask(StringBuffer stringBuffer, ConnectionRequest req, JViewer viewer) {
        // Only a request for audio channel 1 with a positive mask gets an audmask.
        if (req.getAudmask() > 0 && req.getAudio() == 1) {
            // A missing audio features value counts as 1, which lets the mask through.
            int audioFeatures = HostData.getHostData(viewer.getHost().orSome((Host) null))
                    .getAudioFeatures().orSome(Integer.valueOf(1)).intValue();
            if ((audioFeatures & 1) == 1) {
                stringBuffer.append("&").append("audmask").append("=")
                        .append(Integer.toHexString(req.getAudmask()));
            }
        }
    }

    @Override
    public void setModel(Object model){
        // Models of any other type, and null, leave the current viewer unchanged.
        if(model instanceof JViewer){
            _viewer = (JViewer)model;
        }
    }
    
}
