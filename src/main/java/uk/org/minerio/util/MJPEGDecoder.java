package uk.org.minerio.util;

import uk.org.minerio.codecs.IJPEGDecoder;
import uk.org.minerio.graphics.PixMap;

/**
 * JPEG Codec manager. Used to decode JPEGs into PixMaps. 
 */
public class MJPEGDecoder implements IJPEGDecoder
{
	private static MJPEGDecoder _instance;
	
	/**
	 * One codec is shared by every caller, which is why decodeJPEG is synchronized.
	 */
	private final FFMPEGCodec codec = new FFMPEGCodec("mjpeg");
	
	private MJPEGDecoder()
	{
	}

	/**
	 * Get the singleton instance of the MJPEGDecoder class.
	 * 
	 * @return the shared MJPEGDecoder
	 */
	public static MJPEGDecoder getInstance()
	{
		if (_instance == null)
		{
			_instance = new MJPEGDecoder();
		}
		
		return _instance;
	}
	
	/**
	 * Decode a JPEG in a byte array into a PixMap.
	 */
	@Override
	public synchronized boolean decodeJPEG(byte[] jpegData, PixMap pixMap)
	{
		boolean retBoolean = false;
		// A null array or null pixMap returns false without touching the codec.
		if (jpegData != null && pixMap != null)
		{
			// The whole array is decoded; there is no separate length as in the MPEG-4 decoders.
			int[] rgbData = codec.decode(jpegData, jpegData.length);
			int width = codec.getFrameWidth();
			int height = codec.getFrameHeight();
			retBoolean = pixMap.setPixels(width, height, rgbData);
		}
		
		return retBoolean;
	}
}
