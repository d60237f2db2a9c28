package uk.org.minerio.control;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Parses the file listing from a Lancelot.
 * 
 */
public class ADFileListParser implements FTPFileEntryParser {
	private static final Logger _log = Logger.getLogger(ADFileListParser.class);	
	  
  /**
   * Parses a string representing a file entry from an FTP server in the following format
   *  
   * Flashpanel 200225541 101 65536 SFTD 13 Mar. 02:30 AD1356933753.tb00
   *  
   *
   * @param string String representing an entry from an FTP command listing
   * @return FTPFile Generated object from the passed string
   */
  @Override
  public FTPFile parseFTPEntry(String string)
  {
  	FTPFile ftpFile = new FTPFile();
  	// This splits on single whitespace characters, so runs of spaces yield empty strings, which
  	// are dropped below.
  	String[] components = string.split("\\s");
  	Vector v = new Vector(9);
  	for(String s : components) if(!s.equals(" ") && s.length() != 0) v.add(s);
  	
  	// Only lines with exactly nine fields are read. Any other line returns null.
  	if(v.size() == 9)
  	{
      try
      {
      	// Fields 2, 3, 4 and 8 become group, user, size and name.
      	ftpFile.setGroup((String)v.get(2));
      	ftpFile.setUser((String)v.get(3));
      	// If this throws, group and user stay set but size, raw listing and name do not.
      	long fs = Long.parseLong((String)v.get(4));
      	ftpFile.setSize(fs);

      	ftpFile.setRawListing( string );
      	ftpFile.setName( (String)v.get(8) );
      }
      catch( Exception ex )
      {
          if ( _log.isEnabledFor( Level.DEBUG ) )
          {
              _log.debug( "ADFileListParser: Failed to parse FTP line\n'"+ string + "'" );
          }
          return null;
      }
  	}
    return v.size() == 9 ? ftpFile : null;
  }

  
  /**
   * Read the next available line containing a file listing detail.
   *
   * @param bufferedReader
   * @return The next available file listing detail
   * @throws IOException
   */
  @Override
  public String readNextEntry( BufferedReader bufferedReader ) throws IOException
  {
    // Each line of the listing is one entry.
    return bufferedReader.readLine();
  }

  
  /**
   * Pre-parse a file listing. 
   * 
   *
   * @param list The original file listing 
   * @return The file listing, unchanged
   */
  @Override
  public List preParse( List list )
  {
      //TODO: stubbed, need to do verification ?
      return list;
  }
  
}
