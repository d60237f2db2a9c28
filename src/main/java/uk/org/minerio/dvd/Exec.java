package uk.org.minerio.dvd;

import fj.F2;
import fj.data.Either;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.org.minerio.util.OperatingSystem;

/**
 * Runs a disc tool and folds each line of its output (standard error merged in) into a result.
 * Outside Windows the tool is run under its name without ".exe", as found on the PATH.
 */
public final class Exec {
    /** The line just read. */
    public String nextLine;
    /** The tool's standard input, for answering its prompts. */
    public OutputStream stdin;

    private Exec() {
    }

    /** How a tool ended with a non-zero exit code, and what it gave until then. */
    public static final class ExitCode<T> {
        public final int code;
        public final T resultSoFar;

        ExitCode(int code, T resultSoFar) {
            this.code = code;
            this.resultSoFar = resultSoFar;
        }
    }

    /**
     * Runs the tool, folding its lines into the result.
     * @throws IOException if it cannot be run or ends with a non-zero exit code
     */
    public static <T> T ute(String exe, List<String> args, T zero, final F2<T, String, T> f)
            throws IOException, InterruptedException {
        Either<T, ExitCode<T>> result = uteForExitCode(exe, args, zero, new F2<T, Exec, T>() {
            public T f(T soFar, Exec exec) {
                return f.f(soFar, exec.nextLine);
            }
        });
        if (result.isRight()) {
            throw new IOException(command(exe) + " ended with exit code " + result.right().value().code);
        }
        return result.left().value();
    }

    /**
     * Runs the tool, folding its lines (seen through the running Exec) into the result.
     * @param extraFiles files the tool needs beside it, such as its runtime library; where the
     *                   tool is taken from the PATH they come with its installation
     * @return the result on exit code 0, else the exit code with the result so far
     */
    public static <T> Either<T, ExitCode<T>> uteForExitCode(String exe, List<String> args, T zero, F2<T, Exec, T> f,
            String... extraFiles) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(command(exe));
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Exec exec = new Exec();
        exec.stdin = process.getOutputStream();
        T result = zero;
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            while ((exec.nextLine = out.readLine()) != null) {
                result = f.f(result, exec);
            }
        } finally {
            out.close();
        }
        int code = process.waitFor();
        return code == 0 ? Either.<T, ExitCode<T>>left(result) : Either.<T, ExitCode<T>>right(new ExitCode<T>(code, result));
    }

    private static String command(String exe) {
        return OperatingSystem.getOperatingSystem() == OperatingSystem.Windows ? exe : exe.replaceFirst("(?i)\\.exe$", "");
    }
}
