package uk.org.minerio.ui.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.VolatileImage;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

import uk.org.minerio.graphics.PixMap;
import uk.org.minerio.ui.IImageRenderer;

/**
 * A hardware-accelerated image renderer using a volatile image back buffer.
 * <p>
 * Overlay renderers can also be registered using the {@link #addOverlayRenderer(OverlayRenderer) addOverlayRenderer} method. These are called once the 
 * image source has been scaled to fit the component size and thus coordinates are according to component size. The overlay renderers are called 
 * each time the back buffer is rendered. They are provided with the {@link Graphics} object used to render the back buffer and the size of the
 * component.
 */
public final class VolatileImageRenderer extends JComponent implements IImageRenderer {
	/**
	 * An overlay renderer, called each time the back buffer is rendered.
	 */
	public interface OverlayRenderer {
		/**
		 * When this method is called the overlay renderer should draw an overlay onto the provided {@link Graphics} object within the
		 * dimensions supplied in the parameters.
		 * 
		 * @param g graphics to render overlay with
		 * @param width width of the overlay area
		 * @param height height of the overlay area
		 */
		void renderOverlay(Graphics g, int width, int height);
	}
	
	private final Logger _log = Logger.getLogger(VolatileImageRenderer.class);
	
	/**
	 * The back buffer is sized to the component, while the intermediate buffer is sized to the
	 * source image.
	 */
	private VolatileImage _backBuffer;
	private VolatileImage _intermediateBuffer;
	private Image _sourceImage;
	/**
	 * A LinkedHashSet draws overlays in the order they were registered, and a renderer added twice
	 * runs only once.
	 */
	private Set<OverlayRenderer> _overlayRenderers;
	
	public void addOverlayRenderer(OverlayRenderer overlayRenderer) {
		getOverlayRenderers().add(overlayRenderer);
	}

	@Override
	public void clearDisplaySurface() {
		_sourceImage = null;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (_sourceImage != null) {
			// VolatileImage contents can be lost at any moment, so the whole back buffer is
			// rebuilt and drawn again until a blit completes with its contents intact. i only
			// counts retries for logging.
			for (int i = 0; ; i++) {
				if (i > 0) {
					_log.debug("Back buffer lost contents whilst drawing to screen ("+i+')');
				}
				VolatileImage backBuffer = renderBackBuffer();
				g.drawImage(backBuffer, 0, 0, this);
				if (!backBuffer.contentsLost()) {
					break;
				}
			}
		} else {
			_log.debug("Source image is null, clearing screen");
			g.clearRect(0, 0, getWidth(), getHeight());
		}
	}
	
	private VolatileImage renderBackBuffer() {
		// A local copy, so one render uses a single image even if renderImage replaces the field
		// meanwhile.
		Image sourceImage = _sourceImage;
		
		VolatileImage intermediateBuffer;
		Graphics2D g2d;
		for (int i = 0; ; i++) {
			if (i > 0) {
				_log.debug("Intermediate image lost contents ("+i+')');
			}
			// First stage: the source is copied unscaled into an accelerated image, so the scaling
			// in the second stage reads from accelerated memory. Each stage repeats until its
			// contents survive.
			intermediateBuffer = getIntermediateBuffer();
			g2d = intermediateBuffer.createGraphics();
			if (sourceImage != null) {
				g2d.drawImage(sourceImage, 0, 0, this);
			}
			g2d.dispose();
			if (!intermediateBuffer.contentsLost()) {
				break;
			}
		}
		VolatileImage backBuffer;
		for (int i = 0; ; i++) {
			if (i > 0) {
				_log.debug("Back buffer lost contents ("+i+')');
			}
			backBuffer = getBackBuffer();
			g2d = backBuffer.createGraphics();
			if (sourceImage != null) {
				// Scaled to the full component size; the insets are ignored and the aspect ratio
				// is not kept.
				g2d.drawImage(intermediateBuffer, 0, 0, getWidth(), getHeight(), this);
			}
			// Overlays are drawn over the image in component coordinates. They run on every retry,
			// so one paint can call them more than once.
			for (OverlayRenderer overlayRenderer : getOverlayRenderers()) {
				overlayRenderer.renderOverlay(g2d, getWidth(), getHeight());
			}
			g2d.dispose();
			if (!backBuffer.contentsLost()) {
				break;
			}
		}
		return backBuffer;
	}

	@Override
	public boolean renderImage(PixMap image) {
		boolean retBoolean = false;
		if (image != null) {
			if (image.isEmpty() == false) {
				// Offset 0 with a scan width equal to the image width; the ints are read as packed
				// ARGB by the default colour model.
				MemoryImageSource mis = new MemoryImageSource(image.getWidth(), image.getHeight(), image.getPixels(), 0, image.getWidth());
				this._sourceImage = this.createImage(mis);
				repaint();
				retBoolean = true;
			}
		}
		return retBoolean;
	}
	
	private VolatileImage createAcceleratedImage(int width, int height) {
		// getGraphicsConfiguration is only used from the paint path, where the component is
		// displayable.
		GraphicsConfiguration gc = this.getGraphicsConfiguration();		
		return gc.createCompatibleVolatileImage(width, height);
	}
	private VolatileImage getBackBuffer() {
		if (_backBuffer == null) {
			_log.debug("Allocating back buffer");
			_backBuffer = createAcceleratedImage(getWidth(), getHeight());
		} else if (getWidth() != _backBuffer.getWidth() || getHeight() != _backBuffer.getHeight()) {
			_log.debug("Dimensions changed, reallocating back buffer");
			_backBuffer = createAcceleratedImage(getWidth(), getHeight());
		} else {
			GraphicsConfiguration gc = this.getGraphicsConfiguration();
			// Only IMAGE_INCOMPATIBLE needs a new image. A restored surface has lost its contents,
			// but the caller redraws it completely anyway.
			int valCode = _backBuffer.validate(gc);
			if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
				_log.debug("Graphics mode changed, reallocating back buffer");
				_backBuffer = createAcceleratedImage(getWidth(), getHeight());
			}
		}
		return _backBuffer;
	}
	private VolatileImage getIntermediateBuffer() {
		// Only reached while _sourceImage is non-null, because paintComponent checks it before
		// rendering.
		Image sourceImage = _sourceImage;
		VolatileImage intermediateBuffer = _intermediateBuffer;

		if (intermediateBuffer == null) {
			_log.debug("Allocating intermediate image");
			_intermediateBuffer = createAcceleratedImage(sourceImage.getWidth(this), sourceImage.getHeight(this));
		} else if (sourceImage.getWidth(this) != intermediateBuffer.getWidth() || sourceImage.getHeight(this) != intermediateBuffer.getHeight()) {
			_log.debug("Dimensions changed, reallocating intermediate image");
			_intermediateBuffer = createAcceleratedImage(sourceImage.getWidth(this), sourceImage.getHeight(this));
		} else {
			GraphicsConfiguration gc = this.getGraphicsConfiguration();
			int valCode = intermediateBuffer.validate(gc);
			if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
				_log.debug("Graphics mode changed, reallocating intermediate image");
				_intermediateBuffer = createAcceleratedImage(sourceImage.getWidth(this), sourceImage.getHeight(this));
			}
		}
		
		return _intermediateBuffer;
	}
	private Set<OverlayRenderer> getOverlayRenderers() {
		if (_overlayRenderers == null) {
			_overlayRenderers = new LinkedHashSet<OverlayRenderer>();
		}
		return _overlayRenderers;
	}
}
