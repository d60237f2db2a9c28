/*
 * Holds one MPEG-4 video frame as VideoData and keeps the optional generic header so that
 * getHeader can return it. The constructor derives the header's video format for the superclass.
 * The comment is parsed from the raw comment bytes on the first request and then cached.
 */
package uk.org.minerio.io.file;

import fj.F;
import fj.data.Option;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MPEG4VideoData extends VideoData
{
    private boolean periodicIFrame;
    private JPEGCommentData commentData;
    private final Option<GenericVideoHeader> header;

    public MPEG4VideoData(int channel, byte[] frame, int recordMode, long timeStamp, int frameOfDay, int platform, @Nullable byte[] commentBytes, boolean commentWasIncluded, int reservedBitmask, Option<GenericVideoHeader> headerOption)
    {
        // The header is mapped to its video format, so a none header passes none to the
        // superclass.
        super(channel, frame, recordMode, timeStamp, frameOfDay, platform, commentBytes, commentWasIncluded, reservedBitmask, headerOption.map(new F<GenericVideoHeader, GenericVideoHeader.VideoFormat>()
        {
            public GenericVideoHeader.VideoFormat f(@NotNull GenericVideoHeader header)
            {
                return header.getVideoFormat();
            }
        }));

        header = headerOption;
    }

    public final boolean isPeriodicIFrame()
    {
        return periodicIFrame;
    }

    final void setPeriodIFrame(boolean periodicIFrame)
    {
        this.periodicIFrame = periodicIFrame;
    }

    @NotNull
    @Override
    public final Option<JPEGCommentData> getComment()
    {
        if (commentData == null)
        {
            // Uses the platform default charset. Parsing runs only while the cache is null, so if
            // it yields null the next call parses again.
            commentData = JPEGCommentData.createFromString(new String(getCommentAsBytes()));
        }
        // fromNull turns a null parse result into none rather than returning null.
        return Option.fromNull(commentData);
    }

    @Override
    public Option<GenericVideoHeader> getHeader()
    {
        return header;
    }
}
