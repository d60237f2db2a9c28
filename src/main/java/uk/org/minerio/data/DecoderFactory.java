/*
 * Hands out video decoders, reusing the same one for each stream, channel and encoding. A static
 * listener removes and disposes every decoder of a stream once that stream fails or stops. All
 * access to the shared decoder list is synchronized on that list.
 */
package uk.org.minerio.data;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class DecoderFactory {

	private static final DataStreamListener dataStreamHandler = new DataStreamHandler();
	private static final List<VideoDecoder> videoDecoders = new LinkedList<VideoDecoder>();
	private static final TextDecoder textDecoder = new TextDecoder();
	
	private DecoderFactory() {
		
	}
	
	static VideoDecoder createVideoDecoderFor(DataBuffer buffer) {
		
		VideoDecoder returnValue = null;
		
		synchronized (videoDecoders) {
			
			for (VideoDecoder decoder : videoDecoders) {
				// A match needs the same stream object (identity) plus an equal channel and
				// encoding.
				if (decoder.getStream() == buffer.getSource() &&
						decoder.getChannel() == buffer.getChannel() &&
						decoder.getEncoding() == buffer.getEncoding()) {
					returnValue = decoder;
					break;
				}
			}
			
			if (returnValue == null) {
				// Only MPEG4 and JPEG get a decoder. Any other encoding returns null and registers
				// nothing.
				switch (buffer.getEncoding()) {
				case MPEG4:
					returnValue = new MPEG4Decoder(buffer.getSource(), buffer.getChannel());
					break;
				case JPEG:
					returnValue = new MJPEGDecoder(buffer.getSource(), buffer.getChannel());
					break;
				default:
					break;
				}
				
				if (returnValue != null) {
					// A listener is added to the stream each time a new decoder is made for it, so
					// failure or stop events reach the handler.
					buffer.getSource().addDataStreamListener(dataStreamHandler);
					videoDecoders.add(returnValue);
				}
			}

			return returnValue;
		}
	}
	
	static void destroyVideoDecoder(VideoDecoder decoder) {
	
		synchronized (videoDecoders) {
			if (videoDecoders.contains(decoder)) videoDecoders.remove(decoder);
		}
		
		// dispose runs outside the lock, after the decoder has left the list.
		decoder.dispose();
		
	}
	
	static TextDecoder createTextDecoderFor(DataBuffer buffer) {
		TextDecoder decoder = null;
		// Text buffers all share one TextDecoder, and any other data type gets null.
		if (buffer.getDataType() == DataBuffer.DataType.TEXT) decoder = textDecoder;

		return decoder;
	}
	
	private static class DataStreamHandler implements DataStreamListener {
		
		@Override
		public void processDataStreamEvent(DataStreamEvent event) {
			DataStream source = event.getSource();
			if (source.getState() == DataStream.State.FAILED || source.getState() == DataStream.State.STOPPED) {
				synchronized (videoDecoders) {
					Iterator<VideoDecoder> i = videoDecoders.iterator();
					while (i.hasNext()) {
						VideoDecoder decoder = i.next();
						if (decoder.getStream() == source) {
							i.remove();
							// Calling this inside the synchronized block is allowed because Java
							// monitors are reentrant. The decoder was already removed by the
							// iterator, so only dispose takes effect.
							destroyVideoDecoder(decoder);
						}
					}
				}
			}
		}
	}
}
