package uk.org.minerio.export;

import java.nio.ByteBuffer;

import uk.org.minerio.adffmpeg.AVCodecContext;

/**
 * An interface to ExportFile specifying a set of methods that must be
 * supplied, generally to support a particular output format.
 *
 */
public interface ExportFormat {
	public String getExtension();
	/**
	 * Called once per copied video stream, after its size, pixel format and B-frame setting are
	 * copied.
	 */
	public void open(AVCodecContext codecContext, ExportFile exportFile);
	public void close(ExportFile exportFile);
	public void writeVideoFrame(ExportFile exportFile, ByteBuffer data, int dataSize,
            long timestamp, boolean keyframe);
	public int getTargetWidth();
	public int getTargetHeight();
	public boolean isMPEG2();
}
