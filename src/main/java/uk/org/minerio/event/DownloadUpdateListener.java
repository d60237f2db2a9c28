/*
 * Each callback receives the DownloadUpdateManager itself rather than an event object, so a
 * listener reads progress from the manager when called.
 */
package uk.org.minerio.event;

import java.util.EventListener;

/**
 * Follows a download through its DownloadUpdateManager.
 */
public interface DownloadUpdateListener extends EventListener {

    void downloadStarted(DownloadUpdateManager dum);

    void downloadUpdate(DownloadUpdateManager dum);

    void downloadCompleted(DownloadUpdateManager dum);

    void fileDownloadStarting(DownloadUpdateManager dum);

    void fileDownloadEnding(DownloadUpdateManager dum);
}
