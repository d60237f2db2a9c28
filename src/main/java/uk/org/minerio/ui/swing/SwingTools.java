package uk.org.minerio.ui.swing;

import fj.data.Option;

import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;

import uk.org.minerio.graphics.PixMap;

public final class SwingTools {

	private static final String PIXMAP_CANNOT_BE_NULL = "pixMap parameter cannot be null";

	private SwingTools() {
	};

	/**
	 * Returns none for a null PixMap or an empty one.
	 */
	public static Option<BufferedImage> createBufferedImageFromPixMap(
			PixMap pixMap) {
		return createBufferedImageFromPixMap(pixMap, false);
	}

	public static Option<BufferedImage> createBufferedImageFromPixMap(
			PixMap pixMap, boolean fixAspectRatio) {
		if (pixMap == null) {
			return Option.none();
		}
		if (pixMap.isEmpty() == false) {
			int width = pixMap.getWidth();
			int height = pixMap.getHeight();
			BufferedImage retBufferedImage;
			retBufferedImage = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_RGB);
			// TYPE_INT_RGB ignores the alpha byte of each pixel.
			retBufferedImage.getRaster().setDataElements(0, 0, width, height,
					pixMap.getPixels());
			if (fixAspectRatio) {
				// wide images of half height are stretched to double height
				if (width > 360 && width <= 720 && height <= 288) {
					height *= 2;
				}
				BufferedImage temp = new BufferedImage(width, height,
						BufferedImage.TYPE_INT_RGB);
				temp.getGraphics()
						.drawImage(retBufferedImage, 0, 0, width, height, null);
				retBufferedImage = temp;
			}
			return Option.some(retBufferedImage);
		} else {
			return Option.none();
		}
	}

	/**
	 * Sets the mnemonic based on the first character found in the text property
	 * so long as this is called after the text itself has been set as no
	 * ordinal will be set otherwise.
	 * 
	 * @param item
	 *            T which is an extension of JMenuItem.
	 * @return <T> the JMenuItem that has had the mnemonic set.
	 */
	public static <T extends JMenuItem> T mnemonic(T item) {
		// The text must be set and non-empty before this call, because its first character is read
		// directly.
		item.setMnemonic(item.getText().charAt(0));
		return item;
	}

}
