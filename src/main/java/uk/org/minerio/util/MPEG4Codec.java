/*
 * Turns compressed video frames into PixMaps through an FFMPEGCodec created with "mpeg4", giving
 * every caller context its own codec instance. The single instance comes from getInstance; a
 * caller creates a context per stream, feeds each frame with that context to decodeMPEG4, then
 * releases it through destroyContext. Keeping decoder state inside the context lets independent
 * streams decode side by side, and the contexts vector holds the contexts not yet destroyed.
 */
package uk.org.minerio.util;

import java.util.Vector;

import uk.org.minerio.codecs.IMPEG4Decoder;
import uk.org.minerio.graphics.PixMap;

public class MPEG4Codec implements IMPEG4Decoder
{
	public static class Context implements IMPEG4Decoder.Context
	{
		FFMPEGCodec codec = new FFMPEGCodec("mpeg4");
	}
	
	private static MPEG4Codec _instance;
	
	public static MPEG4Codec getInstance()
	{
		if (_instance == null)
		{
			_instance = new MPEG4Codec();
		}
		
		return _instance;
	}
	
	private final Vector<Context> contexts = new Vector<Context>();
	
	private MPEG4Codec()
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see uk.org.minerio.codecs.IMPEG4Decoder#createContext()
	 */
	@Override
	public IMPEG4Decoder.Context createContext()
	{
		Context retContext = new Context();
		contexts.add(retContext);
		return retContext;
	}

	/*
	 * (non-Javadoc)
	 * @see uk.org.minerio.codecs.IMPEG4Decoder#decodeMPEG4(uk.org.minerio.codecs.IMPEG4Decoder.Context, byte[], int, uk.org.minerio.graphics.PixMap)
	 */
	@Override
	public boolean decodeMPEG4(IMPEG4Decoder.Context context, byte[] mpeg4Data, int length, PixMap pixMap)
	{
		// Only a Context from this class's createContext passes this cast; other contexts throw
		// ClassCastException.
		Context contextImpl = (Context) context;
		int[] rgbData = contextImpl.codec.decode(mpeg4Data, length);
		// These dimensions come from the codec after decoding, so they belong to this frame.
		int width = contextImpl.codec.getFrameWidth();
		int height = contextImpl.codec.getFrameHeight();
		//TODO return value should indicate errors
		return pixMap.setPixels(width, height, rgbData);
	}

	/*
	 * (non-Javadoc)
	 * @see uk.org.minerio.codecs.IMPEG4Decoder#destroyContext(uk.org.minerio.codecs.IMPEG4Decoder.Context)
	 */
	@Override
	public IMPEG4Decoder.Context destroyContext(IMPEG4Decoder.Context context)
	{
		Context retContext = (Context) context;
		// A context that was never created here, or is passed a second time, is not found and is
		// returned as given; a found one yields null.
		if (contexts.remove(retContext))
		{
			// FIXME Context clean up code goes here
			retContext = null;
		}
		
		return retContext;
	}
}
