package uk.org.minerio.util;

import java.awt.EventQueue;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Watches the event dispatch thread: a daemon thread posts a no-op to the event queue every
 * period, and when none has run for longer than the hang time it logs the stack of every thread
 * once, until the event thread runs again.
 */
public final class EDTMonitor {

    private static volatile long lastRun = System.currentTimeMillis();

    private EDTMonitor() {
    }

    public static void start(final long hangMillis, final long periodMillis) {
        Thread monitor = new Thread("EDTMonitor") {
            @Override
            public void run() {
                boolean dumped = false;
                while (true) {
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            lastRun = System.currentTimeMillis();
                        }
                    });
                    try {
                        Thread.sleep(periodMillis);
                    } catch (InterruptedException e) {
                        return;
                    }
                    boolean hung = System.currentTimeMillis() - lastRun > hangMillis;
                    if (hung && !dumped)
                        dumpThreads();
                    dumped = hung;
                }
            }
        };
        monitor.setDaemon(true);
        monitor.start();
    }

    private static void dumpThreads() {
        StringBuilder sb = new StringBuilder("Event dispatch thread has not responded; thread dump:\n");
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            sb.append('"').append(e.getKey().getName()).append("\" ").append(e.getKey().getState()).append('\n');
            for (StackTraceElement element : e.getValue())
                sb.append("\tat ").append(element).append('\n');
        }
        Logger.getLogger(EDTMonitor.class).error(sb);
    }
}
