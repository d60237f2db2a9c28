/*
 * Pairs a camera number with the BitMask of its activity regions and a flag for whether that
 * camera is searched. The constructor sets every field once, and the BitMask is kept as passed,
 * not copied.
 */
package uk.org.minerio.control;

/**
 * The activity (ACT) regions of one camera to search, for ActivityQueryParams.
 */
public class ACTMask {

    private final int cameraNo;
    private final BitMask actMask;
    private final boolean inSearch;

    public ACTMask(int cameraNo, BitMask actMask, boolean inSearch) {
        this.cameraNo = cameraNo;
        this.actMask = actMask;
        this.inSearch = inSearch;
    }

    public int getCameraNo() {
        return cameraNo;
    }

    public BitMask getACTMask() {
        return actMask;
    }

    public boolean isInSearch() {
        return inSearch;
    }
}
