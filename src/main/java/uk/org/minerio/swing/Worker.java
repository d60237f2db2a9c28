/*
 * Wraps a SwingWorker so subclasses supply only the background body and an optional completion
 * hook; execute starts it and isDone polls it.
 */
package uk.org.minerio.swing;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public abstract class Worker {
    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

        @Override
        protected Void doInBackground() throws Exception {
            Worker.this.doInBackground();
            return null;
        }

        @Override
        public final void done() {
                // get() rethrows any failure from doInBackground wrapped in ExecutionException,
                // which is rewrapped as unchecked here, so afterDone is reached only when get
                // returns normally.
                try {
                    get();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                } catch (ExecutionException e) {
                    throw new RuntimeException(e);
                }
                afterDone();
        }
    };

    protected abstract void doInBackground() throws Exception;
    protected void afterDone() {}

    public final void execute() {
        worker.execute();
    }

    public final boolean isDone() {
        return worker.isDone();
    }
}
