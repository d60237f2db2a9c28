/*
 * Loads a native library that is shipped on the classpath under META-INF/lib. load copies the
 * resource into a newly created file in the JVM temp directory, named from the library name plus
 * the version, and passes that path to System.load. If extraction or loading does not complete,
 * the file it made is deleted; otherwise the file is removed when the JVM exits.
 */
package uk.org.minerio.common.util.jni;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileLock;
import java.util.Locale;

/**
 * Utility methods for loading OS-specific native methods stored on the classpath.
 * 
 */
public final class NativeLibrary {
    private NativeLibrary() { } // noninstantiable


    /**
     * The library name is the class's simple name in lower case, using the English locale so the
     * result does not depend on the system locale; for example, a class FooJni gives "foojni".
     */
    public static void load(Class jniClass, String version) throws SecurityException, UnsatisfiedLinkError {
    	load(jniClass, jniClass.getSimpleName().toLowerCase(Locale.ENGLISH), version);
    }

    public static void load(Class anchorClass, String libraryName, String version) throws SecurityException, UnsatisfiedLinkError {
        // This check runs before any stream or file is touched, so a bad version fails without
        // side effects.
        if (!version.contains(".")) {
            throw new IllegalArgumentException(
                "Deleting spurious files made by older versions requires a dot in the version name here - " +
                version +
                " is not acceptable");
        }

        File destination = null;
        boolean loadedLibrary = false;

        try {
        	InputStream source = getSourceInputStream(anchorClass, libraryName);
        	try {

	        // The file name is the platform mapping of name plus version; for example, "foo" with
	        // "1.2" becomes libfoo1.2.so on Linux.
	        destination = createLibraryFileIn(new File(System.getProperty("java.io.tmpdir")), libraryName + version);

	        // createLibraryFileIn only returns a file it has just created empty, so this test
	        // holds and the copy runs.
	        if (destination.length() == 0) {
	        	extractFile(source, destination);
	        }
        	} finally {
        		// The resource stream is closed before System.load, whether or not extraction
        		// succeeded.
        		source.close();
        	}
	        System.load(destination.getAbsolutePath());
	        loadedLibrary = true;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw new UnsatisfiedLinkError("Unable to extract " +
                libraryName +
                "library to " +
                (destination != null ? destination.getAbsolutePath() : System.getProperty("java.io.tmpdir")));
        }
        finally {
	        // loadedLibrary is still false if System.load threw, so a file that fails to link is
	        // removed as well.
	        if (!loadedLibrary && destination != null && destination.exists()) {
	        	destination.delete();
	        }
        }
    }

    private static InputStream getSourceInputStream(Class anchorClass, String libraryName) {
        String systemLibraryName = System.mapLibraryName(libraryName);

        String systemLibraryPathInJar = "META-INF/lib/" + systemLibraryName;

		ClassLoader classLoader = anchorClass.getClassLoader();

		// A class loaded by the bootstrap loader reports a null class loader.
		if (classLoader == null) {
			throw new UnsatisfiedLinkError("Supplied anchor class has no classloader: " + anchorClass.getName());
		}

		InputStream source = classLoader.getResourceAsStream(systemLibraryPathInJar);

        if (source == null) {
            throw new UnsatisfiedLinkError("Cannot find library on classpath: " + libraryName);
        }
        return source;
    }

    private static File createLibraryFileIn(File folder, String libraryName) throws IOException {
        String filename = System.mapLibraryName(libraryName);
        File file = new File(folder, filename);

        // Always create a new file; an existing file is never reused
        int count = 1;
        // When the name is taken, a counter suffix is tried next, giving foo1.2, then foo1.2-1,
        // then foo1.2-2, each mapped again.
        while (!file.createNewFile()) {
            filename = System.mapLibraryName(String.format("%s-%d", libraryName, count));
            file = new File(folder, filename);
            count++;
        }

        return file;
    }

    private static void extractFile(InputStream from, File to) throws IOException {
        BufferedInputStream input = new BufferedInputStream(from);
        try {
            FileOutputStream outputStream = new FileOutputStream(to);
            try {
                // The copy runs while an exclusive file lock is held, and the lock is released
                // before the stream closes.
                FileLock fl = outputStream.getChannel().lock();
                BufferedOutputStream output = new BufferedOutputStream(outputStream);
                try {
                    for (int b = input.read(); b != -1; b = input.read()) {
                        output.write(b);
                    }
                    output.flush();
                } finally {
                    fl.release();
                }
                output.close();
            } finally {
                outputStream.close();
            }
        } finally {
            input.close();
        }
        // The file is marked for deletion at exit only after the copy has succeeded.
        to.deleteOnExit();
    }
}
