package uk.org.minerio.data;

/**
 * The data stream of a device, named by its URI and reached with the given credentials.
 */
public class MineRioDataStream extends DataStream {
    private final String uri;
    private final String username;
    private final String password;

    public MineRioDataStream(String uri, String username, String password) {
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
