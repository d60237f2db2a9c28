/*
 * Configures an FFmpeg codec context for MPEG-2 video, with picture size and frame rate taken from
 * a PAL or NTSC standard, and writes already-encoded frames as packets to an export file's output
 * format context. A VideoTranscoder from mpeg4 to mpeg2video at the standard's size is built in
 * the constructor and reset in close. close also frees the output format and codec contexts, so
 * every writeVideoFrame call has to come before it.
 */
package uk.org.minerio.export;

import java.nio.ByteBuffer;

import uk.org.minerio.adffmpeg.ADFFMPEG;
import uk.org.minerio.adffmpeg.AVCodecContext;
import uk.org.minerio.adffmpeg.AVMediaType;
import uk.org.minerio.adffmpeg.AVPacket;
import uk.org.minerio.adffmpeg.CodecID;
import uk.org.minerio.adffmpeg.PixelFormat;
import uk.org.minerio.util.VideoTranscoder;

public class Mpeg2Format implements ExportFormat {

    final VideoTranscoder videoTranscoder;
    final PalOrNtsc palOrNtsc;

    public Mpeg2Format(PalOrNtsc palOrNtsc) {
        this.palOrNtsc = palOrNtsc;
        videoTranscoder = new VideoTranscoder("mpeg4", "mpeg2video", palOrNtsc.getWidth(), palOrNtsc.getHeight());
    }

    @Override
    public String getExtension() {
        return ".m2v";
    }

    @Override
    public void open(AVCodecContext videoCodecContext, ExportFile exportFile) {
        videoCodecContext.setRc_buffer_size(1835000);
        videoCodecContext.setCodec_id(CodecID.CODEC_ID_MPEG2VIDEO);
        videoCodecContext.setCodec_type(AVMediaType.AVMEDIA_TYPE_VIDEO);
        videoCodecContext.setBit_rate(4194304);
        videoCodecContext.setWidth(palOrNtsc.getWidth());
        videoCodecContext.setHeight(palOrNtsc.getHeight());
        // The time base is 1/framesPerSecond, so one timestamp unit is one frame: 1/25 for PAL and
        // 1/30 for NTSC.
        videoCodecContext.getTime_base().setDen(palOrNtsc.getFramesPerSecond());
        videoCodecContext.getTime_base().setNum(1);
        videoCodecContext.setGop_size(12);
        videoCodecContext.setPix_fmt(PixelFormat.PIX_FMT_YUV420P);
        // Adds the global-header flag and keeps any flags already set, so FFmpeg writes the stream
        // headers once as codec extradata.
        videoCodecContext.setFlags(videoCodecContext.getFlags() | ADFFMPEG.CODEC_FLAG_GLOBAL_HEADER);
        videoCodecContext.setMe_method(1);

    }

    @Override
    public void close(ExportFile exportFile) {
        videoTranscoder.reset();
        ADFFMPEG.av_free(exportFile.outputFormatContext.getVoidPointer());
        ADFFMPEG.av_free(exportFile.outputVideoCodecContext.getVoidPointer());
    }

    @Override
    public void writeVideoFrame(ExportFile exportFile, ByteBuffer data, int dataSize, long timestamp, boolean keyFrame) {

		final AVPacket packet = new AVPacket();

		// The copy is read from a duplicate, so the caller's buffer keeps its position. The copy
		// starts at data's current position, and put throws BufferOverflowException when more than
		// dataSize bytes remain.
		final ByteBuffer duplicate = data.duplicate();
        final ByteBuffer copy = ByteBuffer.allocateDirect(dataSize);
		copy.put(duplicate);
		// Rewinds so the packet reads the frame from its first byte, not from the end left by put.
		copy.position(0);
		packet.setData(copy);

		packet.setSize(dataSize);
        packet.setPts(timestamp);
        // Only key frames get the key flag; every other frame keeps the packet's default flags.
        if (keyFrame) {
            packet.setFlags(packet.getFlags() | ADFFMPEG.PKT_FLAG_KEY);
        }
		ADFFMPEG.av_write_frame(exportFile.outputFormatContext, packet);
        ADFFMPEG.av_free_packet(packet);
    }

    @Override
    public int getTargetWidth() {
        return palOrNtsc.getWidth();
    }

    @Override
    public int getTargetHeight() {
        return palOrNtsc.getHeight();
    }

    @Override
    public boolean isMPEG2() {
        return true;
    }
}
