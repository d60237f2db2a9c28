/*
 * Loads named resources as icons, images, properties, text, streams or URLs by asking a list of
 * class loaders in turn. The single instance is created lazily by getResourceHelper, and the
 * static shortcuts simply forward to it. Nothing is found until addClassLoader has registered at
 * least one loader, since every lookup goes through getResource or getResourceStream, which walk
 * the loaders in the order they were added and return the first hit.
 */
package uk.org.minerio.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nullable;

/**
 * Singleton class that helps with loading resources of various types from various handy locations. 
 */
public class ResourceHelper
{

	private static ResourceHelper manager = null;
	
	private ResourceHelper()
	{
	}

	/**
	 * Holds ClassLoader objects only; addClassLoader is the one writer and earlier entries take
	 * priority.
	 */
	private final ArrayList loaders = new ArrayList();
	
	public static ResourceHelper getResourceHelper()
	{
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each making an instance.
		if (manager == null)
		{
			synchronized (ResourceHelper.class)
			{
				if (manager == null)
				{
					manager = new ResourceHelper();
				}
			}
		}
		
		return manager;
	}

	public static ImageIcon getIcon(String name)
	{
		return getResourceHelper().getResourceAsIcon(name);
	}
	
	public static BufferedImage getImage(String name) throws IOException
	{
		return getResourceHelper().getResourceAsImage(name);
	}

	public static InputStream getInputStream(String name)
	{
		return getResourceHelper().getResourceAsStream(name);
	}

	public static Properties getProperties(String name) throws IOException
	{
		return getResourceHelper().getResourceAsProperties(name);
	}

	public static String getText(String name) throws IOException
	{
		return getResourceHelper().getResourceAsString(name);
	}

	public static URL getUrl(String name)
	{
		return getResourceHelper().getResourceAsUrl(name);
	}

	@Nullable
	public ImageIcon getResourceAsIcon(String name)
	{
		
		URL url = getResource(name);
		if (url == null) return null;

		return new ImageIcon(url);
	}
	
	@Nullable
	public BufferedImage getResourceAsImage(String name) throws IOException
	{
		URL url = getResource(name);
		if (url == null) return null;

		// ImageIO.read returns null when no installed reader handles the format, so null here can
		// mean either missing or unreadable.
		return ImageIO.read(url);
	}
	
	@Nullable
	public Properties getResourceAsProperties(String name) throws IOException
	{
		InputStream in = null;
		Properties props = new Properties();

		try {
			in = getResourceStream(name);

			// Null only when no loader finds the resource. A read failure closes the stream and
			// rethrows the error.
			if (in == null) return null;

			props.load(in);
			in.close();
		}
		catch (IOException ex) {

			// Closes the stream quietly before rethrowing so the original load error is the one
			// the caller sees.
			if (in != null) {
				try {
					in.close();
				} catch (IOException scrap) { }
			}
			throw ex;
		}

		return props;
	}
	
	public InputStream getResourceAsStream(String name)
	{
		return getResourceStream(name);
	}
	
	@Nullable
	public String getResourceAsString(String name) throws IOException
	{
		InputStream in = getResourceStream(name);
		if (in == null) return null;

		return getInputStreamAsString(in);
	}
	
	@Nullable
	public URL getResourceAsUrl(String name) {
		URL url = getResource(name);
		if (url == null) return null;
		return url;
	}
	

	public boolean addClassLoader(Class classToLoad)
	{
		boolean retBool = false;

		// Classes loaded by the bootstrap loader report null, so they are skipped and false is
		// returned.
		ClassLoader cl = classToLoad.getClassLoader();
		if (cl != null)
		{
			loaders.add(cl);
			retBool = true;
		}

		return retBool;
	}
	
	private static String getInputStreamAsString(InputStream inStream) throws IOException
	{
		InputStreamReader in = null;
		StringBuffer text = new StringBuffer();

		// wrap the input stream in reader
		try {
			in = new InputStreamReader(inStream);

			// Read text
			char[] buffer = new char[4096];
			int bytes_read;
			// Each read fills up to 4096 chars; only the count actually read is appended, so a
			// final partial buffer adds no stale chars. The reader uses the platform default
			// charset.
			while ((bytes_read = in.read(buffer)) != -1)
			{
				text.append(new String(buffer, 0, bytes_read));
			}
			in.close();

		}
		catch (IOException ex) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) { }
			}
			throw ex;
		}
		return text.toString();
	}

	@Nullable
	private InputStream getResourceStream(String name) {

		// With no registered loaders the loop is empty and null is returned.
		for (Object loaderItem : loaders)
		{
			ClassLoader loader = (ClassLoader) loaderItem;
			InputStream in = loader.getResourceAsStream(name);
			if (in != null) return in;
		}

		return null;
	}
	
	@Nullable
	private URL getResource(String name) {

		for (Object loaderItem : loaders)
		{
			ClassLoader loader = (ClassLoader) loaderItem;
			URL url = loader.getResource(name);
			if (url != null) return url;
		}

		return null;
	}
}
