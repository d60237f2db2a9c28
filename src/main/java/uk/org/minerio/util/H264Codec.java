/*
 * Decodes a stream of compressed video frames into PixMaps using an FFMPEGCodec created with
 * "h264", one codec per context. Callers take the one shared instance from getInstance, call
 * createContext once per stream, pass that context to every decodeMPEG4 call, and finally give it
 * to destroyContext. Decoder state lives in each context, so streams decoded at the same time do
 * not disturb each other, while the contexts vector records which contexts are still live.
 */
package uk.org.minerio.util;

import java.util.Vector;

import uk.org.minerio.codecs.IMPEG4Decoder;
import uk.org.minerio.graphics.PixMap;

public class H264Codec implements IMPEG4Decoder
{
	public static class Context implements IMPEG4Decoder.Context
	{
		FFMPEGCodec codec = new FFMPEGCodec("h264");
	}
	
	private static H264Codec _instance;
	
	public static H264Codec getInstance()
	{
		if (_instance == null)
		{
			_instance = new H264Codec();
		}
		
		return _instance;
	}
	
	private final Vector<Context> contexts = new Vector<Context>();
	
	private H264Codec()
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
		// The cast requires a context made by this class's createContext; one from another decoder
		// raises ClassCastException.
		Context contextImpl = (Context) context;
		int[] rgbData = contextImpl.codec.decode(mpeg4Data, length);
		// Width and height are read after decode, so they describe the frame just decoded.
		int width = contextImpl.codec.getFrameWidth();
		int height = contextImpl.codec.getFrameHeight();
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
		// Removal fails for a context that is unknown or already destroyed; that context is then
		// returned unchanged, while success returns null.
		if (contexts.remove(retContext))
		{
			//FIXME Context clean up code goes here
			retContext = null;
		}
		
		return retContext;
	}
}
