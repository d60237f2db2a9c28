/*
 * Sets up an FFmpeg video codec context for AVI output and writes already-encoded frames into the
 * export file's format context. open fixes the encoder settings; writeVideoFrame drops a leading
 * start-of-sequence header when one is present, wraps the remaining bytes in a packet carrying the
 * timestamp and key flag, and frees the packet after writing it. close has nothing to release.
 */
package uk.org.minerio.export;

import java.nio.ByteBuffer;
import java.util.Arrays;

import uk.org.minerio.adffmpeg.ADFFMPEG;
import uk.org.minerio.adffmpeg.ADFFMPEGConstants;
import uk.org.minerio.adffmpeg.AVCodecContext;
import uk.org.minerio.adffmpeg.AVPacket;
import uk.org.minerio.adffmpeg.PixelFormat;

public final class AviFormat implements ExportFormat
{

    @Override
    public String getExtension()
    {
        return ".avi";
    }

    @Override
    public void open(AVCodecContext videoCodecContext, ExportFile exportFile)
    {
        videoCodecContext.setBit_rate(400000);
        /* frames per second */
        videoCodecContext.getTime_base().setNum(1);
        videoCodecContext.getTime_base().setDen(ExportFile.FRAME_RATE);

        videoCodecContext.setPix_fmt(PixelFormat.PIX_FMT_YUV420P);
        // some formats want stream headers to be separate
        videoCodecContext.setFlags(videoCodecContext.getFlags() | ADFFMPEGConstants.CODEC_FLAG_GLOBAL_HEADER);
        // A GOP size of 12 means at most 12 frames between key frames.
        videoCodecContext.setGop_size(12);
        videoCodecContext.setMe_method(1);
    }

    @Override
    public void close(ExportFile exportFile)
    {
        //have to do nothing here
    }

    @Override
    public int getTargetWidth()
    {
        return 0;
    }

    @Override
    public int getTargetHeight()
    {
        return 0;
    }

    @Override
    public boolean isMPEG2()
    {
        return false;
    }

    @Override
    public void writeVideoFrame(ExportFile exportFile, ByteBuffer data, int dataSize, long timestamp, boolean keyFrame)
    {
        final AVPacket packet = new AVPacket();
        final byte[] imageDataStart = new byte[4];
        // Reads from the buffer's current position, so at least four bytes must remain or a
        // BufferUnderflowException is thrown.
        data.get(imageDataStart);
        ByteBuffer dataWithoutSOS = null;
        if (Arrays.equals(imageDataStart, ExportFile.START_OF_SEQUENCE_CODE))
        {
            // The position is set absolutely, so the header length counts from index 0; the slice
            // shares the frame's bytes rather than copying them.
            data.position(ExportFile.START_OF_SEQUENCE_TEMPLATE.length);
            dataWithoutSOS = data.slice();
        }
        // Restores position 0 so the whole buffer is sent when no header was found; the slice
        // keeps its own position.
        data.rewind();

        ADFFMPEG.av_init_packet(packet);
        if (dataWithoutSOS != null)
        {
            packet.setData(dataWithoutSOS);
            // dataSize covers the whole frame, so the header length is subtracted to match the
            // slice.
            packet.setSize(dataSize - ExportFile.START_OF_SEQUENCE_TEMPLATE.length);
        }
        else
        {
            packet.setData(data);
            packet.setSize(dataSize);
        }
        packet.setPts(timestamp);
        if (keyFrame) packet.setFlags(packet.getFlags() | ADFFMPEGConstants.PKT_FLAG_KEY);
        ADFFMPEG.av_write_frame(exportFile.outputFormatContext, packet);
        // Each call builds and frees its own packet, so none is reused between frames.
        ADFFMPEG.av_free_packet(packet);
    }
    
}
