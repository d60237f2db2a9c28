/*
 * Draws a semicircular dial gauge in a Swing panel. paintComponent fits an upper half-circle to
 * the panel, draws eleven ticks with scale labels running from 0 on the left to
 * maxValue/unitDivider on the right, writes the title and current value, and fills a red needle at
 * angle phi. setValue is the only method that moves phi; it also records the highest value seen
 * for the tooltip and requests a repaint. The other setters only store fields, which take effect
 * on the next paint. createDemoFrame and main wire a slider to setValue so the gauge can be seen
 * working.
 */
package uk.org.minerio.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GuagePanel extends JPanel
{
    Font font;
    Color fgdColour;
    Color tickColour;
    Color divisorColour;
    final int PAD;
    /**
     * Degrees in screen coordinates, where y grows downward: -180 puts the needle at the left end
     * of the arc, -90 points it straight up and 0 puts it at the right end.
     */
    double phi; //angle of needle
    int value = 0;
    int maxValue = 100;
    int minValue = 0;
    String unitsText = "";
    String title = "";
    /**
     * Only the scale labels are divided; the value text from getDisplayText is not, and any
     * divider other than 1 also adds an "x N" note to the drawing.
     */
    int unitDivider = 1; //divide numbers by this amount
    boolean padWithZeros = true;
    boolean showTextInGuage = false;
    /**
     * Highest value passed to setValue, starting at minValue; it never decreases and is used only
     * by the tooltip.
     */
    int maxSetValue = minValue;
    /**
     * When non-null, paintComponent draws this centred in the panel and clipped to the arc's
     * shape.
     */
    Image image = null;
    
    public GuagePanel()
    {
        super();
        loadImage();
        JTextField tf = new JTextField();
        // A throwaway text field supplies the look-and-feel's text foreground, so the gauge
        // lettering matches other text; the divider note gets a colour 45 steps per channel away
        // from it.
        fgdColour = tf.getForeground();
        tickColour = fgdColour;
        divisorColour = getLighterColour(fgdColour, 45);
        
        // Placeholder only: paintComponent replaces the font on every paint with a size scaled to
        // the dial.
        font = new Font("lucida sans demibold", Font.PLAIN, 8);
        PAD = 5;
        // -90 points the needle straight up, the middle of the scale, which is where setValue(50)
        // puts it with the default maximum of 100.
        phi = -90;//start at 90 deg

    }
    private void loadImage()
    {
    }

    /**
     * Shifts one channel by shade toward the middle of 0..255, with channels above 127 going down
     * and the rest going up. With shade 45, black 0 becomes 45 and white 255 becomes 210, and no
     * shade up to 128 can push a result out of range.
     */
    private static int getNewColour(int orig, int shade)
    {
        int retInt = orig + shade;
        if (orig > 127)
        {
            retInt = orig - shade;
        }
        return retInt;
        
    }
    public void setMaxValue(int mv)
    {
        maxValue = mv;
    }
    public void setShowTextInGuage(boolean tig)
    {
        showTextInGuage = tig;
    }
    /**
     * Applies getNewColour to each channel separately, so a dark colour comes out lighter and a
     * light one darker; the result is opaque whatever the alpha of c.
     */
    private static Color getLighterColour(Color c, int val)
    {
        int red = getNewColour(c.getRed(), val);
        int blue = getNewColour(c.getBlue(), val);
        int green = getNewColour(c.getGreen(), val);
        return new Color(red, green, blue);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();

        // The integer product is truncated before widening (w = 100 gives 87). The bounding square
        // is centred horizontally and shifted down a quarter diameter, so the visible upper half,
        // which is dia/2 tall, is centred vertically.
        double dia = w*7/8; //diameter
        double x = (w-dia)/2.0;
        double y = (h-dia)/2.0 + dia/4.0;

        //just check we're making the arc for the guage small enough to fit by comparing the width (diameter) and height of the component
        if (y - dia/2.0 + dia/4.0 < 0.0) //is height of the arc smaller than the height of the component
        {
            // The test above reduces to dia > h, so a width-based diameter taller than the panel
            // is replaced by 1.25 times the height. For a 400 x 300 panel, 350 > 300, so dia =
            // 375, x = 12.5, y = 56.25, and the arc centre lands at y0 = 243.75.
            dia = h + h*2/8;
            x = (w-dia)/2.0;
            y = (h-dia)/2.0 + dia/4.0;
            
        }
        // draw GUAGE
        double start = 0.0; //starting angle of arc
        double extent = 180.0; //extent of angle
        // Arc2D measures angles counter-clockwise from three o'clock, so start 0 with extent 180
        // is the upper half; OPEN strokes only the curve, without the chord.
        Shape arc = new Arc2D.Double(x,y,dia,dia,start,extent,Arc2D.OPEN);

        g2.draw(arc);
        //draw the background image, clipped to the arc
        if(image != null)
        {
            int imageWidth = image.getWidth(this);
            int imageHeight = image.getHeight(this);
            int icx = (w-imageWidth)/2;
            int icy = (h-imageHeight)/2;
            // The previous clip is restored straight after the image, so the ticks, labels and
            // needle are not cut to the arc's outline.
            Shape oldClip = g2.getClip();
            g2.setClip(arc);
            g2.drawImage(image, icx, icy, this);
            g2.setClip(oldClip);
        }
        g2.setPaint(tickColour);

        // Ticks and labels share one walk: theta starts at 0 (right end) and drops 18 degrees at a
        // time to -180 (left end); with y growing downward, negative angles lie above the centre.
        double thetaInc = 180.0/10.0;
        double theta = 0.0;

        double x0 = x + dia/2;//centre of arc
        double y0 = y + dia/2;
        double r = dia/2;//radius

        // draw ticks
        for (int i=0; i<11; i++)
        {
            //get the points to draw the tick
            double x1 = x0 + (r-4.0)*Math.cos(Math.toRadians(theta));
            double y1 = y0 + (r-4.0)*Math.sin(Math.toRadians(theta));
            // Each tick runs radially from 4 pixels inside the arc out to the arc itself.
            double x2 = x0 + r*Math.cos(Math.toRadians(theta));
            double y2 = y0 + r*Math.sin(Math.toRadians(theta));

            //draw the tick
            Shape tick = new Line2D.Double(x1,y1,x2,y2);
            g2.draw(tick);
            theta -= thetaInc;
        }

        //draw the numbers above the ticks
        int fz = (int) Math.round(dia/20) + 2;
        // The label size follows the dial: dia = 375 gives round(18.75) + 2 = 21 points. The font
        // field is overwritten here and may later be swapped for the smaller divider-note font.
        font = new Font("lucida sans demibold", Font.PLAIN, fz);
        g2.setFont(font);

        g2.setPaint(fgdColour);

        FontRenderContext frc = g2.getFontRenderContext();
        theta = 0.0;
        for (int i=0; i<11; i++)
        {
            // Labels run from maxValue/unitDivider at i = 0 (right) down to 0 at i = 10 (left),
            // using integer division. With maxValue 100 and divider 10, i = 5 gives (5*100/10)/10
            // = 5, and fractional steps are truncated.
            String s = String.valueOf(((10-i)*maxValue/unitDivider)/10);
            float width = (float) font.getStringBounds(s,frc).getWidth();
            LineMetrics lm = font.getLineMetrics(s, frc);
            float height = lm.getAscent();
            
            double cos = Math.cos(Math.toRadians(theta));
            double sin = Math.sin(Math.toRadians(theta));
            // Each label is pulled inward along its radius by half its width (horizontally) and
            // half its ascent (vertically), then centred on that point. At theta 0 this puts its
            // right edge PAD pixels inside the arc, since sx = x0 + r - PAD - width.
            double cx = x0 + (r - PAD)*cos - width*cos/2.0;
            double cy = y0 + (r - PAD)*sin - height*sin/2.0;
            float sx = ((float) cx) - width/2.0f;
            float sy = ((float) cy)+ height/2.0f;
            g2.drawString(s, sx, sy);
            theta -= thetaInc;
        }
        
        //draw the 'field' values
            LineMetrics lm = font.getLineMetrics("Mq",frc);
            // The ascent of "Mq" sets the line height for the value text in both layouts.
            // titlePosy, near the panel's vertical middle, anchors the title in the in-gauge
            // layout and the divider note in the other layout.
            float valHeight = lm.getAscent();
            float titlePosy = (h+8-valHeight)/2.0f;
        if (showTextInGuage)
        {

            if (title.length()>0)
            {
                float valWidth = (float) font.getStringBounds(title,frc).getWidth();
                float titlePosx = (w-valWidth)/2.0f;

                g2.drawString(title, titlePosx, titlePosy);
            }

            String val = getDisplayText();
            float valWidth = (float) font.getStringBounds(val,frc).getWidth();
            float valPosx = (w-valWidth)/2.0f;
            // The value's baseline sits one line plus 4 pixels below the title's baseline, whether
            // or not a title was drawn.
            float valPosy = titlePosy + valHeight + 4f;
            g2.drawString(val, valPosx, valPosy);

            // draw units divider
            if ((unitDivider != 1))
            {
                int unitSz = fz-4;
                // The divider note uses a font 4 points smaller, which stays in the font field,
                // and that smaller font's ascent spaces the note below the value.
                font = new Font("lucida sans demibold", Font.PLAIN, unitSz);
                String unitDivText = "x " + String.valueOf(unitDivider);
                
                float unitWidth = (float)font.getStringBounds(unitDivText, frc).getWidth();

                lm = font.getLineMetrics(val,frc);
                float unitHeight = lm.getAscent();

                float unitPosx = (w-unitWidth)/2.0f;

                float unitPosy = valPosy + unitHeight + 4f;

                g2.setPaint(divisorColour);
                g2.drawString(unitDivText, unitPosx, unitPosy);
            }
        }
        else
        {
            // Without in-gauge text, the title and value share one line set 16 pixels plus a line
            // below y + dia, the bottom of the full bounding square. Because only the upper half
            // is drawn, that point often lies past the panel (431.25 for the 400 x 300 case), and
            // then the baseline is clamped to h - valHeight.
            String val = title + ' ' + getDisplayText();
            float valWidth = (float)font.getStringBounds(val,frc).getWidth();
            float valPosx = (w - valWidth)/2.0f;
            float valPosy = (float) y + (float) dia + valHeight + 16f;
            if (valPosy > h)
            {
                valPosy = h - valHeight;
            }
            g2.drawString(val, valPosx, valPosy);

            // draw units divider
            if ((unitDivider != 1))
            {
                int unitSz = fz-4;
                font = new Font("lucida sans demibold", Font.PLAIN, unitSz);
                String unitDivText = "x " + String.valueOf(unitDivider);
                float unitWidth = (float)font.getStringBounds(unitDivText, frc).getWidth();

                lm = font.getLineMetrics(val,frc);
                float unitPosx = (w-unitWidth)/2.0f;

                g2.setPaint(divisorColour);
                // In this layout the divider note goes at titlePosy, inside the dial, while the
                // value line sits near the bottom.
                g2.drawString(unitDivText, unitPosx, titlePosy);
            }


        }


        // draw NEEDLE as a filled four-sided path from the centre out towards the arc
        double radius = 5.0;
        // The needle is a kite. Its tail is 5 pixels behind the centre, its two shoulders are
        // 5*sqrt(2) from the centre at phi ± 45 degrees (atan2 of equal sides), and its tip stops
        // 8 pixels short of the arc. For phi = -90 the points are (x0, y0+5), (x0-5, y0-5), (x0,
        // y0-r+8) and (x0+5, y0-5).
        double x1 = x0 - radius*Math.cos(Math.toRadians(phi)); //point b4 little bit cut (a)
        double y1 = y0 - radius*Math.sin(Math.toRadians(phi));

        double phiOffset = Math.toDegrees(Math.atan2(radius/2.0,radius/2.0));//angle to add to get start/finish of little bit cut (i.e. line from origin perpendicular to the right angle point on the triangle representing little bit cut
        double x2 = x0 + radius*Math.sqrt(2.0)*Math.cos(Math.toRadians(phi-phiOffset));
        double y2 = y0 + radius*Math.sqrt(2.0)*Math.sin(Math.toRadians(phi-phiOffset));

        Shape s1 = new Line2D.Double(x1,y1,x2,y2);
            //line (c)
        double x3 = x0 + (r-8)*Math.cos(Math.toRadians(phi));
        double y3 = y0 + (r-8) *Math.sin(Math.toRadians(phi));

        Shape s2 = new Line2D.Double(x2,y2,x3,y3);
            //line (b)
        double x4 = x0 + radius*Math.sqrt(2.0)*Math.cos(Math.toRadians(phi+phiOffset));
        double y4 = y0 + radius*Math.sqrt(2.0)*Math.sin(Math.toRadians(phi+phiOffset));
        Shape s3 = new Line2D.Double(x3,y3,x4,y4);

        Shape s4 = new Line2D.Double(x4,y4,x1,y1);

        // Appending each segment with connect true chains the four lines into one subpath, which
        // fill closes and paints; the needle is drawn last, so it lies over the labels and text.
        GeneralPath needle = new GeneralPath(s1);
        needle.append(s2,true);
        needle.append(s3,true);
        needle.append(s4,true);

        g2.setPaint(Color.red);
        g2.fill(needle);
    }
    /**
     * Set the current value for the guage.
     */
    public void setValue(int v)
    {
        // Integer division truncates to a whole percent before it is scaled by 1.8 degrees:
        // maxValue 300 and v = 100 give 10000/300 = 33, so phi = -120.6. maxValue must be
        // non-zero, and values outside 0..maxValue swing the needle past the ends of the arc.
        phi = 1.8*((100 * v / maxValue)) - 180.0;
        value = v;
        if (v > maxSetValue)
        {
            maxSetValue = v;
        }
        
        // The tooltip shows the current and highest values, never zero-padded; the HTML markup
        // splits them onto two lines.
        setToolTipText("<html>Current: <b>" + getDisplayText(value, false) + "</b><br>Maximum: <b>" + getDisplayText(maxSetValue, false) + "</b></html>");
        
        repaint();
    }
    public String getDisplayText()
    {
        return getDisplayText(value, padWithZeros);
    }
    
    /**
     * Zero-pads to as many digits as maxValue has, using a DecimalFormat pattern of that many
     * zeros: maxValue 100 gives "000", so 7 prints as "007". The units text follows after a space
     * when it is non-null and non-empty.
     */
    public String getDisplayText(int val, boolean pwz)
    {
        String retStr;
        
        if (pwz)
        {
            String numFormat = "";
            int numZeros = String.valueOf(maxValue).length();
            for (int count = 0; count < numZeros; count++)
            {
                numFormat = numFormat + '0';
            }
            DecimalFormat df = new DecimalFormat();
            df.applyPattern(numFormat);
            retStr = df.format(val);

        }
        else
        {
            retStr = String.valueOf(val);

        }
        if(unitsText != null && unitsText.length() > 0)
        {
            retStr = retStr + ' '+unitsText;
        }
        return retStr;
    }
    public void setUnitText(String ut)
    {
        unitsText = ut;
    }
    public void setUnitDivider(int ud)
    {
        //need to be careful with divider to stop it going to low - else we loose resolution
        //for now just prevent dividing by 0
        if (ud > 0)
        {
            unitDivider = ud;
        }
    }
    public void setTitle(String t)
    {
        if(t != null)
        {
            title = t;
        }
    }
    public int getValue()
    {
        return value;
    }
    private JFrame createDemoFrame()
    {
        // The slider starts at 50 on the gauge's own range; with the default maximum, major ticks
        // fall every 25 and minor ticks every 10.
        final JSlider slider = new JSlider(JSlider.HORIZONTAL, minValue, maxValue, 50); //integer data for fields
        slider.setBackground(Color.pink);
        //Turn on labels at major tick marks.
        slider.setMajorTickSpacing(maxValue/4);
        slider.setMinorTickSpacing(maxValue/10);
        slider.setPaintTicks(true);
        slider.setPaintLabels(true);

        
        // Every slider move goes through setValue, so the needle, tooltip and repaint all follow
        // the slider.
        slider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                setValue(slider.getValue());
            }
        });

        JPanel panel = new JPanel();
        panel.setBackground(Color.pink);
        panel.add(slider);


        //create a frame to place the speedo and the slider in
        JFrame f = new JFrame("Speedometer");
        f.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // The gauge fills the content pane's centre, with the slider panel below it.
        f.getContentPane().add(this);
        f.getContentPane().add(panel,BorderLayout.SOUTH);
        f.setSize(400,340);
        f.setLocation(200, 200);

        return f;
    }

    public static void main(String[] args)
    {
        GuagePanel speedo = new GuagePanel();
        // unitsText is set directly. With divider 10 the scale reads 0 to 10 and an "x 10" note is
        // drawn, while the value text stays undivided.
        speedo.unitsText = "MPH";
        speedo.setUnitDivider(10);
        speedo.setTitle("Speed");
        JFrame f = speedo.createDemoFrame();

        f.setVisible(true);
    }
    

}
