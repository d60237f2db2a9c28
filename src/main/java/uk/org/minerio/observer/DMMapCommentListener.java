package uk.org.minerio.observer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import uk.org.minerio.event.CommentEvent;
import uk.org.minerio.event.CommentListener;
import uk.org.minerio.geocoding.GPSCoordinate;
import uk.org.minerio.swing.IO;
import uk.org.minerio.util.MineRioLog;
import uk.org.minerio.util.SpeedUnits;

/**
 * Writes a Google Earth link file for each camera whose comments carry a GPS position: in the
 * chosen folder, "&lt;host&gt;_&lt;camera&gt;.kml" holds a placemark at the camera's latest
 * position, named after the camera, with its speed in the chosen units. Google Earth shows it and
 * follows it when it reloads the file.
 */
public class DMMapCommentListener implements CommentListener {

    private static final Namespace KML = Namespace.getNamespace("http://www.opengis.net/kml/2.2");

    private File linkLocation;
    private String speedUnits = SpeedUnits.KNOTS_SPEED_STRING;
    /** The last position written, by file. */
    private final Map<File, String> written = new HashMap<File, String>();

    public void setGELinkLocation(File directory) {
        linkLocation = directory;
    }

    public void setGESpeedUnitsId(String speedUnits) {
        this.speedUnits = speedUnits;
    }

    @Override
    public synchronized void processCommentEvent(CommentEvent comment) {
        if (linkLocation == null || comment.getLattitude().isEmpty() || comment.getLongitude().isEmpty())
            return;
        final GPSCoordinate position;
        try {
            position = GPSCoordinate.fromDegreesMinutesSeconds(comment.getLattitude(), comment.getLongitude());
        } catch (IllegalArgumentException e) {
            MineRioLog.logError(DMMapCommentListener.class, "Unreadable GPS position", e);
            return;
        }
        final File file = new File(linkLocation, IO.sanitise(comment.getHost() + "_" + comment.getNumber()) + ".kml");
        final String coordinates = position.getLng() + "," + position.getLat() + ",0";
        final String speed = speed(comment.getSpeed());
        if ((coordinates + speed).equals(written.get(file)))
            return;
        final Element placemark = new Element("Placemark", KML)
                .addContent(new Element("name", KML).setText(comment.getName() == null ? comment.getHost() + " " + comment.getNumber() : comment.getName()))
                .addContent(new Element("description", KML).setText(speed))
                .addContent(new Element("Point", KML).addContent(new Element("coordinates", KML).setText(coordinates)));
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                new XMLOutputter(Format.getPrettyFormat()).output(new Document(new Element("kml", KML).addContent(placemark)), out);
            } finally {
                out.close();
            }
            written.put(file, coordinates + speed);
        } catch (IOException e) {
            MineRioLog.logError(DMMapCommentListener.class, "Cannot write " + file, e);
        }
    }

    /** The speed (given in knots) in the chosen units; as given if it isn't a number. */
    private String speed(String knots) {
        if (knots.isEmpty())
            return "";
        try {
            final double value = Double.parseDouble(knots);
            if (SpeedUnits.KILOMETRE_SPEED_STRING.equals(speedUnits))
                return String.format("%.2f %s", value * 1.852, speedUnits);
            if (SpeedUnits.MILES_SPEED_STRING.equals(speedUnits))
                return String.format("%.2f %s", value * 1.15077945, speedUnits);
            return String.format("%.2f %s", value, SpeedUnits.KNOTS_SPEED_STRING);
        } catch (NumberFormatException e) {
            return knots + ' ' + SpeedUnits.KNOTS_SPEED_STRING;
        }
    }
}
