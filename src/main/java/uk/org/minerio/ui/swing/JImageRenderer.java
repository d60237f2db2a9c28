/*
 * Copies PixMap pixels into a cached ARGB source image, then on each paint scales it with a
 * nearest-neighbour affine transform into a cached target image sized to the component and draws
 * that. The transform op is rebuilt lazily, only after a source image of a new size is allocated
 * or the component is resized. New pixels, clearing and resizing trigger a repaint only while
 * auto-repaint is on, which is the default.
 */
package uk.org.minerio.ui.swing;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JComponent;

import uk.org.minerio.graphics.PixMap;
import uk.org.minerio.ui.IImageRenderer;

public final class JImageRenderer extends JComponent implements IImageRenderer {

	private static final long serialVersionUID = 1L;	

	// target images have priority 1.0 (100% accelerated) and
	// source images have priority 0.9 (90% accelerated)
	private static final float ACCELERATION_PRIORITY_MAX = 1.0f;
	private static final float ACCELERATION_PRIORITY_HIGH = 0.9f;

	private boolean _autoRepaint;
	private transient BufferedImage _sourceImage;
	private transient BufferedImage _targetImage;
	private transient AffineTransformOp _transformOp;
	/**
	 * False makes getTransformOp rebuild the cached op on the next paint.
	 */
	private boolean _transformOpValid;

	public JImageRenderer() {
		super();
		this.setOpaque(true);
		this.setDoubleBuffered(false);
		_autoRepaint = true;
		// Resizing changes the area inside the insets, so the scale factors must be recomputed.
		this.addComponentListener(new ResizeHandler());
	}

	@Override
	public void clearDisplaySurface() {
		resetSourceImage();
		autoRepaint();
	}

	public boolean isAutoRepaint() {
		return _autoRepaint;
	}

	@Override
	public boolean renderImage(PixMap image) {
		boolean retBoolean = true;
		// Null or empty input returns false and leaves the current image and display unchanged.
		if (image == null) {
			retBoolean = false;
		} else if (image.isEmpty()) {
			retBoolean = false;
		} else {
			BufferedImage sourceImage = getSourceImage(image.getWidth(), image
					.getHeight());
			WritableRaster raster = sourceImage.getRaster();
			// Writes the whole image from the origin, so getPixels() must supply width*height
			// elements in the raster's int layout.
			raster.setDataElements(0, 0, image.getWidth(),
					image.getHeight(), image.getPixels());
			autoRepaint();
		}
		return retBoolean;
	}

	public void setAutoRepaint(boolean autoRepaint) {
		this._autoRepaint = autoRepaint;
	}

	@Override
	protected void paintComponent(Graphics g) {
		BufferedImage targetImage;
		BufferedImage sourceImage = getSourceImage();
		if (sourceImage == null) {
			// With no image, the whole component is filled with the background colour.
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			targetImage = transformImage(sourceImage);
			g.drawImage(targetImage, 0, 0, null);
		}
	}

	private void autoRepaint() {
		if (_autoRepaint) {
			repaint();
		}
	}

	private BufferedImage getTargetImage() {
		boolean createOffscreenImage = false;
		int height = getHeight();
		int width = getWidth();
		// The target is reallocated whenever its size differs from the component's. A zero-width
		// or zero-height component gives null, and transformImage then skips filtering.
		if (_targetImage == null) {
			createOffscreenImage = true;
		} else if (_targetImage.getWidth() != width) {
			createOffscreenImage = true;
		} else if (_targetImage.getHeight() != height) {
			createOffscreenImage = true;
		}
		if (createOffscreenImage) {
			if ((height > 0) && (width > 0)) {
				_targetImage = new BufferedImage(width, height,
						BufferedImage.TYPE_INT_ARGB);
				_targetImage.setAccelerationPriority(ACCELERATION_PRIORITY_MAX);
			} else {
				_targetImage = null;
			}
		}
		return _targetImage;
	}
	
	private AffineTransformOp getTransformOp(BufferedImage sourceImage) {
		if (_transformOp == null || !_transformOpValid) {

			// scale the source image to fill the area inside the insets
			Insets insets = getInsets();
			double sourceWidth = sourceImage.getWidth();
			double sourceHeight = sourceImage.getHeight();
			// Example: a 400x300 component with 10-pixel insets and a 190x140 source gives a
			// 380x280 target area and scale 2.0 on each axis. X and Y scale independently, so
			// aspect ratio is not kept.
			double targetWidth = this.getWidth() - insets.left - insets.right;
			double targetHeight = this.getHeight() - insets.top - insets.bottom;
			double xScalingFactor = targetWidth / sourceWidth;
			double yScalingFactor = targetHeight / sourceHeight;

			AffineTransform transform;
			// The translation is applied after scaling, placing the scaled image's origin at
			// (insets.left, insets.top).
			transform = AffineTransform.getTranslateInstance(insets.left,
					insets.top);
			transform.concatenate(AffineTransform.getScaleInstance(
					xScalingFactor, yScalingFactor));

			_transformOp = new AffineTransformOp(transform,
					AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			
			_transformOpValid = true;

		}

		return _transformOp;

	}
	
	private BufferedImage getSourceImage() {
		return _sourceImage;
	}
	
	private BufferedImage getSourceImage(int width, int height) {
		// The source image is reused while its size matches, so same-sized frames keep the
		// existing transform op.
		if (_sourceImage == null) {
			allocateSourceImage(width, height);
		} else if (_sourceImage.getWidth() != width) {
			allocateSourceImage(width, height);
		} else if (_sourceImage.getHeight() != height) {
			allocateSourceImage(width, height);
		}
		return _sourceImage;
	}

	private boolean isTransformOpValid() {
		return _transformOpValid;
	}

	private void allocateSourceImage(int width, int height) {
		// allocate new image if necessary

		if ((width > 0) && (height > 0)) {

			// Only a new allocation invalidates the transform. A non-positive size sets the image
			// to null, so the next paint shows the background.
			_sourceImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			_sourceImage.setAccelerationPriority(ACCELERATION_PRIORITY_HIGH);
			
			// we've created a new image
			_transformOpValid = false;

		} else {
			_sourceImage = null;
		}
	}

	private void resetSourceImage() {
		// The target image and transform op stay cached; the next renderImage reallocates and
		// invalidates them.
		this._sourceImage = null;
	}

	private void setTransformOpValid(boolean transformOpValid) {
		this._transformOpValid = transformOpValid;
	}

	private BufferedImage transformImage(BufferedImage sourceImage) {
		BufferedImage retBufferedImage = getTargetImage();
		if (retBufferedImage != null) {
			AffineTransformOp transformOp = getTransformOp(sourceImage);
			// Each paint re-scales the full source frame into the target raster.
			transformOp.filter(sourceImage.getRaster(), retBufferedImage.getRaster());
		}
		return retBufferedImage;
	}

	private final class ResizeHandler extends ComponentAdapter {
		@Override
		public void componentResized(ComponentEvent ev) {
			setTransformOpValid(false);
			autoRepaint();
		}
	}

}
