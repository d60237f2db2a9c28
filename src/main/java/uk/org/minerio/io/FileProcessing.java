package uk.org.minerio.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import fj.data.Option;

import uk.org.minerio.util.MineRioLog;

/**
 * Whole-file helpers.
 */
public final class FileProcessing {

    private FileProcessing() {
    }

    /**
     * The file's bytes, or none (logged) when it cannot be read.
     */
    public static Option<byte[]> readToByteArray(File file) {
        try {
            return Option.some(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            MineRioLog.logError(FileProcessing.class, "Unable to read " + file, e);
            return Option.none();
        }
    }

    /**
     * Copies a directory tree (or a single file) to the destination, replacing files there.
     */
    public static void copyDirectory(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            if (!destination.isDirectory() && !destination.mkdirs())
                throw new IOException("Cannot create " + destination);
            String[] children = source.list();
            if (children == null)
                throw new IOException("Cannot list " + source);
            for (String child : children)
                copyDirectory(new File(source, child), new File(destination, child));
        } else {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
