/*
 * Runs dvdauthor.exe through Exec.ute with arguments flattened from Options in the order given;
 * the fold joins output lines with newlines, but the result is not returned.
 */
package uk.org.minerio.dvd;

import fj.F2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DvdAuthor
{
  /**
   * The structure file is passed as the File's own string, not its absolute path, unlike file and
   * o.
   */
  public static Option x(final File structure)
  {
    return new Option("-x", structure.toString());
  }

  public static Option file(final File filename) { return new Option(filename.getAbsolutePath()); }
  
  public static void dvdAuthor(final Option... options) throws IOException, InterruptedException
  {
    final List<String> args = new ArrayList<String>();
    for ( final Option option: options )
      args.addAll( option.getStrings() );
    Exec.<String>ute
      ( "dvdauthor.exe",
        args,
        "",
        new F2<String, String, String>()
        {
          public String f(final String original, final String nextLine)
          {
            return original.isEmpty() ? nextLine : original + '\n' + nextLine;
          }
        }
      );
  }

  public final static class Option
  {
    private final List<String> strings;

    private Option(final String... strings) { this.strings = Arrays.asList(strings); }

    /**
     * Callers get a read-only view, so an option's arguments cannot be changed through it.
     */
    public List<String> getStrings() { return Collections.unmodifiableList(strings); }
  }

  public static Option o(final File destination)
  {
    return new Option("-o", destination.getAbsolutePath());
  }
}
