package uk.org.minerio.replayserver;

import java.io.File;

/**
 * What a ReplayServerThread serves: the recordings (files or folders) and the port it listens
 * on. The server writes the port it really bound back here.
 */
public class ReplayServerParameters {

    private final File[] files;

    private int port;

    private boolean recurseFolders;

    private boolean simulation;

    public ReplayServerParameters(File file) {
        this(new File[]{file});
    }

    public ReplayServerParameters(File[] files) {
        this.files = files;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public File[] getFiles() {
        return files;
    }

    /**
     * The class the "no image" JPEG is loaded relative to.
     */
    public Class<?> getNoImageClass() {
        return ReplayServerThread.class;
    }

    /**
     * The resource name of the JPEG sent when a request finds no recorded image.
     */
    public String getNoImageImage() {
        return "camfail.jpg";
    }

    public void setRecurseFolders(boolean recurseFolders) {
        this.recurseFolders = recurseFolders;
    }

    public void setSimulation(boolean simulation) {
        this.simulation = simulation;
    }
}
