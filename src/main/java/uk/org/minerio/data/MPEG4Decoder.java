/*
 * Decodes MPEG4 frames into AWT Images. Each instance owns its own codec, so the frame size and
 * decoding state belong to one stream channel.
 */
package uk.org.minerio.data;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import uk.org.minerio.util.FFMPEGCodec;

final class MPEG4Decoder extends VideoDecoder {

	private final FFMPEGCodec codec = new FFMPEGCodec("mpeg4");
	
	public MPEG4Decoder(DataStream stream, int channel) {
		super(stream, channel, DataBuffer.Encoding.MPEG4);
	}

	@Override
	public Image decodeVideo(DataBuffer buffer) {
		
		Image returnValue = null;
		
		if (buffer.getSource() == getStream() && 
				buffer.getChannel() == getChannel() && buffer.getEncoding() == getEncoding()) {
			
			// The remaining bytes from the buffer's position are copied through a duplicate, so
			// the buffer's own position stays unchanged for other readers.
			byte[] mpeg4 = new byte[buffer.getData().remaining()];
			buffer.getData().duplicate().get(mpeg4);
			
			// Decode the image
			int[] pixels = codec.decode(mpeg4, buffer.getData().remaining());
			MemoryImageSource mis = new MemoryImageSource(codec.getFrameWidth(), codec.getFrameHeight(), pixels, 0, codec.getFrameWidth());
			returnValue = Toolkit.getDefaultToolkit().createImage(mis);
			
		} else {
			throw new DecoderException("Attempting to decode MPEG4 data with wrong decoder instance");
		}
		
		return returnValue;
	}

	@Override
	public void dispose() {
		// Releases this instance's codec; DecoderFactory.destroyVideoDecoder calls this after
		// removing the decoder.
		codec.closeCodec();
	}

}
