package uk.org.minerio.graphics;

/**
 * <code><b><strong>TransparencyFilter</strong></b></code> IS A GRAPHIC
 * TOOL WHICH PROVIDES USEFUL METHODS FOR VARIOUS TRANSPARENCY CALCULATIONS.
 */
public final class TransparencyFilter {
	
	/** "pixMap parameter cannot be null" */
	private static final String		PIXMAP_CANNOT_BE_NULL				= "pixMap parameter cannot be null";
	
	/** Mask of the RGB bits of an ARGB value */
	private static final int		ARGB_MASK_TRANSPARENT				= 0x00FFFFFF;
	
	/** Mask of the alpha bits of an ARGB value */
	private static final int		ARGB_MASK_OPAQUE					= 0xFF000000;
	
	/**
	 * Sets all pixels within the <code><b>pixMap</b></code> with a value
	 * matching the <code><b>color</b></code> specified to be completely
	 * transparent.
	 * <br><br>
	 * <strong>NOTES: THIS FUNCTION ASSUMES THE <code><b>pixMap</b></code>
	 * DOES NOT CURRENTLY HAVE ANY TRANSPARENCY.</strong>
	 * 
	 * @param pixMap The <code>PixMap</code> to apply the transparency to.
	 * @param color An <code>int</code> representing the ARGB value of the
	 * color to be made transparent.
	 * <br><br>
	 * @return <code>true</code> if the <code>pixMap</code> could be processed.
	 */
	public static boolean setTransparentColor( final PixMap pixMap, int color )
	{
		boolean retBoolean = false;
		
		// A null pixMap throws. An empty one is left alone and gives false.
		if ( pixMap == null )
		{
			throw new NullPointerException( PIXMAP_CANNOT_BE_NULL );
		}
		else if ( !pixMap.isEmpty() )
		{
			// mask out transparency
			color &= ARGB_MASK_TRANSPARENT;
			
			int pixColor;
			// get a reference to the pixel array so efficiency is increased
			final int array[] = pixMap.getPixels();
			
			// Changes the PixMap's own array in place. Every pixel ends fully opaque or fully
			// transparent. With color 0x80FF0000, pixel 0xFFFF0000 becomes 0x00FF0000, and pixel
			// 0x12345678 becomes 0xFF345678.
			for ( int i = 0; i < array.length; i++ )
			{
				pixColor = array[i];
				
				// compare ignoring transparency
				if ( ( pixColor & ARGB_MASK_TRANSPARENT ) == color )
				{
					// set completely transparent
					array[i] = ( pixColor & ARGB_MASK_TRANSPARENT );
				}
				else
				{
					// set completely non-transparent
					array[i] = ( pixColor | ARGB_MASK_OPAQUE );
				}
			}
			
			// True for any non-empty pixMap, even when no pixel matched.
			retBoolean = true;
		}
		
		return retBoolean;
	}
}
