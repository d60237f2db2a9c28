package uk.org.minerio.data;

/**
 * Opens streams of data (video, audio, text) from devices.
 */
public abstract class DataManager {
    /**
     * @param uri absolute URI of the device
     */
    public abstract DataStream createDataStream(String uri, String username, String password);
}
