package uk.org.minerio.io;

import fj.data.Option;

/**
 * One stage of a {@link NetworkPipeline}: it takes each {@link ImageBuffer} read from the network,
 * handles it and hands it on to the stage after it.
 */
public abstract class PipelineStage {
    private volatile Option<PipelineStage> next = Option.none();

    public abstract void enqueue(ImageBuffer buffer) throws StopPipelineException;

    public abstract void close();

    public boolean isAlive() {
        return true;
    }

    /** The stage buffers go to after this one, if any. */
    public final Iterable<PipelineStage> nextStage() {
        return next;
    }

    final void setNextStage(PipelineStage stage) {
        next = Option.some(stage);
    }
}
