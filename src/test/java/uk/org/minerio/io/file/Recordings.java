package uk.org.minerio.io.file;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Test recordings: .PAR files written by PARFile as the program's download writes them. */
public final class Recordings {
    /** A 64x48 JPEG of one colour, with the comment a camera puts in its pictures. */
    public static byte[] cameraJpeg(Color colour, int msec) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] comment = ("Version: 00.03\nNumber: 1\nName: Gate\nDate: 14/11/23\nTime: 22:13:20\nMSec: " + msec
                + "\nLocale: \nUTCoffset: 0\n").getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(plain, 0, 2);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) ((comment.length + 2) >> 8), (byte) (comment.length + 2) });
        out.write(comment);
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    /** A recording of camera 1 with the given number of JPEG frames, 100 ms apart. */
    public static File jpegRecording(File file, Color colour, int frames) throws IOException {
        PARFile par = new PARFile(file, true);
        for (int i = 0; i < frames; i++) {
            par.addVideoData(1, cameraJpeg(colour, 100 * i), 1, 1700000000000L + 100 * i, 64, 48, false, 0);
        }
        par.closeOutputFile();
        return file;
    }
}
