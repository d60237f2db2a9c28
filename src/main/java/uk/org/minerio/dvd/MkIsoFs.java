/*
 * Builds mkisofs.exe arguments from Options and runs the tool through Exec.ute. Output lines that
 * contain a percentage become progress reports under the preparing-image message. A Map of files
 * can be turned into a graft-point path list, written to a temporary file.
 */
package uk.org.minerio.dvd;

import fj.Effect;
import fj.F2;
import fj.P;
import fj.P2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class MkIsoFs
{
  private static final ResourceBundle resources = ResourceBundle.getBundle(MkIsoFs.class.getName());

  public final static Option
    dvdVideo = new Option("-dvd-video"),
    udf = new Option("-udf");

  public final static String
    PREPARING_DISC_IMAGE = resources.getString("PreparingDiscImage");

  /**
   * Writes one line per entry, graft point=absolute source path, to a temporary file deleted when
   * the JVM exits, and returns options that point mkisofs at it; write errors are rethrown
   * unchecked.
   */
  public static Option from(final Map<File, String> map) {
    try
    {
      final File tempFile = File.createTempFile("mkisofs", "list");
      tempFile.deleteOnExit();
      final PrintWriter writer =
        new PrintWriter
          ( new OutputStreamWriter
            ( new FileOutputStream(tempFile) )
            );
      try
      {
        for(final Map.Entry<File, String> entry: map.entrySet())
          writer.write( entry.getValue() + '=' + entry.getKey().getAbsolutePath() + '\n' );
        return new Option("-graft-points", "-path-list", tempFile.getAbsolutePath());
      }
      finally
      {
        // Closing in finally, even after the return value is built, flushes the list to disk
        // before any mkisofs run reads it.
        writer.close();
      }
    }
    catch ( final IOException e )
    {
      throw new RuntimeException(e);
    }
   }
                  

  public static Option from(final File dest) { return new Option(dest.toString()); }

  public static void mkIsoFs(final Effect<P2<Integer, String>> progress, final Option... options) throws IOException, InterruptedException
  {
    final List<String> args = new ArrayList<String>();
    for ( final Option option: options )
      args.addAll( option.getStrings() );
    Exec.<String>ute
      ( "mkisofs.exe",
        args,
        "",
        new F2<String, String, String>()
        {
          public String f(final String original, String nextLine)
          {
            System.err.println(nextLine);
            // Lines containing a percentage report progress; extract the number.
            if(nextLine.contains("%")) {
              // The lazy prefix keeps the digits just before the first % they can precede, e.g. "
              // 45.67% done" becomes "45.67", reported as 45 after truncation.
              nextLine = nextLine.replaceAll("^.*?([0-9\\.]+)%.*?$", "$1");
              progress.e(P.p((int)Double.parseDouble(nextLine), PREPARING_DISC_IMAGE));
            }

            // Returning null means nothing is accumulated; lines are only echoed and reported.
            return null;
          }
        }
      );
  }

  public final static class Option
  {
    private final List<String> strings;

    private Option(final String... strings) { this.strings = Arrays.asList(strings); }

    public List<String> getStrings() { return strings; }
  }

  public static Option o(final File outputFile)
  {
    return new Option("-o", outputFile.toString());
  }

  public static Option r()
  {
    return new Option("-r");
  }

  public static Option J()
  {
    return new Option("-J");
  }
}
