/*
 * Builds, for a Windows export medium, maps from local files to the paths those files should take
 * on the medium. Each map key is a source file, often a newly written temp file, and each value is
 * its destination path. createObserver merges three sources into one map: the JRE folder from
 * locateJRE, the launch scripts and autorun.inf from createAutorun, and the jars and icon from
 * copyObserverFiles. copyVideoFiles maps the chosen videos and any matching .IDX index files in
 * the same way. Because the maps are merged with putAll, a source file that appears twice keeps
 * its last destination. The static copyDirectory and copyFile do the actual recursive copy and
 * report progress to a UserNotification.
 */
package uk.org.minerio.export.media;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.org.minerio.swing.UserNotification;
import uk.org.minerio.util.ResourceHelper;

public class WindowsMediaExportHandler extends MediaExportHandler
{
    
    public WindowsMediaExportHandler()
    {
    }

    @Override
    public Map<File,String> createAutorun()
    {
        // Each artifact is written in its own try block, so if one fails the others are still
        // added to the map.
        final Map<File,String> results = new HashMap<File, String>();
        FileOutputStream fout;

        try
        {
            // The temp file gets a unique generated name; the map value gives it back its real
            // name, run.bat, at the medium root.
            final File runBat = File.createTempFile("run", ".bat");
            runBat.deleteOnExit();
            fout = new FileOutputStream(runBat);
            
            // The cd runs relative to the directory the script is started in; since the map places
            // run.bat at the root, the path resolves to the observer folder there.
            String runBatStr = 
                "@echo off\n" +
                "echo Loading, please wait. This may take several minutes...\n" +
                "cd observer\n" +
                "observer.bat" ;
            new PrintStream(fout).print(runBatStr);
            fout.close();
            
            results.put(runBat, "/run.bat");
        }
        catch (IOException e)
        {
            System.err.println("Exception writing run.bat");
            e.printStackTrace();
            getLog().error("Exception writing run.bat", e);
        }

        // Copy observer.bat
        try
        {
            // The bundled observer.bat is read as UTF-8 and rewritten line by line; println ends
            // each line with the platform line separator.
            final InputStream is = ResourceHelper.getInputStream("uk/org/minerio/export/media/observer.bat");
            final BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
            
            final File observerBat = File.createTempFile("observer", ".bat");
            final PrintWriter fw = new PrintWriter(new FileWriter(observerBat));
            String s;
            while ((s = br.readLine()) != null)
            {
                fw.println(s);
            }
            br.close();
            fw.close();

            results.put(observerBat, "/observer/observer.bat");
        }
        catch (IOException e)
        {
            System.err.println("Exception writing observer.bat");
            e.printStackTrace();
            getLog().error("Exception writing observer.bat", e);
        }
        
        // Write autorun.inf
        try
        {
            final File autoRun = File.createTempFile("autorun", ".inf");
            
            fout = new FileOutputStream(autoRun);
            // Uses CRLF line ends; open starts run.bat, and icon points at the favicon that
            // copyObserverFiles maps to observer/favicon.ico.
            final String fileContents = 
                "[autorun]\r\n" +
                "open=run.bat\r\n" +
                "icon=observer\\favicon.ico";
            new PrintStream(fout).print(fileContents);
            fout.close();
            
            results.put(autoRun, "autorun.inf");
        }
        catch (IOException e)
        {
            System.err.println("Exception writing autorun.inf");
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Try to locate the current JRE
     * @return the JRE file (really the location of the JRE)
     */
    @Override
    public File locateJRE()
    {
        // The parent class's lookup is tried first; the registry is queried only when that returns
        // null.
        File jreFolder = super.locateJRE();
        if ( jreFolder == null )
        {
            // JRE not found, using registry...
            try
            {
                // Query the Windows Registry
                String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment";

                // The loop below takes the third whitespace-separated field of the trimmed CurrentVersion
                // line as the version.
                Process proc = Runtime.getRuntime().exec("REG QUERY \"HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment\"");
                InputStream is = proc.getInputStream();
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);

                String line;
                String currentVersion = null;
                // The loop stops at the first line that starts with CurrentVersion; for a line
                // "CurrentVersion    REG_SZ    1.8", the split gives ["CurrentVersion", "REG_SZ",
                // "1.8"].
                while ( (line = br.readLine()) != null && currentVersion==null )
                {
                    line = line.trim();
                    if ( line.startsWith("CurrentVersion") )
                    {
                        String tokens[] = line.split("\\s+", 3);
                        currentVersion = tokens[2];
                    }
                }
                br.close();
                // The child process's streams are closed and the process is destroyed before the
                // second query starts.
                proc.getOutputStream().close();
                proc.getErrorStream().close();
                proc.destroy();

                // JavaHome Registry Key
                String javaHome = null;
                // The version read above names the subkey that holds JavaHome; without a version,
                // no second query is made and the result stays null.
                if ( currentVersion != null )
                {
                    proc = Runtime.getRuntime().exec("REG QUERY \"HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment\\" + currentVersion + "\"");
                    is = proc.getInputStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    while ( (line = br.readLine()) != null && javaHome==null )
                    {
                        line = line.trim();
                        if ( line.startsWith("JavaHome") )
                        {
                            // The limit of 3 keeps spaces inside the value, so "JavaHome    REG_SZ
                            // C:\Program Files\Java\jre" yields "C:\Program Files\Java\jre" as one
                            // token.
                            String tokens[] = line.split("\\s+", 3);
                            javaHome = tokens[2];
                        }
                    }
                    br.close();
                    proc.getOutputStream().close();
                    proc.getErrorStream().close();
                    proc.destroy();
                }

                // Set the return value
                if ( javaHome != null )
                    jreFolder = new File(javaHome);
            }
            catch (IOException e)
            {
                // If REG cannot be run, an IOException is printed and jreFolder stays null.
                System.err.println("Problem querying Windows registry...");
                e.printStackTrace();
            }
        }

        return jreFolder;
    }

    /**
     * The JRE folder is mapped to /jre only when locateJRE finds one; the remaining entries are
     * added whether or not a JRE was found.
     */
    public Map<File, String> createObserver()
    {
        final Map<File, String> results = new HashMap<File, String>();

        // JRE
        final File jreSource = locateJRE();
        if ( jreSource != null )
        {
            results.put(jreSource, "/jre");
        }

        // Autorun
        results.putAll(createAutorun());
        
        // Copy observer files        
        results.putAll(copyObserverFiles());
        return results;
    }
    
    private Map<File, String> copyObserverFiles()
    {
        final Map<File, String> results = new HashMap<File, String>();
        // Each jar is placed under /observer/lib by its bare file name, so two jars with the same
        // name would target one destination.
        final List<File> jars = locateJars();
        for ( int i=0; i<jars.size(); i++ )
        {
            final File f = jars.get(i);
            results.put(f, "/observer/lib/"+f.getName());            
        }
        
        // favicon.ico
        try
        {
            InputStream is = ResourceHelper.getInputStream("uk/org/minerio/export/media/favicon.ico");
            File faviconIco = File.createTempFile("favicon", ".ico");
            OutputStream faviconIcoStream = new FileOutputStream(faviconIco);
            // Copies the bundled icon in 1 KB blocks until read stops returning a positive count.
            byte[] buf = new byte[1024];
            int len;
            while ( (len=is.read(buf)) > 0 )
            {
                faviconIcoStream.write(buf, 0, len);
            }
            is.close();
            faviconIcoStream.close();
            results.put(faviconIco, "/observer/favicon.ico");
        }
        catch (IOException e)
        {
            System.err.println("Error Copying favicon.ico");
            e.printStackTrace();
            getLog().error("Error Copying favicon.ico", e);
        }
        return results;
    }

    
    /**
     * Walks the tree recursively and treats a non-directory source as a single file to copy. Each
     * child gets an even share of the progress range. For example, with 4 children, child 1 is
     * reported at 25% and its subtree reports within 25 to 50.
     */
    public static void copyDirectory(File srcDir, File dstDir, UserNotification user) throws IOException
    {
        if (srcDir.isDirectory())
        {
            if (!dstDir.exists())
            {
                // mkdir creates only the last path level, so dstDir's parent must already exist;
                // the recursion creates each level before copying that level's children.
                dstDir.mkdir();
            }

            String [] children = srcDir.list();
            for (int i=0; i<children.length; i++)
            {
                String childName = children[i];
                user.progress( (i*100)/children.length, childName);
                
                copyDirectory(new File(srcDir, childName),
                              new File(dstDir, childName),
                              user.subProgress( ((i+0)*100)/children.length, ((i+1)*100)/children.length ) );
            }
        }
        else
        {
            copyFile(srcDir, dstDir);
        }
    }

    /**
     * Opening the FileOutputStream truncates any existing destination; transferFrom copies from
     * position 0 for the source's full size, and the finally block closes both channels even when
     * the copy throws.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException
    {
        if(!destFile.exists())
        {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try
        {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally
        {
            if(source != null)
            {
                source.close();
            }
            if(destination != null)
            {
                destination.close();
            }
        }
    }
        
    /**
     * Stops at the first step that fails and returns false. mkdirs also returns false when the
     * folder already exists, so a leftover video folder makes this report failure.
     */
    private static boolean createDirectoryStructure(File tempDir)
    {
        File video = new File(tempDir, "video");
        boolean retBool = video.mkdirs();

        File observer = new File(tempDir, "observer");
        retBool = retBool && observer.mkdirs();

        if ( retBool )
        {
            File i18n = new File(observer, "i18n");
            retBool = i18n.mkdir();

            if ( retBool )
            {
                File lib = new File(observer, "lib");
                retBool = lib.mkdir();
            }
        }
        return retBool;
    }

    /**
     * Each path is mapped to /video/ plus its file name, together with the matching index file
     * when copyVidIdxFile finds one.
     */
    public Map<File,String> copyVideoFiles(List<String> files)
    {
        final Map<File,String> results = new HashMap<File,String>();
        for ( int i=0; i<files.size(); i++ )
        {
            final File f = new File(files.get(i));
            results.put(f, "/video/"+f.getName());
            results.putAll(copyVidIdxFile(f));
        }
        return results;
    }

    /**
     * Finds the accompanying IDX index file for a .vid video file.
     *
     * @param fromFile The vid file whose matching index file is looked for.
     * @return the index file mapped to its destination path, empty if there is none
     */
    private static Map<File,String> copyVidIdxFile(File fromFile)
    {
        final Map<File,String> results = new HashMap<File,String>();
        // Now check to see whether we have a VID file
        if ( fromFile.getName().toLowerCase(Locale.ENGLISH).endsWith(".vid") )
        {
            // Drops the last three characters and appends IDX, so C:\rec\cam1.vid becomes
            // C:\rec\cam1.IDX; because the name check ignores case, CAM1.VID matches too.
            String vidIdx = fromFile.getAbsolutePath();
            vidIdx = vidIdx.substring(0,vidIdx.length()-3)+"IDX";
            final File vidIdxFile = new File(vidIdx);
            // Only an index file that exists on disk is added, so a video without one gives an
            // empty map.
            if ( vidIdxFile.exists() )
            {
                results.put(vidIdxFile, "/video/"+vidIdxFile.getName());
            }
        }
        return results;
    }


}
