package uk.org.minerio.util;

/**
 * A thread whose work reports whether it ran to the end, for awt.MonitoredThreadDialog, which
 * starts it, waits for it and interrupts it on cancel or timeout.
 */
public abstract class MonitoredThread extends Thread {

    private volatile boolean complete;

    /**
     * The work. It counts as complete only when it returns without throwing.
     */
    protected abstract void task();

    @Override
    public final void run() {
        task();
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }
}
