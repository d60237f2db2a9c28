package uk.org.minerio.data;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import uk.org.minerio.util.FFMPEGCodec;

final class MJPEGDecoder extends VideoDecoder {

	/**
	 * The codec is static, so every MJPEG decoder in the process shares it.
	 */
	private static final FFMPEGCodec codec = new FFMPEGCodec("mjpeg");
	
	public MJPEGDecoder(DataStream stream, int channel) {
		super(stream, channel, DataBuffer.Encoding.JPEG);
	}

	@Override
	public synchronized Image decodeVideo(DataBuffer buffer) {
	
		Image returnValue = null;
		
		if (buffer.getSource() == getStream() && 
				buffer.getChannel() == getChannel() && buffer.getEncoding() == getEncoding()) {
			
			// The frame is copied from the buffer's position, remaining() bytes long.
			byte[] jpeg = new byte[buffer.getData().remaining()];
			buffer.getData().duplicate().get(jpeg);
			
			// Decode the image
			synchronized (codec) {
				// The lock covers the decode and the width and height reads, so another instance
				// cannot change the frame size in between.
				int[] pixels = codec.decode(jpeg, buffer.getData().remaining());
				MemoryImageSource mis = new MemoryImageSource(codec.getFrameWidth(), codec.getFrameHeight(), pixels, 0, codec.getFrameWidth());
				returnValue = Toolkit.getDefaultToolkit().createImage(mis);
			}
			
		} else {
			// Buffers from another stream, channel or encoding are rejected, not decoded.
			throw new DecoderException("Attempting to decode JPEG data with wrong decoder instance");
		}
		
		return returnValue;
	}

	// The codec is shared by all instances, so it is not closed here
	@Override
	public synchronized void dispose() {
	}

}
