package uk.org.minerio.swing;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File and URL helpers for the site tree and downloads.
 */
public final class IO {

    private IO() {
    }

    /** The name with every character not allowed in a file name replaced by '_'. */
    public static String sanitise(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static void moveFile(File from, File to) throws IOException {
        Files.move(from.toPath(), to.toPath());
    }

    /** Deletes the file, or the directory and everything in it. */
    public static void deleteFile(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteFile(child);
        Files.deleteIfExists(file.toPath());
    }

    /** The whole body at the URL as UTF-8 text. */
    public static String slurp(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
