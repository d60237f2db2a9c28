package uk.org.minerio.graphics;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * <code><strong>PixMap</strong></code> HOLDS A SET OF PIXELS WHICH CAN BE
 * USED TO FORM AN IMAGE.
 */
public final class PixMap implements Cloneable, Serializable {
	
	private static final long		serialVersionUID = 2L;
	
	private static final int 		DEFAULT_HEIGHT = 0;
	private static final int 		DEFAULT_WIDTH = 0;
	/**
	 * It has zero length, so all default instances can share it without one changing another.
	 */
	private static final int 		DEFAULT_PIXELS[] = new int[0];
	
	private static final String		PIXELS_CANNOT_BE_NULL = "Class member \"pixels\" cannot be null";
	private static final String		SIZE_CANNOT_BE_NULL = "Class member \"size\" cannot be null";
	
	/** The size of the <code>PixMap</code> */
	private Dimension 				_size;
	
	/** The pixels of the <code>PixMap</code> */
	private int						_pixels[];
	
	/**
	 * Creates an empty <code>PixMap</code> (SEE {@link #setPixels(int, int, int[])}).
	 */
	public PixMap()
	{
		// Zero size with an empty array passes the first check in setPixels, so _size and _pixels
		// are never null afterwards.
		setPixels( DEFAULT_WIDTH, DEFAULT_HEIGHT, DEFAULT_PIXELS );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// This is a shallow copy. The clone shares the pixel array, so a change through one shows
		// in both.
		return super.clone();
	}
	
	/**
	 * Compares this <code>PixMap</code> with the specified object
	 * for equality.
	 * 
	 * @param object The object with which this <code>PixMap</code>
	 * is compared.
	 * <br><br>
	 * @return <code>true</code> if <code>object</code> is a
	 * <code>PixMap</code> and is equal in size and pixels (or if all the 
	 * values are default).
	 */
	public boolean equals( Object object )
	{
		boolean retBoolean = true;
		
		if ( object == null )
		{
			retBoolean = false;
		}
		else if ( object instanceof PixMap )
		{
			PixMap pixMap = (PixMap)object;
			
			// both have to have the same size
			if ( !_size.equals( pixMap._size ) )
			{
				retBoolean = false;
			}
			else if ( !Arrays.equals( _pixels, pixMap._pixels ) )
			{
				retBoolean = false;
			}
		}
		else
		{
			retBoolean = false;
		}
		
		return retBoolean;
	}
	
	/**
	 * Returns a <code>int</code> representing the height of the
	 * <code>PixMap</code>.
	 * 
	 * @return An <code>int</code> representing of the height of the
	 * <code>PixMap</code>.
	 */
	public int getHeight()
	{
		return _size.getHeight();
	}
	
	/**
	 * Returns the array of <code>int</code>s which specify the
	 * pixels of the <code>PixMap</code>.
	 * 
	 * @return The pixels of the <code>PixMap</code>.
	 */
	public int[] getPixels()
	{
		// Returns the stored array itself, not a copy, so writes to it change this PixMap.
		return _pixels;
	}
	
	/**
	 * Returns a <code>int</code> representing the width of the
	 * <code>PixMap</code>.
	 * 
	 * @return An <code>int</code> representing of the width of the
	 * <code>PixMap</code>.
	 */
	public int getWidth()
	{
		return _size.getWidth();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		// Uses only the pixels. Objects equal under equals have equal arrays, so their hashes
		// match.
		return Arrays.hashCode( _pixels );
	}
	
	public boolean isEmpty()
	{
		// The long cast keeps the product from overflowing. In int arithmetic, 65536 x 65536 is 0.
		return( getWidth() * (long)getHeight() == 0 );
	}
	
	/**
	 * Sets the attributes of the <code>PixMap</code> from the parameters. The
	 * dimensions <i><code><b>(width * height)</b></code></i> must match the length
	 * of the pixels array since this will have been generated using those dimensions.
	 * If they do not match then the <code>false</code> value will be returned to
	 * denote failure to process the new values and the attributes of the
	 * <code>PixMap</code> will be left unchanged.
	 * <br><br>
	 * <b><i>NOTE: THIS METHOD IS THE <u>ONLY</u> METHOD THAT CAN BE USED TO SET THE
	 * VALUES OF THE PIXMAP SINCE ALL OTHER APPROACHES RUN THE RISK OF CREATING AN
	 * <code>PixMap</code> WITH INCONSISTANT MEMBER VALUES.</i></b>
	 * 
	 * @param width An <code>int</code> representing the width of the <code>PixMap</code>
	 * @param height An <code>int</code> representing the height of the <code>PixMap</code>
	 * @param pixels An <code>int[]</code> representing the pixels of the <code>PixMap</code>
	 * <br><br>
	 * @return <code>true</code> if the values were accepted and the attributes set or 
	 * <code>false</code> if the values were inconsistant and the attributes left unchanged.
	 */
	public boolean setPixels( int width, int height, int pixels[] )
	{
		boolean retBoolean = false;

		// A null array counts as -1 and never matches. Mixed sizes such as 0 x 5, and any negative
		// side, are rejected.
		if ( valuesAreEqualToZero( width, height ) && ( getNumberOfPixels( pixels ) == 0 ) )
		{
			retBoolean = true;
		}
		else if ( valuesAreGreaterThanZero( width, height ) && ( getNumberOfPixels( pixels ) == ( width * height ) ) )
		{
			retBoolean = true;
		}
		
		if ( retBoolean )
		{
			_size = Dimension.createDimension( width, height );
			// The array is kept, not copied, so the caller still shares it.
			_pixels = pixels;
		}
		
		return retBoolean;
	}
	
	private static int getNumberOfPixels( int pixels[] )
	{
		int retInt = -1;
		
		if ( pixels != null )
		{
			retInt = pixels.length;
		}
		
		return retInt;
	}
	
	private void setPixels( @NotNull final int pixels[] )
	{
		_pixels = pixels;
	}
	
	private void setSize( @NotNull final Dimension size )
	{
		_size = size;
	}
	
	private static boolean valuesAreGreaterThanZero( int value1, int value2 )
	{
		return ( ( value1 > 0 ) && ( value2 > 0 ) );
	}
	
	private static boolean valuesAreEqualToZero( int value1, int value2 )
	{
		return ( ( value1 == 0 ) && ( value2 == 0 ) );
	}
}
