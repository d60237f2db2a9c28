/*
 * Describes a panel that shows video. It renders image buffers, shows idle or timeout images and
 * accepts mouse listeners. It also reports the text, site, camera, date, time, milliseconds and
 * UTC offset of the last comment shown.
 */
package uk.org.minerio.control;

import fj.data.Option;

import java.awt.Image;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.border.Border;

import uk.org.minerio.io.ImageBuffer;

public interface ViewerPanel {

	/**
	 * Wrapped in Option, so the panel may have no background image.
	 */
	Option<BufferedImage> getBackgroundImage();
	
	int getPosition();
	void removeMouseListener(MouseListener listener);
	
	void addMouseMotionListener(MouseMotionListener listener);
	void removeMouseMotionListener(MouseMotionListener listener);
	
	void showIdleImage(Image image);
	void showTimeoutImage(Image image);
	void renderImageBuffer(ImageBuffer buffer);
	void setBorder(Border border);
	String getTitleString();
	String getLastCommentText();
	String getLastCommentSiteId();
	String getLastCommentCameraNumber();
	String getLastCommentDate();
	String getLastCommentTime();
	int getLastUTCOffset();
	String getLastCommentMilliseconds();
	boolean isShowingVideo();
	
}
