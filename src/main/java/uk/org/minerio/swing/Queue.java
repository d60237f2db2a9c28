/*
 * FIFO of byte buffers where dequeue blocks until a buffer arrives and enqueue wakes a waiting
 * consumer.
 */
package uk.org.minerio.swing;

import java.util.Vector;

class Queue
{
    private final Vector queue = new Vector();

    public final synchronized void enqueue(byte[] buffer)
    {
        if (queue.size() == 0)
        {
            // Consumers only wait when the queue is empty, so only the empty-to-one step needs a
            // notify. The woken thread cannot run until this method releases the lock, so it finds
            // the added element.
            notify();
        }
        queue.addElement(buffer);
    }

    public final synchronized byte[] dequeue() throws InterruptedException
    {
        // Looped, not a single check, so a wake-up with the queue still empty goes back to
        // waiting.
        while (queue.size() == 0)
        {
            wait();
        }
        byte[] buffer = (byte[]) queue.elementAt(0);
        queue.removeElementAt(0);
        return buffer;
    }

    public final boolean isEmpty()
    {
        return queue.size() == 0;
    }
}
