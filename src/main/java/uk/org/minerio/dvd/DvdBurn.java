package uk.org.minerio.dvd;

import fj.F2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.org.minerio.util.OperatingSystem;

public class DvdBurn
{
  /** @param drive One letter excluding the colon. */
  public static Option drive(final char drive)
  {
    // The letter is followed by a colon, so 'E' gives the single argument "E:".
    return new Option(drive + ":");
  }

  public static Option from(final File iso) {
    // Uses toString, so a relative path is passed as given.
    return new Option( iso.toString() );
  }


  public static void dvdBurn(final Option... options) throws IOException, InterruptedException
  {
    final List<String> args = new ArrayList<String>();
    for ( final Option option: options )
      args.addAll( option.getStrings() );
    // The accumulated output is discarded, and the method returns nothing. Outside Windows the
    // burner is growisofs, which takes the drive's device and the image as one "-Z dev=image".
    final boolean windows = OperatingSystem.getOperatingSystem() == OperatingSystem.Windows;
    Exec.<String>ute
      ( windows ? "dvdburn.exe" : "growisofs",
        windows ? args : Arrays.asList("-dvd-compat", "-Z", "/dev/dvd=" + args.get(args.size() - 1)),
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

    public List<String> getStrings() { return strings; }
  }
}
