/*
 * Runs HttpTask jobs on a cached thread pool, reports each task's progress to registered listeners
 * as numbered connection events, and acts as the Authenticator that supplies credentials for their
 * requests. isSuccessful submits tasks one by one and records each in the shared Tasks list.
 * getPasswordAuthentication looks up that list by host name to count login attempts, and a daemon
 * Monitor thread prunes finished, cancelled and timed-out entries every 100 ms. Every change to
 * the list leads to listChanged, which sets or clears the status bar's connecting message on the
 * Swing event thread. Credentials come from stored HostData on a task's first attempt and
 * otherwise from a dialog, whose answers are stored back.
 */
package uk.org.minerio.swing;

import fj.data.Option;

import java.awt.Frame;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import uk.org.minerio.control.ConnectionFactory;
import uk.org.minerio.control.HostData;
import uk.org.minerio.control.Hosts;
import uk.org.minerio.event.HttpConnectionEvent;
import uk.org.minerio.event.HttpConnectionListener;
import uk.org.minerio.swing.common.JStatusBar;
import uk.org.minerio.util.MineRioLog;

/**
 * A shared instance is available via {@link #getInstance()}. It is responsible for managing and monitoring all
 * available {@link HttpTask} objects, with the intention of reporting the task state(s) to
 * interested parties.
 *
 * @see HttpTask
 * @see HttpConnectionEvent
 * @see HttpConnectionListener
 */
public final class HttpManager extends Authenticator
{
    private static final int MONITOR_PERIOD = 100; // ms
    private static final int DEFAULT_HTTP_PORT = 80;

    /**
     * This pool is replaced under executorLock whenever it is found shut down, so shutdown() stops
     * current work without disabling later isSuccessful calls.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Guards both the replacement and each submit together with shutdown(), so a task is never
     * handed to a pool that is already shut down.
     */
    private final Object executorLock = new Object();

    /**
     * Copy-on-write, so firing an event iterates a snapshot and listeners may add or remove
     * themselves during dispatch.
     */
    private final List<HttpConnectionListener> httpConnectionListeners =
        new CopyOnWriteArrayList<HttpConnectionListener>();

    /**
     * Parent frame for the authentication dialog; it stays null until setOwner is called.
     */
    private Frame                              owner;
    private final Tasks                        tasks                          = new Tasks();
    /**
     * Each construction, this one included, starts a daemon Monitor thread whose loop never exits.
     */
    private static final HttpManager           instance                       = new HttpManager();
    /**
     * When false, missing or rejected credentials bring up no dialog, and the authenticator
     * returns whatever stored credentials it found, or null.
     */
    private boolean                            authenticationDialogAllowed    = true;

    public HttpManager()
    {
        Thread monitorThread = new Thread(new Monitor(), "HttpManager.Monitor");
        monitorThread.setDaemon(true);
        monitorThread.start();
    }

    public void addHttpConnectionListener(HttpConnectionListener listener)
    {
        if (listener != null)
        {
            httpConnectionListeners.add(listener);
        }
    }

    /**
     * Runs the tasks in iteration order and returns true only if every awaited task returned true;
     * an empty collection gives true. Each task fires status 5 and is submitted; while all results
     * so far are true, the call blocks on the result and fires 6 or 3. After the first failure,
     * later tasks are still submitted but not awaited, firing 9 if they have already made an
     * authorisation attempt and 4 otherwise.
     */
    public boolean isSuccessful(Collection<? extends HttpTask> httpTasks)
        throws InterruptedException
    {
        if (httpTasks == null)
        {
            throw new NullPointerException("httpTasks parameter cannot be null");
        }

        boolean retBoolean = true;

        for (HttpTask httpTask : httpTasks)
        {
            fireHttpConnectionEvent(httpTask.getURL(), 5);

            Future<Boolean> future;
            synchronized (executorLock)
            {
                if(executorService.isShutdown())
                {
                    executorService = Executors.newCachedThreadPool();
                }
                future = executorService.submit(httpTask);
            }
            TaskStatus taskStatus = new TaskStatus(httpTask, future);
            // Registering the task lets the authenticator find it by host and lets the monitor
            // cancel it on timeout.
            tasks.add(taskStatus);

            try
            {
                if (retBoolean)
                {
                    // get() blocks until the task ends; an InterruptedException from it propagates
                    // to the caller, leaving the task registered.
                    retBoolean &= future.get().booleanValue();
                    fireHttpConnectionEvent(httpTask.getURL(), retBoolean
                                                                   ? 6
                                                                   : 3);
                }
                else
                {
                    int eventType = (httpTask.getAuthorisationAttemptCount() > 0)
                                                                                 ? 9
                                                                                 : 4;

                    fireHttpConnectionEvent(httpTask.getURL(), eventType);
                }
            }
            catch (CancellationException ex)
            {
                MineRioLog.logDebug(HttpManager.class, null, ex);

                retBoolean = false;

                // A cancelled future, for example from the monitor's timeout check, cancelAll or a
                // cancelled login dialog, maps to 3 when timed out, otherwise to 9 after an
                // authorisation attempt, otherwise to 4.
                int status = httpTask.isTimedOut()       ? 3
                            : (httpTask.getAuthorisationAttemptCount()
                            > 0)          ? 9
                                                 : 4;

                fireHttpConnectionEvent(httpTask.getURL(), status);
            }
            catch (ExecutionException uhEx)
            {
                // A RuntimeException thrown by the task escapes unwrapped and ends the loop, so no
                // later task is submitted; checked causes are logged and counted as failure.
                if (uhEx.getCause() instanceof RuntimeException)
                {
                    throw (RuntimeException) uhEx.getCause();
                }
                MineRioLog.logError(HttpManager.class, null, uhEx);

                retBoolean = false;

                if (httpTask.isTimedOut())
                {
                    fireHttpConnectionEvent(httpTask.getURL(), 3);
                }
                else
                {
                    int eventType = (httpTask.getAuthorisationAttemptCount() > 0)
                                                                                 ? 9
                                                                                 : 4;

                    fireHttpConnectionEvent(httpTask.getURL(), eventType);
                }
            }
        }
        return retBoolean;
    }

    public void removeHttpConnectionListener(HttpConnectionListener listener)
    {
        if (listener != null)
        {
            httpConnectionListeners.remove(listener);
        }
    }

    public void setOwner(Frame owner)
    {
        this.owner = owner;
    }

    public void shutdown()
    {
        synchronized (executorLock)
        {
            // shutdownNow interrupts running tasks; the next isSuccessful call builds a fresh
            // pool.
            executorService.shutdownNow();
        }
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication()
    {
        String username = null;
        char[] password = null;

        // A URL without an explicit port counts as port 80 whatever its scheme, so the HostData
        // key is the bare host name there and host:port otherwise (port 8080 gives "name:8080").
        // The attempt lookup below matches on the host name alone.
        int port = (getRequestingURL().getPort() == -1)
                                                       ? DEFAULT_HTTP_PORT
                                                       : getRequestingURL().getPort();

        String hostname = getRequestingURL().getHost();
        String host = ((hostname != null) && (port != DEFAULT_HTTP_PORT))
                                                                         ? hostname + ':' + port
                                                                         : hostname;

        Option<HttpTask> task = tasks.findTaskWithHostname(hostname);
        int authCount = task.isNone()
                                     ? 0
                                     : task.some().getAuthorisationAttemptCount();

        // Stored credentials are tried only when the running task for this host has made no
        // attempt yet, or when no such task exists. The count is then raised, so a second request
        // for the same task, as after a rejected login, skips the stored credentials and falls
        // through to the dialog.
        if ((authCount == 0) && (hostname != null))
        {
            HostData hostData =
                HostData.getHostData(Hosts.fromString(host));

            username = hostData.getUsername();

            // An empty stored password counts as none, which leads to the dialog when dialogs are
            // allowed.
            if ((hostData.getPassword() != null) && (hostData.getPassword().length > 0))
            {
                password = hostData.getPassword();
            }
        }

        if(task.isSome())
        {
            task.some().incAuthorisationAttemptCount();
        }
        PasswordAuthentication retPasswordAuthentication = null;

        // The dialog appears only when the username or password is still missing, the host is
        // known and dialogs are allowed; its answers are saved to HostData under the same host key
        // before being returned.
        if (((username == null) || (username.length() == 0) || (password == null))
            && (hostname != null) && authenticationDialogAllowed)
        {
            JAuthenticatorDialog dialog =
                new JAuthenticatorDialog(owner, getRequestingHost(), getRequestingPrompt(),
                                         getRequestingURL().getFile());

            boolean isCancelled = false;
            try
            {
                dialog.setVisible(true);

                if (dialog.isCancelled())
                {
                    isCancelled = true;
                }
                else
                {
                    username = dialog.getUsername();
                    password = dialog.getPassword();

                    HostData hostData =
                        HostData.getHostData(Hosts.fromString(host));

                    hostData.setUsername(username);
                    hostData.setPassword(password);

                    retPasswordAuthentication = new PasswordAuthentication(username, password);
                    isCancelled = false;
                }
            }
            finally
            {
                // The finally block disposes of the dialog even if reading it fails. If the user
                // cancelled, it cancels every registered task whose URL host equals this host
                // name. It always refreshes the status bar.
                dialog.dispose();
                if (isCancelled)
                {
                    tasks.cancelTaskAt(hostname);
                }
                tasks.listChanged();
            }
        }

        // Stored and entered credentials both end up here; if either part is missing, as after a
        // cancelled or disallowed dialog, null is returned and the request receives no
        // credentials.
        if ((username != null) && (password != null))
        {
            retPasswordAuthentication = new PasswordAuthentication(username, password);
        }
        return retPasswordAuthentication;
    }

    private void fireHttpConnectionEvent(ConnectionFactory url, int status)
    {
        fireHttpConnectionEvent(new HttpConnectionEvent(url, status));

    }

    /**
     * Listeners run on the calling thread; from isSuccessful that is its caller's thread, which
     * need not be the Swing event thread.
     */
    void fireHttpConnectionEvent(HttpConnectionEvent event)
    {
        for (HttpConnectionListener listener : httpConnectionListeners)
        {
            listener.processHttpConnectionEvent(event);
        }
    }

    public static HttpManager getInstance()
    {
        return instance;
    }

    private final class Monitor implements Runnable
    {
        public Monitor()
        {

        }

        public void run()
        {
            // Runs for the life of the JVM: an interrupt is printed and ignored, and cleanup runs
            // every 100 ms whether or not tasks exist, posting a status bar refresh each time.
            while (true)
            {
                try
                {
                    Thread.sleep(MONITOR_PERIOD);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();
                }

                tasks.cleanup();
            }
        }
    }

    /**
     * Pairs a task with its Future, so cancellation can both interrupt the pool thread and call
     * the task's own cancel.
     */
    private static final class TaskStatus
    {
        final Future<Boolean> future;
        final HttpTask        httpConnectionTask;

        TaskStatus(HttpTask httpConnectionTask, Future<Boolean> future)
        {
            this.httpConnectionTask = httpConnectionTask;
            this.future = future;
        }

        @Override
        public String toString()
        {
            return httpConnectionTask.toString();
        }

        public void cancelIfAt(String hostname)
        {
            // Matches on the URL's host name only, so tasks on other ports of the same host are
            // cancelled too.
            if (httpConnectionTask.getURL().getHost().equals(hostname))
            {
                future.cancel(true);
                httpConnectionTask.cancel();
            }
        }
    }

    public void cancelAll()
    {
        tasks.cancelAll();
    }

    private static final class Tasks
    {
        private final List<TaskStatus> wrapped;

        private Tasks()
        {
            // Iterating a synchronized list requires holding its lock, which is why every loop
            // here runs inside synchronized (wrapped); single add and isEmpty calls rely on the
            // wrapper's own locking.
            wrapped = Collections.synchronizedList(new LinkedList<TaskStatus>());
        }

        public void cancelAll()
        {
            // Cancelled entries stay in the list until the monitor's next cleanup sees their
            // futures report cancelled and removes them.
            synchronized (wrapped)
            {
                for (TaskStatus taskStatus : wrapped)
                {
                    taskStatus.future.cancel(true);
                    taskStatus.httpConnectionTask.cancel();
                }
            }
            listChanged();
        }

        public void add(TaskStatus taskStatus)
        {
            wrapped.add(taskStatus);
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    listChanged();
                }
            });
        }

        private void cancelTaskAt(String hostname)
        {
            synchronized (wrapped)
            {
                for (TaskStatus taskStatus : wrapped)
                {
                    taskStatus.cancelIfAt(hostname);
                }
            }
            listChanged();
        }

        public void cleanup()
        {
            synchronized (wrapped)
            {
                Iterator<TaskStatus> iterator = wrapped.iterator();

                while (iterator.hasNext())
                {
                    TaskStatus taskStatus = iterator.next();
                    Future<Boolean> future = taskStatus.future;
                    HttpTask task = taskStatus.httpConnectionTask;
                    // Finished and cancelled entries are dropped. A still-running task that
                    // reports a timeout is cancelled with interrupt, which makes isSuccessful's
                    // get() throw CancellationException, and is then dropped.
                    if (future.isCancelled() || future.isDone())
                    {
                        iterator.remove();
                    }
                    else
                    {
                        if (task.isTimedOut())
                        {
                            future.cancel(true);
                            task.cancel();

                            iterator.remove();
                        }
                    }
                }
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    listChanged();
                }
            });
        }

        private void listChanged()
        {
            // Status bar updates must run on the event thread, so a call from any other thread
            // reposts itself and returns.
            if (!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        listChanged();
                    }
                });
                return;
            }
            if (wrapped.isEmpty())
            {
                // An empty list clears the message only if it is still the connecting message,
                // leaving any other message shown in the meantime.
                if (JStatusBar.getMainSystemStatusBar().getMainMessage().getText()
                    .equals(JProgressDialog.ESTABLISHING_CONNECTION_TO_SERVER))
                {
                    JStatusBar.getMainSystemStatusBar().setMainMessage("");
                }
            }
            else
            {
                JStatusBar.getMainSystemStatusBar()
                    .setMainMessage(JProgressDialog.ESTABLISHING_CONNECTION_TO_SERVER);
            }
        }

        Option<HttpTask> findTaskWithHostname(String hostname)
        {

            // Tasks whose futures are done are skipped, so a finished task no longer collects
            // attempt counts, and the port plays no part in the match.
            synchronized (wrapped)
            {
                for (TaskStatus taskStatus : wrapped)
                {
                    HttpTask task = taskStatus.httpConnectionTask;
                    // The first registered task for the host still running wins.
                    if (!taskStatus.future.isDone() && task.getURL().getHost().equals(hostname))
                    {
                        return Option.some(task);
                    }
                }
                return Option.none();
            }
        }
    }
    
    public void setAuthenticationDialogAllowed(boolean allowed)
    {
        this.authenticationDialogAllowed = allowed;
    }

}
