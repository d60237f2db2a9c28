/*
 * Reads, scales and writes snapshot images, and exports them with their text as PDF or RTF
 * documents. The exporters and writeImage pass images through rgb so JPEG output never gets an
 * alpha channel. Every public method logs its failures instead of throwing them.
 */
package uk.org.minerio.control;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.imageio.ImageIO;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import uk.org.minerio.swing.JViewerPopupActionListener.ImageInfo;
import uk.org.minerio.util.MineRioLog;

/**
 * Reads, scales and writes snapshot images, and exports snapshots with their text to PDF or RTF.
 * Failures are logged; a failed read gives null.
 */
public final class ImageProcessing {

	/** Image file formats, by their ImageIO name. */
	public enum ImageFileTypes {
		/**
		 * Each constant holds the format name that ImageIO expects.
		 */
		JPEG("jpeg"), PNG("png");

		private final String informalName;

		ImageFileTypes(String informalName) {
			this.informalName = informalName;
		}

		public String informalName() {
			return informalName;
		}
	}

	/** Document formats for exported snapshots, by their file extension. */
	public enum PDFOrRTF {
		/**
		 * Each constant holds the file extension, including its leading dot.
		 */
		PDF(".pdf"), RTF(".rtf");

		private final String informalName;

		PDFOrRTF(String informalName) {
			this.informalName = informalName;
		}

		public String getInformalName() {
			return informalName;
		}
	}

	private ImageProcessing() {
	}

	public static BufferedImage readImage(File file) {
		try {
			// ImageIO.read also returns null when no installed reader understands the file.
			return ImageIO.read(file);
		} catch (IOException e) {
			MineRioLog.logError(ImageProcessing.class, "Unable to read " + file, e);
			return null;
		}
	}

	public static BufferedImage scaleImage(BufferedImage image, int width, int height) {
		// The result has exactly the requested size, so the aspect ratio is not kept: a 640x480
		// image scaled to 320x320 is squeezed horizontally.
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return scaled;
	}

	/** Writes the image in the format (an ImageIO name such as "jpeg"). */
	public static void writeImage(BufferedImage image, File file, String format) {
		try {
			// ImageIO.write returns false rather than throwing when it has no writer for the
			// format name.
			if (!ImageIO.write(rgb(image), format, file)) {
				MineRioLog.logError(ImageProcessing.class, "No writer for " + format, (Throwable) null);
			}
		} catch (IOException e) {
			MineRioLog.logError(ImageProcessing.class, "Unable to write " + file, e);
		}
	}

	/**
	 * Writes a document holding the user's text, then each image followed by its comment text.
	 */
	public static void exportImagesWithText(PDFOrRTF format, String userText, File destination, ImageInfo... imageInfos) {
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				// Any value other than PDF, null included, produces RTF.
				if (format == PDFOrRTF.PDF) {
					writePdf(out, userText, imageInfos);
				} else {
					writeRtf(out, userText, imageInfos);
				}
			} finally {
				// This closes the file even when writing fails, so a partly written document is
				// still released.
				out.close();
			}
		} catch (IOException e) {
			MineRioLog.logError(ImageProcessing.class, "Unable to export to " + destination, e);
		} catch (DocumentException e) {
			MineRioLog.logError(ImageProcessing.class, "Unable to export to " + destination, e);
		}
	}

	private static void writePdf(OutputStream out, String userText, ImageInfo... imageInfos) throws DocumentException, IOException {
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.open();
		if (userText != null) {
			document.add(new Paragraph(userText));
		}
		for (ImageInfo info : imageInfos) {
			Image image = Image.getInstance(info.image, null);
			// This shrinks or enlarges each image to fit the page area inside the margins.
			image.scaleToFit(document.right() - document.left(), document.top() - document.bottom());
			document.add(image);
			if (info.commentText != null) {
				document.add(new Paragraph(info.commentText));
			}
		}
		document.close();
	}

	private static void writeRtf(OutputStream out, String userText, ImageInfo... imageInfos) throws IOException {
		// US-ASCII is enough, because rtfText escapes every character above 127 and the picture
		// data is hex.
		Writer w = new OutputStreamWriter(out, "US-ASCII");
		w.write("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\f0\\fs20\n");
		rtfText(w, userText);
		for (ImageInfo info : imageInfos) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(rgb(info.image), "jpeg", jpeg);
			// Here picw and pich are the image's pixel width and height.
			w.write("{\\pict\\jpegblip\\picw" + info.image.getWidth() + "\\pich" + info.image.getHeight() + "\n");
			for (byte b : jpeg.toByteArray()) {
				// The mask turns signed bytes into 0 to 255, so byte -1 is written as "ff".
				w.write(String.format("%02x", b & 0xff));
			}
			w.write("}\\par\n");
			rtfText(w, info.commentText);
		}
		w.write("}");
		// Flushing is required because the caller closes only the underlying stream, not this
		// writer, so buffered text would otherwise be lost.
		w.flush();
	}

	/** Text as RTF paragraphs, with \ { } escaped and other characters beyond ASCII as \\uN. */
	private static void rtfText(Writer w, String text) throws IOException {
		if (text == null) {
			return;
		}
		for (char c : text.toCharArray()) {
			if (c == '\\' || c == '{' || c == '}') {
				w.write("\\" + c);
			} else if (c == '\n') {
				// Only newline starts a paragraph, and carriage returns are dropped, so CRLF text
				// yields one \par per line.
				w.write("\\par\n");
			} else if (c > 127) {
				w.write("\\u" + (short) c + "?");
			} else if (c != '\r') {
				w.write(c);
			}
		}
		w.write("\\par\n");
	}

	/** JPEG cannot hold alpha, so images are drawn onto an RGB one first. */
	private static BufferedImage rgb(BufferedImage image) {
		if (image.getType() == BufferedImage.TYPE_INT_RGB) {
			return image;
		}
		// A new TYPE_INT_RGB image starts black, so transparent areas come out black.
		BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = copy.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return copy;
	}
}
