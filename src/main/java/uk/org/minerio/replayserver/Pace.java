package uk.org.minerio.replayserver;

import uk.org.minerio.util.TimingContext;

/**
 * Decides how long a video task waits between two records it pushes. Every pace also ends the
 * task when another request waits for its context (the same client sent a new command).
 */
interface Pace {

    /**
     * No wait: records go out as fast as the client takes them (downloads, and fast forward or
     * rewind without a multiplier).
     */
    Pace NONE = new Pace() {
        @Override
        public void paceOutput(ReplayContext.VideoTask task, ReplayContext context) {
            if (context.hasPendingRequest()) {
                task.indexPosition = null;
            }
        }
    };

    /**
     * Keeps the records' own spacing, scaled by the task's speed multiplier. A gap of more than
     * five seconds in the recording is skipped at once.
     */
    Pace RECORDED = new Pace() {
        @Override
        public void paceOutput(ReplayContext.VideoTask task, ReplayContext context) {
            TimingContext timing = task.getTimingContext();
            long next = task.indexPosition.getTimestamp();
            long timeDelta = timing.getDataElapsedTimeTo(next) - timing.getTargetElapsedTime();

            if (timeDelta > 5000) {
                timing.setRealStartTime();
                timing.setDataStartTime(next);
            } else if (timeDelta > TimingContext.getShortestSleepTime()) {
                try {
                    Thread.sleep(timeDelta);
                } catch (InterruptedException ex) {
                    // the task's loop checks the flag
                    Thread.currentThread().interrupt();
                }
            }
            NONE.paceOutput(task, context);
        }
    };

    void paceOutput(ReplayContext.VideoTask task, ReplayContext context);
}
