/*
 * Relays download callbacks from a DownloadUpdateManager to a JDownloadDialog. The start callback
 * makes the manager the table model and sets up the progress column and status bar. Later updates
 * refresh the percentage, message and table, and completion hands the manager's file list to the
 * dialog. Only downloadUpdate posts its work to the Swing event thread; the other callbacks touch
 * the dialog on whatever thread calls them. A first file whose size is 0 switches the status bar
 * to an indeterminate bar with no percentage text.
 */
package uk.org.minerio.observer;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import uk.org.minerio.event.DownloadFile;
import uk.org.minerio.event.DownloadUpdateListener;
import uk.org.minerio.event.DownloadUpdateManager;

final class DownloadEventListener implements DownloadUpdateListener {

    /**
     * The dialog whose table, progress renderer, status bar and downloadedFiles field every
     * callback writes to.
     */
    private final JDownloadDialog jDownloadDialog;

    DownloadEventListener(JDownloadDialog jDownloadDialog) {
        this.jDownloadDialog = jDownloadDialog;
    }

    @Override
    public synchronized void downloadStarted(DownloadUpdateManager dum) {

        // The manager itself becomes the table model, so each later repaint reads rows straight
        // from it rather than from a copy.
        jDownloadDialog.getRawDownloadTable().setModel(dum);
        // JTable by default rebuilds its columns on setModel, so the progress renderer has to be
        // attached after the model is set, not before.
        jDownloadDialog.getRawDownloadTable().getColumn(DownloadUpdateManager.PROGRESS_COLUMN).setCellRenderer((TableCellRenderer) jDownloadDialog.getProgressRenderer().get());

        jDownloadDialog.initColumnSizes(jDownloadDialog.getRawDownloadTable(), dum);
        jDownloadDialog.getRawDownloadTable().repaint();

        // Starts a 0 to 100 determinate bar. The block below replaces it when the first file
        // reports size 0, and downloadUpdate then leaves the bar alone while both the total
        // percent and that size stay 0.
        jDownloadDialog.statusBar.setShowProgress(0, 100);
        if (dum.files != null && !dum.files.isEmpty() && dum.files.get(0).getFileSize() == 0){
            jDownloadDialog.statusBar.setShowIndeterminateProgress();
            jDownloadDialog.statusBar.setProgressStringPainted(false);
        }
    }

    /**
     * Posts the progress, message and table updates to the EDT, as this may be called from download threads.
     */
    @Override
    public void downloadUpdate(final DownloadUpdateManager dum) {
        // The runnable reads dum when it runs, not when it is posted, so it shows the manager's
        // state at that later moment.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Update the progress bar.
                if (dum.getTotalPercent() > 0) {
                    jDownloadDialog.statusBar.updateProgressValue(dum.getTotalPercent());
                }
                else if (dum.files != null && !dum.files.isEmpty() && dum.files.get(0).getFileSize() != 0){
                    // A 0 is written only for a first file with a known size, so an indeterminate
                    // bar set up in downloadStarted is not touched before any percent arrives.
                    jDownloadDialog.statusBar.updateProgressValue(0);
                }

                // Update the message
                DownloadFile currentFile = dum.getCurrentFile();
                // With no current file the previous message is kept.
                if (currentFile != null) {
                    jDownloadDialog.statusBar.setMainMessage(JDownloadDialog.DOWNLOADING + ' ' + JDownloadDialog.DOWNLOADING_TO + ' ' + currentFile.getFilename());
                }
                // Update the download table.
                jDownloadDialog.getRawDownloadTable().repaint();
            }
        };
        
        // invokeLater returns at once, so download threads are not held up; several updates may
        // queue, and each repaints the table.
        SwingUtilities.invokeLater(r);
    }

    @Override
    public void downloadCompleted(DownloadUpdateManager dum) {
        // The dialog receives the manager's own list reference, so later changes to that list are
        // seen through the dialog field.
        jDownloadDialog.downloadedFiles = dum.files;
        jDownloadDialog.getRawDownloadTable().repaint();
    }

    @Override
    public void fileDownloadStarting(DownloadUpdateManager dum) {
        DownloadFile currentFile = dum.getCurrentFile();
        // Like fileDownloadEnding, this falls back to the bare wait message when no file is
        // current, and it runs on the caller's thread.
        if (currentFile != null) {
            jDownloadDialog.statusBar.setMainMessage(JDownloadDialog.PLEASE_WAIT + ' ' + JDownloadDialog.OPENING + ' ' + currentFile.getFilename());
        } else {
            jDownloadDialog.statusBar.setMainMessage(JDownloadDialog.PLEASE_WAIT);
        }
    }

    @Override
    public void fileDownloadEnding(DownloadUpdateManager dum) {
        DownloadFile currentFile = dum.getCurrentFile();
        if (currentFile != null) {
            jDownloadDialog.statusBar.setMainMessage(JDownloadDialog.PLEASE_WAIT + ' ' + JDownloadDialog.CLOSING + ' ' + currentFile.getFilename());
        } else {
            jDownloadDialog.statusBar.setMainMessage(JDownloadDialog.PLEASE_WAIT);
        }
    }
}
