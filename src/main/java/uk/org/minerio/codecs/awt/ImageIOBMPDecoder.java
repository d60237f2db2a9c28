/*
 * Decodes BMP bytes with the Java image I/O reader and copies the result into a PixMap as packed
 * ARGB ints. The reading step is a function held in a field. The no-argument constructor supplies
 * ImageIO.read, and the other constructor accepts any function of the same shape.
 */
package uk.org.minerio.codecs.awt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.log4j.Logger;

import uk.org.minerio.codecs.IBMPDecoder;
import uk.org.minerio.graphics.PixMap;

/**
 * Wrapper for the BMP decoding provided by java.
 */
public final class ImageIOBMPDecoder implements IBMPDecoder {


    private static final String LOG_IO_PROBLEM_DECODING_BMP_IMAGE = "IO problem decoding BMP image";
    private static final Logger _logger = Logger.getLogger(ImageIOBMPDecoder.class);
    private final FThrows<ImageInputStream, BufferedImage, IOException> reader;

    public ImageIOBMPDecoder() {
        this(new FThrows<ImageInputStream, BufferedImage, IOException>() {
            @Override public BufferedImage f(final ImageInputStream imageInputStream) throws IOException {
                return ImageIO.read(imageInputStream);
            }
        });
    }

    public ImageIOBMPDecoder(final FThrows<ImageInputStream, BufferedImage, IOException> reader) {
        this.reader = reader;
    }

    
    @Override
    public boolean decodeBMP(final byte[] bmpData, final PixMap pixMap)
    {
        // Stays false for null arguments, for an IOException, and when the reader returns no
        // image, as ImageIO.read does for data no installed reader recognises.
        boolean retBool = false;

        if (bmpData != null && pixMap != null)
        {
            try
            {
                BufferedImage bufferedImage = reader.f(getImageInputStream(bmpData));

                if (bufferedImage != null)
                {
                    int width = bufferedImage.getWidth();
                    int height = bufferedImage.getHeight();
                    int[] pixels = new int[width * height];

                    // Fills pixels row by row with a scan width equal to the image width, so for a
                    // 4 by 3 image pixel (x, y) lands at index y * 4 + x of 12 ints.
                    bufferedImage.getRGB(0, 0, width, height, pixels, 0, width);
                    retBool = pixMap.setPixels(width, height, pixels);
                }
            }
            catch (IOException ex)
            {
                _logger.error(LOG_IO_PROBLEM_DECODING_BMP_IMAGE, ex);
            }
        }

        return retBool;
    }

    private static ImageInputStream getImageInputStream(final byte[] bmpData) {
        // The memory-cached stream keeps read-back data in memory rather than in a temporary file.
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(bmpData));
    }

}
