/*
 * Accepts every folder, so the chooser can still walk into them, and any file whose name ends in
 * .par in any letter case. The description is read once, when the class loads.
 */
package uk.org.minerio.observer;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and PAR video files in a file chooser.
 */
final class PARFileFilter extends FileFilter {

    private static final ResourceBundle resources = ResourceBundle.getBundle(PARFileFilter.class.getName());

    private static final String DESCRIPTION = resources.getString("Description");

    @Override
    public boolean accept(final File f) {
        // Lower-casing with a fixed English locale keeps the match independent of the user's
        // default locale.
        return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(".par");
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }
}
