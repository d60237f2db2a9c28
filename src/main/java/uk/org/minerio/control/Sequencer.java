package uk.org.minerio.control;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.org.minerio.util.MineRioLog;

/**
 * Sequencer has the ability to provide a controlled execution of an ordered
 * list of previously defined presets. Sequencer also has the ability to loop
 * the execution of a sequence.
 * @see Sequence
 */
final public class Sequencer implements Runnable {

    /**
     * Sequencer Resources bundle.
     */
    final private static ResourceBundle resources = ResourceBundle.getBundle(Sequencer.class.getName());
    /**
     * FileNotFound message to be included into exception.
     */
    final private static String PRESET_DIR_ERROR = resources.getString("PresetDIRError");
    /**
     * FileNotFound message to be included into exception.
     */
    final private static String SEQUENCE_FILE_ERROR = resources.getString("SequenceFileError");
    /**
     * Polling/updating period for the timers.
     */
    final private static long TIMER_RESOLUTION = 1000;
    /**
     * Terminator task period.
     */
    final private static long TERMINATOR_DELTA = 1000;
    /**
     * A list of tasks associated with this Sequencer.
     */
    final private List<Task> tasks  = Collections.synchronizedList(new ArrayList<Task>());
    /**
     * A list of ThreadPerTaskExecutors.
     */
    final private List<Executor> executors  = Collections.synchronizedList(new ArrayList<Executor>());
    /**
     * A Task which monitors the timeout for the sequence.
     */
    private TerminatorTask _terminatorTask;
    /**
     * Sequencer property change support.
     */
    final private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Current state/status of the sequencer.
     */
    private SequencerControl.SequencerStatus _status;
    /**
     * A ThreadPerTaskExecutor to absorb the task which terminates the sequence.
     * @see TerminatorTask
     */
    private Executor _terminator;
    /**
     * The Semaphore used when controlling the sequence.
     */
    final private Semaphore mySem = new Semaphore(1, true);
    /**
     * File object holding all presets to be executed.
     */
    private File _sequenceFile;
    /**
     * Sequence file name.
     */
    private String _sequenceFileName;
    /**
     * Preset directory name.
     */
    private String _presetDirectoryName;
    /**
     * Duration of the entire sequence.
     */
    private long _period;
    /**
     * Property firer associated with this Sequencer.
     */
    final private PropertyFirer firer = PropertyFirers.getInstance(propertyChangeSupport);

    /**
     * Construct a new Sequencer.
     */
    public Sequencer() {
        // Fires a status change, but no listener can be registered yet, so the NEW state only
        // shows through getStatus.
        setStatus(SequencerControl.SequencerStatus.NEW);
    }

    /**
     * Sets the directory name where preset files are stored.
     * SEQ.
     * @throws FileNotFoundException
     */
    public void setPresetDirectoryname(final String dName) throws FileNotFoundException{
        // A null name is accepted without a check; getSequenceFile then resolves the sequence file
        // against the working directory.
        if (dName != null && !new File(dName).exists()) throw new FileNotFoundException(PRESET_DIR_ERROR);
        _presetDirectoryName = dName;
        _sequenceFile = null;
        uk.org.minerio.control.Sequence.setDirectoryName(dName);
    }

    /**
     * Sets the name of the Sequencer file. The file holds all the relevant information needed
     * to construct a sequence.
     * @throws FileNotFoundException
     * @throws NullPointerException
     */
    public void setSequenceFilename(final String fName) throws FileNotFoundException{
        if(fName == null) throw new NullPointerException(SEQUENCE_FILE_ERROR);
        // The name is stored before the existence check because getSequenceFile reads it. Once
        // built, that File is cached.
        _sequenceFileName = fName;
        _sequenceFile = null;
        if (!getSequenceFile().exists()) throw new FileNotFoundException(SEQUENCE_FILE_ERROR);
        uk.org.minerio.control.Sequence.setFileName(fName); //@see Sequence
        // Publishes the base name, for example "patrol.ops" gives "patrol".
        SequencerProperties.id.changed(firer, null, getSequenceFileId());
    }

    /**
     * Clears the current sequence list.
     * SEQ.
     * @see Sequence#resetSequence
     */
    public static void clearSequence(){
        uk.org.minerio.control.Sequence.getInstance().resetSequence();
    }

    /**
     * Save the current sequence to disk. Will allow the sent copy of the
     * sequence to be saved to disk as a brand new sequence file.
     * SEQ.
     * @param fname the filename for the sequence file
     * @throws FileNotFoundException
     * @see Sequence#saveSequence
     */
    public static void saveSequence(final String fname) throws FileNotFoundException {
        uk.org.minerio.control.Sequence.getInstance().saveSequence(fname);
    }

    /**
     * Load the sequence file into the list of sequence objects.
     * SEQ.
     * @return List of validated/created Sequence.Preset objects.
     * @throws FileNotFoundException
     */
    public List<uk.org.minerio.control.Sequence.Preset> loadSequence() throws FileNotFoundException{
        return uk.org.minerio.control.Sequence.getInstance().loadSequence(getSequenceFile());
    }

    /**
     * Sets a new sequence from a copy of the given list.
     * SEQ.
     * @param sequence a list of SequenceObjects
     * @see Sequence#setSequence
     */
    public static void setSequence(final List<uk.org.minerio.control.Sequence.Preset> sequence){
        // The list is copied, so later changes to the caller's list do not reach the sequence.
        uk.org.minerio.control.Sequence.setSequence(new ArrayList<uk.org.minerio.control.Sequence.Preset>(sequence));
    }

    /*
     * Set whether the sequence should loop or not.
     * SEQ.
     */
    public static void setLooping(final boolean loop) {
        uk.org.minerio.control.Sequence.setLooping(loop);
    }

    /**
     Start the sequencer allowing it to run.
     */
    public void start() {
        // Runs on its own thread, so the caller does not block while tasks are built and handed
        // off.
        new ThreadPerTaskExecutor().execute(this);
    }

    /**
     Stop the sequencer. Triggers the stop method on each Task.
     @see Sequencer#terminateSequence
     */
    public void stop() {
        stopSequence();
    }

    /**
     Initialise/Execute the sequencer with default settings.
     @see Sequencer#initialise
     @see Sequencer#executeSequence
     */
    public void run() {
        // A sequence already prepared by initialise() is reused. Any other state rebuilds the task
        // lists.
        if (_status != SequencerControl.SequencerStatus.INIT) {
            initialiseSequence();
        }
        runSequence();
    }

    /*
     * Is the sequencer current set to loop?
     * SEQ.
     */
    public static boolean isLooping() {
        return uk.org.minerio.control.Sequence.isLooping();
    }

    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     * @param listener  The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered for all properties.
     * @param listener  The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     Returns the current state of the sequencer.
     @return current state
     @see SequencerControl.SequencerStatus
     */
    public SequencerControl.SequencerStatus getStatus() {
        return _status;
    }

    /**
     Prepare a Sequence to be executed. A Sequence only needs to be prepared once but can be executed multiple times.
     @see Sequencer#initialiseSequence
     */
    public void initialise(){
        initialiseSequence();
    }

    /**
     Start/execute the sequence.
     @see Sequencer#executeSequence
     */
    private void runSequence(){
        executeSequence();
    }

    /**
     * Stop the sequence from running.
     * @see Sequencer#terminateSequence
     */
    private void stopSequence(){
        terminateSequence();
    }

    /**
     Set the state of the sequencer.
     @see SequencerControl.SequencerStatus
     @param s sequencer state
     */
    public void setStatus(final SequencerControl.SequencerStatus s) {
        _status = s;
        SequencerProperties.status.changed(firer, null, _status);
    }

    /**
     * Returns the base name of the file containing presets to be run.
     * @return basename string
     */
    private String getSequenceFileId(){
        // Cuts at the first dot, so "a.b.ops" gives "a", and a name without a dot is returned
        // whole.
        final int i = _sequenceFileName.indexOf('.');
        final int index = (i == -1)?_sequenceFileName.length():i;
        return _sequenceFileName.substring(0, index);
    }

    /**
     * Returns the sequence File name containing presets to be run.
     * @return the sequenceFilename
     */
    public File getSequenceFile(){
        // Built on first use and cached until the name or directory changes. With no directory the name is taken relative to the working
        // directory.
        if(_sequenceFile == null) {
            _sequenceFile = (_presetDirectoryName == null)? new File(_sequenceFileName): new File(_presetDirectoryName, _sequenceFileName);
        }
        return _sequenceFile;
    }

    /**
     * Returns the complete list.
     * SEQ.
     * @return list of presets
     * @see Sequence#getSequence
     */
    public static List<uk.org.minerio.control.Sequence.Preset> getSequence() {
        return uk.org.minerio.control.Sequence.getSequence();
    }

    /**
     * Return the total time for all presets in the list (repeat period).
     * @return repeat period in msecs.
     */
    private long getRepeatPeriod(){
        // Computed once per initialisation as the sum of dwell times, for example 10000 + 20000 + 15000 = 45000 ms. A
        // result of 0 is recomputed on every call.
        if (_period == 0) {
            for(uk.org.minerio.control.Sequence.Preset p : getSequence()) _period += p.getDTMilliseconds();
        }
        return _period;
    }

    /**
     * Return the terminator task, delayed by the repeat period plus a small delta.
     * @return the terminator task
     */
    private TerminatorTask getTerminatorTask() {
        // Created once per initialisation, with a delay of the repeat period plus 1000 ms, for example 45000 + 1000 =
        // 46000 ms.
        if (_terminatorTask == null) _terminatorTask = new TerminatorTask(getRepeatPeriod() + TERMINATOR_DELTA);
        return _terminatorTask;
    }

    /**
     * Return the ThreadPerTaskExecutor for the terminator task.
     * Used to execute the task which triggers the termination of the sequence.
     * @return terminator
     * @see ThreadPerTaskExecutor
     */
    private Executor getTerminator(){
        if (_terminator == null) _terminator = new ThreadPerTaskExecutor();
        return _terminator;
    }

    /**
     * Both lists are cleared together so they stay aligned by index.
     */
    private void resetSequence(){
        tasks.clear();
        executors.clear();
    }

    /**
     * For each preset in the sequence, creates a Task and an executor to run it.
     */
    private void initialiseSequence() {
        resetSequence();
        _period = 0;
        _terminatorTask = null;
        int index = 0;
        // Start offsets accumulate. Dwell times of 10 s, 20 s and 15 s give delays of 0, 10000 and
        // 30000 ms.
        long delay = 0;

        for (uk.org.minerio.control.Sequence.Preset p : getSequence()) {
            p.setPresetPathName(_presetDirectoryName);
            File pf = new File(p.getPresetPathName(), p.getPresetFileName());
            // Every task gets the same repeat period, so when looping, preset k runs again at its
            // delay plus each multiple of the period.
            SequenceTask st = new SequenceTask(pf, p.getID(), index++, delay, p.getDTMilliseconds(), getRepeatPeriod(), isLooping());
            ThreadPerTaskExecutor te = new ThreadPerTaskExecutor();
            tasks.add(st);
            executors.add(te);
            delay += p.getDTMilliseconds();
        }

        // Only a non-looping sequence gets the terminator, and it is appended after all preset
        // tasks.
        if(!isLooping()){
            tasks.add(getTerminatorTask());
            executors.add(getTerminator());
        }

        setStatus(SequencerControl.SequencerStatus.INIT);
    }

    /**
     * Executes each Task in the same order they where added.
     */
    private void executeSequence(){
        int i = 0;
        // Executor i runs task i, which holds because both lists are filled in lockstep. Each run
        // only schedules timers, so presets fire later.
        for(Executor e: executors) e.execute(tasks.get(i++));
        // RUN is set once every task is handed off, not when the first preset actually starts.
        setStatus(SequencerControl.SequencerStatus.RUN);
    }

    /**
     * Scans the Task list and calls Task.stop()
     * @see Task#stop
     */
    private void terminateSequence(){
        // Cancels each preset's timers and the terminator's timer.
        synchronized (tasks) {
            for(Task st: tasks) st.stop();
        }
        setStatus(SequencerControl.SequencerStatus.STOP);
    }

    /**
     * Acquires the sequence semaphore, blocking until it is available.
     */
    private void getLock(){
        try {
            // One fair permit, taken by a preset's start task and given back by its end task. A
            // start that fires before the previous end blocks its timer thread until the release.
            mySem.acquire();
        } catch (InterruptedException ex) {
            // On interrupt this logs and returns without a permit, and the caller carries on
            // either way.
            MineRioLog.logError(Sequencer.class, SequencerControl.SequencerErrorCodes.SEQUENCE_SEMAPHORE_LOCK.getMessage(), ex );
        }
    }

    /**
     * Releases the sequence semaphore.
     */
    private void releaseLock(){
        // Usually called from a different timer thread than the one that acquired. A Semaphore has
        // no owner, so this is allowed.
        mySem.release();
    }

    /**
     * Task executor that defines a new thread to execute a run() method.
     */
    final static class ThreadPerTaskExecutor implements Executor {
        public void execute(final Runnable r) {
            // Every call starts a new thread.
            new Thread(r).start();
        }
    }

    interface Task extends Runnable {
        /**
         * Stops this task.
         */
        public void stop();
    }

    /**
     * When a SequenceTask is created, it is given a delay, a timer associated with its delay
     * and and associated timertask. When the delay has elapsed, then the timertask is performed.
     */
    final class SequenceTask implements Task {

        private final File presetFile;
        /**
         * Starts the preset.
         */
        private Timer startTimer;
        /**
         * Ends the preset.
         */
        private Timer endTimer;
        /**
         * Updates the displayed progress bar as to how far the preset/sequence has progressed.
         */
        private Timer pstat;
        /**
         * The wrapped Preset start task.
         * @see PresetTimerStartTask.run
         */
        private PresetTimerStartTask startTimerTask;
        /**
         * The wrapped Preset end task.
         * @see PresetTimerEndTask.run
         */
        private PresetTimerEndTask pett;
        /**
         * The wrapped updating display progress bar task.
         * @see PresetStatusTask.run
         */
        private PresetStatusTask pstatt;
        /**
         * The preset identifier.
         */
        private final String id;
        /**
         * The specific sequence index currently running by this task.
         */
        private final int index;
        /**
         * The dwell time of the preset.
         */
        private final long duration;
        /**
         * The total length of the sequence.
         */
        private final long period;
        /**
         * Used to enable periodic/looping behaviour in timer tasks.
         */
        private final boolean periodic;
        /**
         * The delay before executing the associated task.
         */
        private final long delay;
        /**
         * Set while this task's start holds the sequence permit.
         */
        private final AtomicBoolean locked = new AtomicBoolean();
        /**
         * delay, dwellTime and repeatTime are in milliseconds.
         */
        SequenceTask(
                final File presetFile,
                final String id,
                final int index,
                final long delay,
                final long dwellTime,
                final long repeatTime,
                final boolean repeat){
            this.presetFile = presetFile;
            this.id = id;
            this.index = index;
            this.delay = delay;
            this.duration = dwellTime;
            this.period = repeatTime;
            this.periodic = repeat;
        }

        /**
         * Queues the preset/sequence.
         * @see SequenceTask#runTask
         */
        public void run() {
            runTask();
        }

        /**
         * Stops execution of the task.
         */
        public void stop() {
            // The getters create a timer if none exists yet, so stop works even on a task that
            // never ran.
            getTimerStatus().cancel();
            getTimerStart().cancel();
            getTimerEnd().cancel();
            if (locked.getAndSet(false)) releaseLock();
        }

        private Timer getTimerStart() {
            // Each Timer owns a thread, named with the preset id.
            if (startTimer == null) startTimer = new Timer("Preset Start - " + id);
            return startTimer;
        }

        private Timer getTimerEnd() {
            if (endTimer == null) endTimer = new Timer("Preset End - " + id);
            return endTimer;
        }

        private Timer getTimerStatus() {
            if (pstat == null) pstat = new Timer("Preset - " + id + " progress");
            return pstat;
        }

        private void freeTimerStatus() {
            // A cancelled Timer cannot schedule again. Clearing the field makes the next start
            // build a fresh one.
            getTimerStatus().cancel();
            pstat = null;
        }

        /**
         * Created once. When looping it is scheduled once with a period, so it is never scheduled
         * twice.
         */
        private PresetTimerStartTask getTimerStartTask(){
            if(startTimerTask == null) startTimerTask = new PresetTimerStartTask(id);
            return startTimerTask;
        }

        private PresetStatusTask getTimerStatusTask(){
            if(pstatt == null) pstatt = new PresetStatusTask();
            return pstatt;
        }
        private void freeTimerStatusTask(){
            // A TimerTask can be scheduled only once. Clearing it lets the next preset start
            // schedule a new progress task.
            getTimerStatusTask().cancel();
            pstatt = null;
        }

        private PresetTimerEndTask getTimerEndTask(){
            if(pett == null) pett = new PresetTimerEndTask();
            return pett;
        }

        private void setTimerTask(Timer t, TimerTask tt, long delay, long period, boolean periodic) {
            try {
                // With a period, the task repeats. A preset at 10000 ms with a 45000 ms period
                // runs again at 55000 ms.
                if(periodic) t.schedule(tt, delay, period);
                else t.schedule(tt, delay);
            } catch(IllegalStateException ex) {
                // Thrown when stop has cancelled the timer or the task was already scheduled. It
                // is logged and ignored.
                MineRioLog.logDebug(Sequencer.class, "Timers already cancelled", ex);
            }
        }

        private void runTask() {
            setTimerTask(getTimerStart(), getTimerStartTask(), delay, period, periodic);
            // The end fires after the dwell time, for example delay 10000 plus dwell 20000 gives
            // 30000 ms.
            setTimerTask(getTimerEnd(), getTimerEndTask(), delay + duration, period, periodic);
        }

        private File getFileName(){
            return presetFile;
        }

        private int getIndex(){
            return index;
        }

        private int getDurationSecs(){
            // Truncates to whole seconds, so 12500 ms gives 12.
            return (int) (duration/1000);
        }

        /**
         * Task that publishes the preset's display parameters and starts its progress timer.
         * @see Sequencer
         */
        final class PresetTimerStartTask extends TimerTask {
            /* Progress timer start delay and period in milliseconds */
            private final static long updateStart = 0;
            /**
             * Progress ticks every 1000 ms, starting at once.
             */
            private final static long updatePeriod = 1000;
            /**
            * The preset identifier.
            */
            private final String id;

            PresetTimerStartTask(final String id){
                this.id = id;
            }

            private void setDisplayParameters(){
                SequencerProperties.presetId.changed(firer, null, id);
                SequencerProperties.preset.changed(firer, null, getFileName());
                SequencerProperties.index.changed(firer, null, getIndex());
                SequencerProperties.min.changed(firer, null, 0);
                SequencerProperties.max.changed(firer, null, getDurationSecs());
            }

            private void setDisplayTimer(){
                setTimerTask(getTimerStatus(), getTimerStatusTask(), updateStart, updatePeriod, true);
            }

            @Override
            public void run() {
                try {
                    // Waits here until the previous preset's end task releases the permit.
                    getLock();
                    locked.set(true);
                    setDisplayTimer();
                    setDisplayParameters();
                } catch(RuntimeException e) {
                    // Passed to the handler rather than thrown. An exception escaping a TimerTask
                    // ends that Timer's thread and cancels the Timer.
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }

        final class PresetTimerEndTask extends TimerTask {
            @Override
            public void run(){
                try {
                    // Released first so the next preset's start can go ahead. Then the progress
                    // task and timer are dropped so that start builds new ones.
                    if (locked.getAndSet(false)) releaseLock();
                    freeTimerStatusTask();
                    freeTimerStatus();
                } catch(RuntimeException e) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                 }
            }
        }

        /**
         * Task that fires an incrementing progress value on each run.
         */
        final class PresetStatusTask extends TimerTask {
            /**
             * The first value sent is 1. Each preset gets a fresh task, so the count restarts.
             */
            Integer i = 1;
            @Override
             public void run() {
                try {
                    SequencerProperties.progress.changed(firer, null, i++);
                } catch(RuntimeException e) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
    }

    /**
     * Task that signals the termination of a non-looping sequence once the repeat period
     * (the total time of all presets) plus a small delta has elapsed.
     */
    private final class TerminatorTask implements Task {
        private Timer timer;
        private TerminatorTimerTask timerTask;
        private final long delay;
        TerminatorTask(final long delay){
            this.delay = delay;
        }

        private Timer getTimer(){
            // An unnamed Timer with a thread of its own.
            if(timer == null) timer = new Timer();
            return timer;
        }

        private TerminatorTimerTask getTimerTask(){
            if(timerTask==null) timerTask = new TerminatorTimerTask();
            return timerTask;
        }

        private void setTimerTask(Timer t, TimerTask tt, long delay) {
            // One-shot. Running this twice would schedule the same TimerTask again, which Timer
            // rejects.
            t.schedule(tt, delay);
        }

        public void run(){
            setTimerTask(getTimer(), getTimerTask(), delay);
        }

        /**
         * Helper simply used to fire the TERMINATE sequence status.
         */
        private final class TerminatorTimerTask extends TimerTask {
            public void run(){
                try {
                    // Waits for the permit, so TERMINATE is not sent while a preset is inside its
                    // dwell window.
                    getLock();
                    // Fires the property directly and does not call setStatus, so _status keeps
                    // its previous value.
                    SequencerProperties.status.changed(firer, null, SequencerControl.SequencerStatus.TERMINATE);
                    releaseLock();
                } catch(RuntimeException e) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }

        /**
         * Cancels the timer, so a stopped sequence does not signal termination.
         */
        public void stop(){ getTimer().cancel(); }
    }
}
