/*
 * Adds a segment number to an MPEG-4 frame. The constructor always passes no header and marks the
 * comment as not included, so getHeader on this type returns none.
 */
package uk.org.minerio.io.file;

import fj.data.Option;

import org.jetbrains.annotations.Nullable;

public final class MPEG4VideoLogData extends MPEG4VideoData
{
    private final int segment;

    public MPEG4VideoLogData(int channel, byte[] frame, int recordMode, int segment, long timeStamp, int frameOfDay, int platform, @Nullable byte[] commentBytes, int reservedBitmask)
    {
        super(channel, frame, recordMode, timeStamp, frameOfDay, platform, commentBytes, false, reservedBitmask, Option.<GenericVideoHeader>none());

        this.segment = segment;
    }

    public int getSegment()
    {
        return segment;
    }
}
