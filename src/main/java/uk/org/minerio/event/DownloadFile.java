package uk.org.minerio.event;

/**
 * Progress of one file (or of the whole download, for the "All" row) in a DownloadUpdateManager.
 * A size of 0 means unknown.
 */
public class DownloadFile {

    private final String fullPathFilename;
    private long fileSize;
    private long bytesDownloaded;
    private int percent;
    private long startTime;
    private long endTime;

    public DownloadFile(String fullPathFilename, long fileSize) {
        this.fullPathFilename = fullPathFilename;
        this.fileSize = Math.max(fileSize, 0);
    }

    /** The remote path as given. */
    public String getFullPathFilename() {
        return fullPathFilename;
    }

    /** The name after the last '/' or '\'. */
    public String getFilename() {
        return fullPathFilename.substring(Math.max(fullPathFilename.lastIndexOf('/'), fullPathFilename.lastIndexOf('\\')) + 1);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        updatePercent();
    }

    public void incFileSize(long bytes) {
        setFileSize(fileSize + bytes);
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void incBytesDownloaded(long bytes) {
        bytesDownloaded += bytes;
        updatePercent();
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** Time spent so far (or in all, once ended) as h:mm:ss; empty before the start. */
    public String getDurationString() {
        if (startTime == 0)
            return "";
        return hms((endTime != 0 ? endTime : System.currentTimeMillis()) - startTime);
    }

    /** Time left at the rate so far as h:mm:ss; empty when it cannot be told. */
    public String getTimeEstimateString() {
        if (startTime == 0 || endTime != 0 || fileSize == 0 || bytesDownloaded == 0)
            return "";
        long elapsed = System.currentTimeMillis() - startTime;
        return hms(elapsed * (fileSize - bytesDownloaded) / bytesDownloaded);
    }

    private void updatePercent() {
        if (fileSize > 0)
            percent = (int) Math.min(100, bytesDownloaded * 100 / fileSize);
    }

    private static String hms(long millis) {
        long s = Math.max(millis, 0) / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
