package uk.org.minerio.control;

import fj.data.Option;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class that holds a variety of data associated with a host.
 *
 * This class is implemented so that the unique fields can be seen by all
 * classes rather than putting all of these values into ControlPanel.
 */
public class HostData {

    /**
     * Property keys for setHostProperty and getHostProperty.
     */
    public static final String HOST_PROPERTY_SERVER_TIME_OFFSET = "ServerTimeOffset";

    public static final String HOST_PROPERTY_TELEMETRY_PORT = "TelemetryPort";

    /*
     * Keep track of which base station we are logged into so that we don't have
     * to continually get the values of cameras and relays etc one by one from
     * the base station.
     *
     * We implement this so that we can increase the efficiency of our code by
     * only asking these questions from a base station when we need to and not
     * when we want to continuously or repeatedly get the same answer.
     */
    private static final Map<Host, HostData> _hostDataMap = new Hashtable<Host, HostData>();

    private final HashMap<String, Object> _hostProperties = new HashMap<String, Object>();
    
    /*
     * Keep track of the configuration of the cameras that we are currently
     * connected to.
     */
    @NotNull
    private Option<Camera[]> _cameras = Option.none();

    /*
     * Keep track of the number of audio channels that the product we are
     * currently connected to has.
     */
    private boolean _gotAudioChannelData = false;

    private boolean _gotAudioRecordSampleRate = false;

    private int _numberOfAudioChannels = 0;

    private int _audioRecordSampleRate = 0;

    /*
     * Keep track of the relays that are available on the product we are
     * currently connected to.
     */
    private boolean _gotRelayData = false;

    private long _availableRelays = 0;

    /*
     * Keep track of the relays that are already closed on the product that we
     * are currently connected to.
     */
    private long _closedRelays = 0;

    /*
     * Keep track of if the product that we are currently connected to has a
     * real-time-clock or not.
     */
    private boolean _hasRealTimeClock = true;

    /*
     * Keep track of the current time (in Julian Date format) on the product
     * that we are currently connected to so that we can compare it to the local
     * time and use appropriate values (generally for logging).
     */
    private long _currentJulian = 0;

    /*
     * char array to hold the last entered password in the Alarmpro splash screen
     */
    private char[] _password = null;

    /*
     * String to hold the last entered username in the Alarmpro splash screen
     */
    private String _username = null;

    /* The audio features for this host */
    private Option<Integer> audioFeatures = Option.none();

    /* To manage audio channel to microphone mapping on host */
    private Map<Integer,Integer> audioAssociationMap;

    /**
     * Get the host data for the given host.
     *
     * If the host data for this host does not exist then it will be created.
     *
     * @param ipAddressAndPort the host
     * @return the host data for the given host
     */
    public static synchronized HostData getHostData(Host ipAddressAndPort) {
        // This throws a NullPointerException. Lookup and creation happen under the class lock, so
        // concurrent callers get the same instance.
        if (ipAddressAndPort == null) {
            throw null;
        }

        HostData retHostData = _hostDataMap.get(ipAddressAndPort);
        if (retHostData == null) {
            retHostData = new HostData();
            _hostDataMap.put(ipAddressAndPort, retHostData);
        }

        return retHostData;
    }

    /**
     * Delete the host data for the given host.
     *
     * @param ipAddressAndPort the host
     * @return true if the delete was successful otherwise false.
     */
    public static synchronized boolean deleteHostData(Host ipAddressAndPort) {
        // Returns false if the host had no entry.
        HostData deletedHostData = _hostDataMap.remove(ipAddressAndPort);
        return deletedHostData != null;
    }

    /**
     * Host currently connected to following an disconnection, reset host data.
     * @param ipAddressAndPort the disconnected host
     */
    public static synchronized void hostDisconnected(Host ipAddressAndPort) {
        // Does nothing for an unknown host and never creates an entry. Properties, credentials,
        // append strings and audio features survive the reset.
        HostData hd = _hostDataMap.get(ipAddressAndPort);
        if (hd != null) {
            hd.resetHostData();
        }
    }

    private HostData() {
    }

    private void resetHostData() {
        _cameras = Option.none();
        _gotAudioChannelData = false;
        _gotAudioRecordSampleRate = false;
        _numberOfAudioChannels = 0;
        _audioRecordSampleRate = 0;
        _gotRelayData = false;
        _availableRelays = 0;
        _closedRelays = 0;
        // With no information, the host is assumed to have a real-time clock.
        _hasRealTimeClock = true;
        _currentJulian = 0;
    }

    /* Cameras */
    public void setCameras(@Nullable Camera[] cameras) {
        // A null array is stored as none, so getCameras() later returns null.
        _cameras = Option.fromNull(cameras);
    }

    @Nullable
    public Camera[] getCameras() {
        // An Option holds at most one value, so this loop runs once at most.
        for (Camera[] cameras : _cameras) {
            return cameras;
        }

        return null;
    }

    /* Audio */
    public void setGotAudioChannelData(boolean gotAudioChannelData) {
        _gotAudioChannelData = gotAudioChannelData;
    }

    public boolean gotAudioChannelData() {
        return _gotAudioChannelData;
    }

    public void setGotAudioRecordSampleRate(boolean gotAudioRecordSampleRate) {
        _gotAudioRecordSampleRate = gotAudioRecordSampleRate;
    }

    public boolean gotAudioRecordSampleRate() {
        return _gotAudioRecordSampleRate;
    }

    public void setNumberOfAudioChannels(int numberOfAudioChannels) {
        _numberOfAudioChannels = numberOfAudioChannels;
    }

    public int getNumberOfAudioChannels() {
        return _numberOfAudioChannels;
    }

    public void setAudioRecordSampleRate(int audioRecordSampleRate) {
        _audioRecordSampleRate = audioRecordSampleRate;
    }

    public int getAudioRecordSampleRate() {
        return _audioRecordSampleRate;
    }

    /* Relays */
    public void setGotRelayData(boolean gotRelayData) {
        _gotRelayData = gotRelayData;
    }

    public boolean gotRelayData() {
        return _gotRelayData;
    }

    public void setAvailableRelays(long availableRelays) {
        _availableRelays = availableRelays;
    }

    public long getAvailableRelays() {
        return _availableRelays;
    }

    public void setClosedRelays(long closedRelays) {
        _closedRelays = closedRelays;
    }

    public long getClosedRelays() {
        return _closedRelays;
    }

    /* Real Time Clock */
    public void setHasRealTimeClock(boolean hasRealTimeClock) {
        _hasRealTimeClock = hasRealTimeClock;
    }

    public boolean isHasRealTimeClock() {
        return _hasRealTimeClock;
    }

    public void setCurrentJulian(long currentJulian) {
        _currentJulian = currentJulian;
    }

    public long getCurrentJulian() {
        return _currentJulian;
    }

    /**
     * An unknown host gets an entry created as a side effect of the lookup. A null host gives
     * null.
     */
    public static Object getHostProperty(
            Host hostName, String propertyName) {
        Object retObj = null;
        if (hostName != null) {
            HostData hostData = getHostData(hostName);
            if (hostData != null) {
                retObj = hostData._hostProperties.get(propertyName);
            }
        }

        return retObj;
    }

    public void setHostProperty(String propertyName, Object propertyValue) {
        _hostProperties.put(propertyName, propertyValue);
    }

    public Object getHostProperty(String propertyName) {
        return _hostProperties.get(propertyName);
    }

    /**
     * @return the _password
     */
    public char[] getPassword() {
        return _password;
    }

    /**
     * @param password the password to set; an empty one is stored as null
     */
    public void setPassword(char[] password) {
        // A null argument throws a NullPointerException.
        this._password = password.length == 0 ? null : password;
    }

    /**
     * @return the _username
     */
    public String getUsername() {
        return _username;
    }

    /**
     * @param username the username to set; an empty one is stored as null
     */
    public void setUsername(String username) {
        // A null argument throws a NullPointerException.
        this._username = username.isEmpty() ? null : username;
    }

    private String _appendAll;

    private String _appendHi;

    private String _appendMed;

    private String _appendLow;

    public String getUniversalAppendString() {
        return _appendAll;
    }

    public void setUniversalAppendString(String string) {
        this._appendAll = string;
    }

    public String getHighResAppendString() {
        return _appendHi;
    }

    public void setHighResAppendString(String string) {
        this._appendHi = string;
    }

    public String getMediumResAppendString() {
        return _appendMed;
    }

    public void setMediumResAppendString(String string) {
        this._appendMed = string;
    }

    public String getLowResAppendString() {
        return _appendLow;
    }

    public void setLowResAppendString(String string) {
        this._appendLow = string;
    }

    public Option<Integer> getAudioFeatures() {
        return audioFeatures;
    }

    public void setAudioFeatures(Option<Integer> audioFeatures) {
        this.audioFeatures = audioFeatures;
    }

    public Option<Map<Integer,Integer>> getAudioAssociationMap() {
        // If no map was set, this returns none.
        return audioAssociationMap == null ? Option.<Map<Integer,Integer>>none() : Option.some(audioAssociationMap);
    }

    public void setAudioAssociationMap(Map<Integer,Integer> map) {
        audioAssociationMap = map;
    }

    @Nullable
    public String getCameraAR(int camera) {
        // Camera numbers are 1-based, so camera 1 reads index 0. A number past the array throws.
        // Returns null when no cameras are stored.
        for (Camera[] cams: _cameras) {
            return cams[camera-1].getCameraAR();
        }
        return null;
    }

}
