/*
 * Shows GPS position and speed from comment events as a text strip under each matching viewer
 * panel. apply builds a strip and registers its listener with the viewer. Each event with
 * non-empty latitude, longitude and speed is handed to the EDT, where every panel's connections
 * are checked for a host and camera match. A matched panel's subtext is set and, the first time,
 * attached below its video card. The incoming speed is treated as knots: 1.852 and 1.15077945 are
 * the km/h and mph per knot.
 */
package uk.org.minerio.observer;

import java.awt.BorderLayout;
import java.text.NumberFormat;

import javax.swing.SwingUtilities;

import uk.org.minerio.awt.ViewerConnection;
import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.swing.JViewer;
import uk.org.minerio.swing.JViewerPanel;
import uk.org.minerio.util.SpeedUnits;

public class GPSStrip {
    public final JViewer viewer;
    private final ObserverProperties.Property<String> speedUnits;
    /**
     * Uses the default locale and is capped at two fraction digits by the constructor; it is only
     * used inside the EDT runnable.
     */
    private final NumberFormat twoDecimalPlaces = NumberFormat.getNumberInstance();

    public GPSStrip(JViewer viewer, ObserverProperties.Property<String> speedUnits){
        this.viewer = viewer;
        this.speedUnits = speedUnits;
        twoDecimalPlaces.setMaximumFractionDigits(2);
    }

    /**
     * Public so that apply, or any caller, can register it with a viewer.
     */
    public final CommentListener listener = new CommentListener(){

        @Override
        public void processCommentEvent(final CommentEvent comment) {

            // Unwrap the comment
            final String latitude =  comment.getLattitude();
            final String longitude= comment.getLongitude();
            final String speed = comment.getSpeed();

            // Check it isn't empty
            if (latitude != null && !latitude.isEmpty() && longitude != null &&
                        !longitude.isEmpty() && speed != null && !speed.isEmpty()) {
                // Events missing any of the three fields are dropped before anything is posted to
                // the EDT.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {

                        // For each panel..
                        for (int panelIndex = 0; panelIndex < viewer
                            .getNumberOfViewerPanels(); panelIndex++) {
                        // Viewer positions are 1-based, so loop index 0 is position 1.
                        JViewerPanel panel = viewer.getViewerPanelAtPosition(panelIndex + 1);

                        // Get all of the connections - we use this to find comments that match
                        for( ViewerConnection connection : viewer.getConnectionAtPosition(panelIndex+1)  ){
                            // The camera is compared as a decimal string, so an event number of
                            // "3" matches camera 3, but "03" does not.
                            if( comment.getHost().equals(connection.getHost())
                                       && String.valueOf(connection.getCamera()).equals(comment.getNumber())){

                                // Construct the speed string based upon the units we are using
                                String speedToPresent = null;
                                // The unit setting is read for each match, so a change takes
                                // effect with the next event.
                                if(speedUnits.get().equals(SpeedUnits.KILOMETRE_SPEED_STRING)){
                                    try {
                                        // For example, "10" knots becomes 18.52 km/h.
                                        speedToPresent = twoDecimalPlaces.format(Double.parseDouble(speed)*1.852) + ' ' + SpeedUnits.KILOMETRE_SPEED_STRING;
                                    } catch (NumberFormatException e) {
                                        // Event wasn't decimal so use the raw speed
                                        e.printStackTrace();
                                        // In every branch, a speed that does not parse is shown
                                        // unchanged with the knots label.
                                        speedToPresent = speed + ' ' + SpeedUnits.KNOTS_SPEED_STRING;
                                    }
                                }
                                else if( speedUnits.get().equals(SpeedUnits.MILES_SPEED_STRING) ){
                                    try {
                                        // For example, "10" knots gives 11.5077945, shown as 11.51
                                        // mph.
                                        speedToPresent = twoDecimalPlaces.format(Double.parseDouble(speed)*1.15077945) + ' ' + SpeedUnits.MILES_SPEED_STRING;
                                    } catch (NumberFormatException e) {
                                        // Event wasn't decimal so use the raw speed
                                        e.printStackTrace();
                                        speedToPresent = speed + ' ' + SpeedUnits.KNOTS_SPEED_STRING;
                                    }
                                }
                                else {
                                    try {
                                        // Any other unit setting falls back to knots, only
                                        // reformatted to at most two decimals.
                                        speedToPresent = twoDecimalPlaces.format(Double.parseDouble(speed)) + ' ' + SpeedUnits.KNOTS_SPEED_STRING;
                                    } catch (NumberFormatException e) {
                                        // Event wasn't decimal so use the raw speed
                                        e.printStackTrace();
                                        speedToPresent = speed + ' ' + SpeedUnits.KNOTS_SPEED_STRING;
                                    }
                                }
                                // Set the text
                                panel.subtext.setText("Lat: " + latitude + " Long: " + longitude + " Speed: " + speedToPresent );

                                // Add the subtext into the panel
                                if(panel.subtext.getParent() == null){
                                    panel.getVideoCard().add(panel.subtext, BorderLayout.SOUTH);
                                    panel.revalidate();
                                }
                                }
                        }
                        }
                    }
                });
            }
        }

    };
    /**
     * Builds a strip for the viewer and registers its listener; all later work happens in that
     * listener.
     */
    public static void apply(JViewer viewer, ObserverProperties.Property<String> speedUnits){
        GPSStrip strip = new GPSStrip(viewer, speedUnits);
        viewer.addCommentListener(strip.listener);
    }

}
