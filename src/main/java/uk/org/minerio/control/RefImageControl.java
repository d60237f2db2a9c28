package uk.org.minerio.control;

import java.io.File;

/**
 * Properties fired about a device's reference images.
 */
public class RefImageControl {

	/** A reference image whose thumbnail is missing. */
	public static final Property<File> thumbnailMissing = new Property<File>("RefImageControl.ThumbnailMissing", File.class);
	/** A thumbnail just written. */
	public static final Property<File> newThumbnail = new Property<File>("RefImageControl.NewThumbnail", File.class);
}
