package uk.org.minerio.swing;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with the given extension (e.g. "ops" for sequence files).
 */
final class PresetFileFilter extends FileFilter
{
    private final String extension;

    PresetFileFilter(final String extension)
    {
        this.extension = extension.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public boolean accept(final File f)
    {
        return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith('.' + extension);
    }

    @Override
    public String getDescription()
    {
        return "*." + extension;
    }
}
