/*
 * Writes the viewer's comment text and then its user text to a file as UTF-8 on its own thread,
 * one line per newline-separated part. Each user text line is prefixed with
 * JViewer.USER_IMAGE_TEXT_ID_LABEL. Any failure is printed to the error stream and the writer is
 * closed in the finally block.
 */
package uk.org.minerio.swing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Utility thread class to write text (comments or user text) to file on a new thread
 */

final class SaveTextThread extends Thread
{
    private final File f;
    private final JViewer jViewer;
    
    SaveTextThread(JViewer jViewer, File f)
    {
        this.jViewer = jViewer;
        this.f = f;
    }

    @Override
    public void run()
    {
        writeTextFile();
    }
    
    private void writeTextFile()
    {                
        // write both the comments and user text to file
        BufferedWriter os = null;
        try
        {
            // FileOutputStream replaces any existing file content.
            os = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
            
            // split drops trailing empty strings, and "\r" characters stay on their lines; an
            // empty comment text still writes one empty line.
            String [] lines = jViewer.getCommentText() != null ? jViewer.getCommentText().split("\n") : null;
            
            if (lines != null)
            {
                for (String s: lines)
                {
                    os.write(s);
                    os.newLine();
                }
            }
            lines = jViewer.getUserText() != null ? jViewer.getUserText().split("\n") : null;
            // "".split("\n") returns one empty string, so empty user text still writes one line
            // holding just the label.
            if (lines != null && lines.length > 0)
            {
                StringBuilder sb = new StringBuilder(JViewer.USER_IMAGE_TEXT_ID_LABEL);
                for (String s : lines)
                {
                    sb.append(s);
                    os.write(sb.toString());
                    os.newLine();
                    // Cuts the builder back to the label alone, so each line gets the label once
                    // instead of the lines piling up.
                    sb.delete(JViewer.USER_IMAGE_TEXT_ID_LABEL.length(), sb.length());
                }
            }
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // os stays null if opening the file failed, so there is nothing to close.
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }        
    }
}
