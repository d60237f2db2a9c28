/*
 * Handles clicks on the download dialog's single start/stop button. The button's label decides
 * whether the click starts or aborts a download. On start, it either reports completion at once,
 * when the "everything" option exists and is ticked, or reads the time picker range in seconds and
 * calls the dialog's PAR or raw download methods. For PAR downloads with audio, a background
 * worker first asks the viewer's host for its ffwd_audio variable. A URL suffix is then built from
 * that answer, the audio choice and the camera bit mask. Stop requests run the dialog's abort in a
 * worker's background step.
 */
package uk.org.minerio.observer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import uk.org.minerio.control.Connection;
import uk.org.minerio.control.ConnectionFactories;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.swing.HttpTask;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.Worker;

final class StartButtonActionListener implements ActionListener {
    /**
     * Dialog whose widgets, fields and download methods this listener reads and drives; the
     * listener keeps no other state of its own.
     */
    private final JDownloadDialog jDownloadDialog;

    /**
     * Constructs the start button action listener.
     *
     * @param jDownloadDialog the download dialog
     */
    StartButtonActionListener(JDownloadDialog jDownloadDialog) {
        this.jDownloadDialog = jDownloadDialog;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The button label doubles as the download state: START_DOWNLOAD means nothing is running,
        // and any other label makes this click a stop request.
        if (jDownloadDialog.downloadButton.getText().equals(JDownloadDialog.START_DOWNLOAD)) {
            // start download
            jDownloadDialog.statusBar.setShowProgress(false);
            // everything is an Option, and some() is only reached after isSome() confirms it, so a
            // dialog without that checkbox falls through to the time-range path.
            if (jDownloadDialog.everything.isSome() && jDownloadDialog.everything.some().isSelected()) {
                jDownloadDialog.onDownloadComplete(true);
            } else {
                jDownloadDialog.statusBar.setMainMessage("Download initializing...");
                // A start or end of zero or less means no range was picked; then no download
                // begins and the status bar is left showing the initializing message.
                if (jDownloadDialog.timePicker.getStartDateInMillis()
                    > 0
                    && jDownloadDialog.timePicker.getEndDateInMillis() > 0) {
                    // Milliseconds are divided into whole seconds, truncating the remainder; for
                    // example 1700000000999 ms becomes 1700000000.
                    final long start = jDownloadDialog.timePicker.getStartDateInMillis() / 1000;
                    final long end = jDownloadDialog.timePicker.getEndDateInMillis() / 1000;
                    jDownloadDialog.pauseViewer.setEnabled(false);
                    if (jDownloadDialog.filtered.getModel().isSelected()) {
                        // download PAR format data
                        final File directory =
                            new File(jDownloadDialog.fileField.getText()).getParentFile();
                        // getParentFile returns null for a bare file name with no directory part,
                        // so no folder is created in that case.
                        if (directory != null) {
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                        }
                        // The same mask filters the download and, hex-encoded, becomes the audmask
                        // parameter in the audio suffix below.
                        final long bitMask = jDownloadDialog.getCamerasAndAudio().setFilter().toLong();
                        jDownloadDialog.currentFile = new File(jDownloadDialog.fileField.getText());
                        // With no audio wanted, no host query is made and the download starts
                        // straight away without a suffix.
                        if (jDownloadDialog.noAudio.isSelected()) {
                            jDownloadDialog.downloadPARDataBetween(start, end, bitMask, jDownloadDialog.fileField.getText());
                        } else {
                            final JViewer vc = jDownloadDialog.getControlSet().getViewerControl();
                            try {
                                // A one-element array lets the anonymous task set the flag from
                                // inside its callback; it stays false if the request fails, the
                                // reply is empty, or no value is "0".
                                final boolean[] fastAudio = new boolean[] {false};
                                final HttpTask getFfwdAudio = new HttpTask(ConnectionFactories.fromURL(
                                    new URL(vc.getProtocol().prependTo(vc.getHost().map(Hosts.toString).orSome((String)null))
                                        + "/variable.cgi?variable=ffwd_audio")),
                                    vc.getConnectionTimeout()) {
                                    @Override
                                    public void onSuccessfulConnection(final Connection conn){
                                        try {
                                            final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                            try {
                                                String line = br.readLine();
                                                // The first reply line is split on commas, so
                                                // "1,0,1" gives ["1","0","1"], which contains "0"
                                                // and sets fastAudio; a null line becomes an empty
                                                // list.
                                                final List<String> values = Arrays.asList(line == null ? new String[0] : line.split(","));
                                                if (values.contains("0")){
                                                    fastAudio[0] = true;
                                                }
                                            } finally {
                                                try {
                                                    br.close();
                                                } catch (final IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (final IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                };
                                // The HTTP task runs in the worker's background step through
                                // httpManager, and afterDone reads fastAudio only after that step
                                // has finished.
                                new Worker() {
                                    @Override
                                    protected void doInBackground() throws Exception {
                                        try {
                                            jDownloadDialog.httpManager.isSuccessful(Arrays.asList(getFfwdAudio));
                                        } catch (final InterruptedException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void afterDone() {
                                        // A ticked associatedAudio box selects audio channel 1;
                                        // otherwise channel 2 is requested.
                                        final int audioChannel = jDownloadDialog.associatedAudio.isSelected() ? 1 : 2;
                                        final boolean isAssociatedAudio = vc.isAssociatedAudio();
                                        // Example: fast audio, associated audio, channel 1 and
                                        // bitMask 255 give
                                        // "&ffmult=0&audmode=inline&audio=1&audmask=ff"; without
                                        // associated audio the audmask part is left off.
                                        if (fastAudio[0]) {
                                            final String suffix = isAssociatedAudio ?"&ffmult=0&audmode=inline" +
                                                "&audio=" +audioChannel + "&audmask=" +
                                                Long.toHexString(bitMask) : "&ffmult=0&audmode=inline" +
                                                "&audio=" +audioChannel;
                                            jDownloadDialog.downloadPARDataBetween(start, end, bitMask, jDownloadDialog.fileField.getText(), suffix);
                                        } else {
                                            // Without fast audio, the suffix asks for control=PLAY
                                            // instead of ffmult=0, with the same audio and audmask
                                            // rules.
                                            final String suffix = isAssociatedAudio ?"&control=PLAY&audmode=inline" +
                                                "&audio=" +audioChannel + "&audmask=" +
                                                Long.toHexString(bitMask) : "&control=PLAY&audmode=inline" +
                                                "&audio=" +audioChannel;
                                            jDownloadDialog.downloadPARDataBetween(start, end, bitMask, jDownloadDialog.fileField.getText(), suffix);
                                        }

                                    }
                                }.execute();
                            } catch (final MalformedURLException ex) {
                                // If the host URL cannot be formed, the download still goes ahead,
                                // with no audio suffix, just as in the no-audio case.
                                ex.printStackTrace();
                                jDownloadDialog.downloadPARDataBetween(start, end, bitMask, jDownloadDialog.fileField.getText());
                            }
                        }
                    } else {
                        // download raw data
                        final File directory = new File(jDownloadDialog.fileField.getText());
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }
                        jDownloadDialog.downloadRawDataBetween(start, end, jDownloadDialog.fileField.getText());
                    }
                }
            }
        } else {
        // stop download
            new Worker() {
                @Override
                public void doInBackground() {
                    jDownloadDialog.abortDownload();
                }
            }.execute();
        }
    }
}
