/*
 * Drives the cdrecord.exe burner. Each Option adds one or more arguments, and cdRecord flattens
 * them and runs the tool through Exec, folding each output line into one string. While the tool
 * runs, the fold turns "MB written" lines into progress and answers the reload-disc prompt after
 * showing a dialog. When Exec yields an exit code, known error texts in the output lead to a retry
 * dialog or to an automatic retry with burnfree added. Any other output is shown to the user and
 * thrown as an IOException.
 */
package uk.org.minerio.dvd;

import fj.Effect;
import fj.F;
import fj.F2;
import fj.P;
import fj.P2;
import fj.data.Either;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CdRecord
{
  /**
   * Messages come from a bundle named after this class, so a missing key makes getString throw
   * while the class initialises.
   */
  private static final ResourceBundle resources = ResourceBundle.getBundle(CdRecord.class.getName());

  private static final String
                              REINSERT_THE_DISC_ENSURING_IT_IS_BLANK_OR_REWRITABLE = resources.getString("ReinsertTheDiscEnsuringItIsBlankOrRewritable"),
                              BURNING_FAILED_WITH_EXIT_CODE_XX                     = resources.getString("BurningFailedWithExitCodeXX"),
                              OUTPUT                                               = resources.getString("Output"),
                              THE_DISC_APPEARS_TO_NOT_BE_WRITABLE                  = resources.getString("TheDiscAppearsToNotBeWritable"),
                              NO_DISC_PRESENT                                      = resources.getString("NoDiscPresent"),
    BURNING_DISK_IMAGE = resources.getString("BurningDiscImage");

  /** Runs cdrecord with the given options, reporting progress, and returns its output. */
  public static String cdRecord
    (
      final Component   parent,
      final Effect<P2<Integer, String>> progress,
      final Option...   options
    ) throws IOException, InterruptedException {
    final List<String> args = new ArrayList<String>();
    for ( final Option option: options )
      args.addAll( option.getStrings() );
    final Either<String, Exec.ExitCode<String>> result =
      Exec.<String>uteForExitCode
        ( "cdrecord.exe",
          args,
          "",
          new F2<String, Exec, String>() {
            // Called once per output line with the text gathered so far; the returned string
            // becomes the first argument of the next call.
            public String f(final String original, final Exec exec) {
              System.out.println(exec.nextLine);
              // Only lines naming both MB and written count as progress, e.g. "12 of 650 MB
              // written" reports 1 percent.
              if(exec.nextLine.contains("MB") && exec.nextLine.contains("written")) {
                progress.e(P.p(percentWritten(exec.nextLine), BURNING_DISK_IMAGE));
              }
              // The prompt must match exactly. The dialog is modal, so the fold waits for the
              // user, then sends a carriage return and newline so cdrecord continues.
              if(exec.nextLine.equals("Re-load disk and hit <CR>"))
              {
                JOptionPane.showMessageDialog(parent, REINSERT_THE_DISC_ENSURING_IT_IS_BLANK_OR_REWRITABLE);
                try {
                  exec.stdin.write('\r');
                  exec.stdin.write('\n');
                  exec.stdin.flush();
                } catch (IOException e) {
                  // F2.f cannot throw a checked exception, so a failed write is rethrown
                  // unchecked.
                  throw new RuntimeException(e);
                }
              }
              // The first line is kept bare and later lines are joined with a newline, so there is
              // no leading separator.
              return original.isEmpty() ? exec.nextLine : original + '\n' + exec.nextLine;
            }
          },
          "cygwin1.dll"
        );

    if(result.isRight())
      {
      Exec.ExitCode<String> es = result.right().value();
        {
          // Index 0 is Try again, which reruns the whole burn recursively with the same options
          // and returns that attempt's output; any other answer, including closing the dialog,
          // falls through to return this output.
          final Object[] optionTitle = {"Try again", "Cancel"};
          int n = 1;
          // The texts are tested in this order, so output containing several of them takes the
          // first match.
          if(es.resultSoFar.contains("Prerecorded disk"))
          {
            n = JOptionPane.showOptionDialog
              (
                parent,
                THE_DISC_APPEARS_TO_NOT_BE_WRITABLE,
                "Disk Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                optionTitle,
                optionTitle[0]
              );
            if(n == 0)
              return cdRecord(parent, progress, options);
          }
          else if (es.resultSoFar.contains("No disk / Wrong disk!"))
          {
            n = JOptionPane.showOptionDialog
              (
                parent,
                NO_DISC_PRESENT,
                "Disk Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                optionTitle,
                optionTitle[0]
              );
            if(n == 0)
              return cdRecord(parent, progress, options);
          } else if(es.resultSoFar.contains("Cannot read drive buffer")) {
            n = JOptionPane.showOptionDialog
              (
                parent,
                THE_DISC_APPEARS_TO_NOT_BE_WRITABLE,
                "Disk Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                optionTitle,
                optionTitle[0]
              );
            if(n == 0)
              return cdRecord(parent, progress, options);
          } else if(es.resultSoFar.contains("Cannot load media")) {
            n = JOptionPane.showOptionDialog
              (
                parent,
                NO_DISC_PRESENT,
                "Disk Error",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                optionTitle,
                optionTitle[0]
              );
            if(n == 0)
              return cdRecord(parent, progress, options);
          } else if(es.resultSoFar.contains("Try to use 'driveropts=burnfree'")) {
            // Arrays.asList is fixed-size, so the options are copied before driveropts=burnfree is
            // appended; this retry asks nothing.
            final List<Option> opts = new ArrayList<Option>( Arrays.asList(options) );
            opts.add(driverOptsBurnFree);
            return cdRecord(parent, progress, opts.toArray(new Option[opts.size()]) );
          } else {
            final JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            // The exit code is filled into the bundle's message, and the same text becomes the
            // exception message.
            final String failedWithCode = String.format(BURNING_FAILED_WITH_EXIT_CODE_XX, es.code);
            panel.add(new JLabel(failedWithCode));
            panel.add(new JLabel(OUTPUT + ':'));
            panel.add(new JScrollPane(new JTextArea(result.right().value().resultSoFar, 50, 100)));
            JOptionPane.showMessageDialog
              (
                parent,
                panel
              );
            throw new IOException(failedWithCode);
          }
        }
      }
    // Reached for a Left, returned as it is, and for a Right whose retry was declined, giving its
    // gathered output.
    return result.either
      ( new F<String, String>() {
        public String f(final String s) {
          return s;
        }
      },
        new F<Exec.ExitCode<String>, String>() {
          public String f(final Exec.ExitCode<String> stringExitCode) {
            return stringExitCode.resultSoFar;
          }
        }
      );
  }

  /**
   * The percentage of a track written, from a progress line such as
   * "Track 01:   12 of  650 MB written (fifo 100%) [buf  99%]   4.0x." (1 here). A line without
   * the track size gives 0.
   */
  static int percentWritten(final String line) {
    final Matcher m = Pattern.compile("(\\d+) of +(\\d+) MB written").matcher(line);
    // Parsing and multiplying in long keeps 100 times a large size from overflowing an int, and a
    // size of 0 returns 0 instead of dividing by zero; division truncates, e.g. 1200 / 650 is 1.
    return m.find() && Long.parseLong(m.group(2)) > 0 ? (int) (Long.parseLong(m.group(1)) * 100 / Long.parseLong(m.group(2))) : 0;
  }

  /**
   * The private constructor means options come only from the constants and factory methods here.
   */
  public final static class Option
  {
    private final List<String> strings;

    private Option(final String... strings) { this.strings = Arrays.asList(strings); }

    public List<String> getStrings() { return strings; }
  }

  public final static Option scanbus = new Option("-scanbus"),
    v = new Option("-v"),
    eject  = new Option("-eject"),
    driverOptsBurnFree = new Option("driveropts=burnfree"),
    dummy  = new Option("-dummy");


  public static Option dev(final String device) { return new Option("-dev=" + device); }

  /**
   * An absolute path keeps the argument independent of the tool's working directory.
   */
  public static Option iso(final File iso) { return new Option(iso.getAbsolutePath()); }
}
