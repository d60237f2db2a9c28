package uk.org.minerio.eventdb;

import java.io.File;
import java.io.IOException;

import uk.org.minerio.io.file.EventDatabaseFile;

/**
 * The event (alarm) database of a recorder's disk image, read from its alarm.dbf.
 */
public class EventDatabase extends EventDatabaseFile {

    /**
     * Reads the alarm.dbf at the path.
     *
     * @return the database, or null when the file holds no events
     * @throws IOException if the file cannot be read
     */
    public static EventDatabase open(String path) throws IOException {
        EventDatabase database = new EventDatabase();
        database.loadFrom(new File(path));
        return database.getFirst() == null ? null : database;
    }
}
