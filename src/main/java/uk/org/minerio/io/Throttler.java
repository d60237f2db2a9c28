package uk.org.minerio.io;

import fj.F;

/**
 * Limits how many buffers a reader thread takes per second, to spare the CPU.
 */
public final class Throttler {
    /** Makes a throttler allowing the given number of buffers per second. */
    public static final F<Integer, Throttler> newThrottler = new F<Integer, Throttler>() {
        @Override
        public Throttler f(Integer perSecond) {
            return new Throttler(perSecond);
        }
    };

    private final long interval;
    private long last;

    private Throttler(int perSecond) {
        interval = 1000L / Math.max(1, perSecond);
    }

    /** Sleeps until the interval since the previous call has passed; an interrupt ends the sleep. */
    public void sleepIfNeeded() {
        long wait = last + interval - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        last = System.currentTimeMillis();
    }
}
