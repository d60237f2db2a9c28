/*
 * Prints indented call tracing and simple timings to standard error for debugging. before logs a
 * line and deepens the current thread's indent, after makes it shallower again, and trace logs a
 * value at the current depth; each line is prefixed with the calling class and method, and a
 * thread name line appears whenever output switches threads. The timing methods share one static
 * start time.
 */
package uk.org.minerio.util;

public class Tracer
{
    private static final ThreadLocal<Integer> levels = new ThreadLocal<Integer>();
    private static Thread oldThread;

    public static StringBuilder common()
    {
        // Starts a thread's depth at 0 and stores it, so before can safely add one afterwards.
        Integer level = levels.get() == null ? 0 : levels.get();
        levels.set(level);
        StringBuilder toOutput = new StringBuilder();
        // Compares with the last thread that printed, so the name appears once per run of lines
        // from the same thread.
        if(oldThread != Thread.currentThread())
        {
            toOutput.append(Thread.currentThread().getName()).append('\n');
            oldThread = Thread.currentThread();
        }
        for(int i = 0; i < level; i++)
        {
            toOutput.append("  ");
        }
        return toOutput;
    }

    public static void before(String s)
    {
        traceIt("Before: " + s);
        levels.set(levels.get() + 1);
    }

    public static <T> T trace(T t)
    {
        return traceIt(t);
    }

    private static <T> T traceIt(T t)
    {
        StringBuilder toOutput = common();

        // Frame 3 skips getStackTrace, traceIt and trace or before, naming the method that called
        // those.
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        // Strips everything up to the last dot, so "uk.org.minerio.util.Pool" prints as "Pool".
        toOutput.append(element.getClassName().replaceAll(".*\\.", "") + '.' + element.getMethodName()).append(" ");
        toOutput.append(String.valueOf(t));
        System.err.println(toOutput);
        return t;
    }

    /**
     * Must follow a before on the same thread, since the stored depth is otherwise unset.
     */
    public static void after()
    {
        levels.set(levels.get() - 1);
    }

    public static void time(Runnable runnable)
    {
        long start = System.currentTimeMillis();
        try
        {
            runnable.run();
        }
        finally
        {
            System.err.println("took " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Shared by all threads; startTiming resets it, and the midpoint and stop messages measure
     * from it in milliseconds.
     */
    static long start;
    
    public static void startTiming(String description)
    {
        System.err.println("Started timing " + description);
        start = System.currentTimeMillis();
    }
    public static void timingMidpoint(String description)
    {
        System.err.println("At " + description + " we took " + (System.currentTimeMillis() - start));
    }
    
    public static void stopTiming(String description)
    {
        System.err.println("Finished timing " + description + ", we took " + (System.currentTimeMillis() - start));
    }
}
