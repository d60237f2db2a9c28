/*
 * Converts strings to and from Base64, always going through UTF-8 bytes and the commons-codec
 * Base64 class. The url variants swap the '=' padding character for '~' and back, and they turn a
 * null or empty input, or a caught encoding error, into an empty string.
 */
package uk.org.minerio.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public final class MineRioBase64
{
	public static String urlEncodeBase64(String raw)
	{
		String retStr = "";

		if (raw != null && raw.length() > 0)
		{
			try
			{
				String enc = encodeBase64(raw);
				// Only padding changes: "a" encodes to "YQ==" and becomes "YQ~~".
				retStr = enc.replace('=', '~');
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		return retStr;
	}


	// Restores the '=' padding and decodes the string.
	public static String urlDecodeBase64(String base64String)
	{
		String retStr = "";

		if (base64String != null && base64String.length() > 0)
		{
			try
			{
				String dec = base64String.replace('~', '=');
				// A decoding failure is printed and the method returns "", so callers cannot tell
				// it apart from empty input.
				retStr = decodeBase64(dec);

			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}

		}

		return retStr;
	}


	public static byte[] encodeBase64bytes(String raw) throws UnsupportedEncodingException
	{
		byte[] enc = null;

		// Null or empty input gives null, not an empty array.
		if (raw != null && raw.length() > 0)
		{
			byte[] rawBytes = raw.getBytes("UTF8");
			enc = encodeBase64(rawBytes);
		}


		return enc;
	}

	public static String encodeBase64(String raw) throws UnsupportedEncodingException
	{
		byte[] encBytes = encodeBase64bytes(raw);
		// Maps the null from encodeBase64bytes to "", so encoding "" yields "".
		return encBytes == null ? "" : new String(encBytes, "UTF8");
	}

	public static byte[] encodeBase64(byte[] b)
	{
		return Base64.encodeBase64(b);
	}

	public static byte[] decodeBase64bytes(String base64String) throws UnsupportedEncodingException
	{
		byte[] dec = null;

		if (base64String != null && base64String.length() > 0)
		{
			// Null or empty input returns null rather than decoding zero bytes.
			dec = decodeBase64(base64String.getBytes("UTF8"));
		}


		return dec;
	}

	public static byte[] decodeBase64(byte[] b)
	{
		return Base64.decodeBase64(b);
	}

	public static String decodeBase64(String base64String) throws IOException
	{
		String retStr = "";

		if (base64String != null && base64String.length() > 0)
		{
			// Converts both ways with UTF8, the same charset used by the
			// byte-array methods.
			byte[] dec = decodeBase64(base64String.getBytes("UTF8"));

			retStr = new String(dec, "UTF8");
		}

		return retStr;
	}

}
