/*
 * Reads a line-based button definition file from a given directory and collects the buttons a
 * subclass builds from it. getLegacyButtons calls readFile, which opens the file named by the
 * subclass's getFilename inside that directory, then calls preParseFile, processLine once per line
 * and postParseFile, in that order, and closes the reader. Subclasses add entries to the list
 * returned by getButtonData. That list is never cleared, so reading twice with one instance
 * appends to the earlier results.
 */
package uk.org.minerio.io.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public abstract class AbstractLegacyButtonParser
{
    /**
     * Created on first use by getButtonData and kept for the life of the instance.
     */
    private ArrayList<ControlButtonData> _buttonData;
    /**
     * Set by readFile before the file is opened, so getDataFilename can name the file in parse
     * messages even when opening fails.
     */
    private File _buttonDataFile = null;

    public ArrayList<ControlButtonData> getLegacyButtons(File directory)
    {
        readFile(directory);
        return getButtonData();
    }
    public abstract String getFilename();

    public abstract void processLine(String aLine);

    protected ArrayList<ControlButtonData> getButtonData()
    {
        if (_buttonData == null)
        {
            _buttonData = new ArrayList<ControlButtonData>();
        }
        return _buttonData;
    }

    protected void preParseFile()
    {
        // Do Nothing
    }

    protected void postParseFile()
    {
        // Do Nothing
    }

    /**
     * A null directory reads nothing. A missing file is silently ignored and leaves the list as it
     * was. Any other IOException is printed and stops reading, keeping the entries added so far
     * and skipping postParseFile.
     */
    protected void readFile(File executableDirectory)
    {
        if (executableDirectory != null)
        {
            _buttonDataFile = new File(executableDirectory, getFilename());
            if (_buttonDataFile != null)
            {
                BufferedReader input = null;
                try
                {
                    input = new BufferedReader(new FileReader(_buttonDataFile));
                    this.preParseFile();
                    String aLine;
                    while ((aLine = input.readLine()) != null)
                    {
                        this.processLine(aLine);
                    }
                    this.postParseFile();
                }
                catch (FileNotFoundException ex)
                {
                    // Ignore if file not found
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (input != null)
                        {
                            input.close();
                        }
                    }
                    catch (IOException ex)
                    {
                            ex.printStackTrace();
                    }
                }
            }
        }
    }

    protected String getDataFilename()
    {
        // Returned when readFile has not yet been given a non-null directory.
        String retStr = "NULL Filename";
        if (_buttonDataFile != null)
        {
            retStr = _buttonDataFile.getAbsolutePath();
        }
        return retStr;
    }

    public static final String RELAY_BUTTON = ":RELAY:";
}
