/*
 * Loads branding settings from a properties resource once, then serves image, icon, URL and link
 * values from it through one shared instance. The private constructor registers class loaders with
 * ResourceHelper and reads the properties. When that first read leaves them null, it falls back to
 * a vanilla/ subdirectory, then sets the shared frame's icon. Each image, icon or URL lookup
 * prefixes the property value with that directory, so files are read from the same place the
 * properties came from. The static getters read the same static properties, so getBrandingHelper
 * must have run before them.
 */
package uk.org.minerio.branding;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.jetbrains.annotations.Nullable;

import uk.org.minerio.util.ResourceHelper;

public final class MineRioBrandingHelper
{
    public static final String BRANDING_PROPERTIES_FILE = "branding.properties";
    public static final String IDLE_IMAGE_FILE = "IDLE_IMAGE_FILE";
    public static final String CORPORATE_ICON = "CORPORATE_ICON";
    public static final String GOTO_WEB_SITE_LINK = "GOTO_WEB_SITE_LINK";
    public static final String COPRORATE_LOGO = "COPRORATE_LOGO";
    public static final String BLANKING_IMAGE_FILE = "BLANKING_IMAGE_FILE";
    public static final String TIMEOUT_IMAGE_FILE = "TIMEOUT_IMAGE_FILE";
    public static final String UPDATE_SITE = "UPDATE_SITE";
    private static Properties brandingProperties;
    private String defaultDirectory = "";
    private static volatile MineRioBrandingHelper myBranding;
    /**
     * Created when the class loads and given the corporate icon by the constructor; this class
     * never shows it.
     */
    private static final JFrame applicationIconFrame = new JFrame();

    private MineRioBrandingHelper()
    {
        ResourceHelper resourceHelper = ResourceHelper.getResourceHelper();
        try
        {
            // A NoClassDefFoundError for BrandingAnchor is printed and skipped, so branding can
            // still load through this class's own loader added below.
            resourceHelper.addClassLoader(BrandingAnchor.class);
        }
        catch (NoClassDefFoundError ncdfex)
        {
            ncdfex.printStackTrace();
        }
        resourceHelper.addClassLoader(MineRioBrandingHelper.class);
        try
        {
            brandingProperties = ResourceHelper.getProperties(BRANDING_PROPERTIES_FILE);
        }
        catch (IOException ex1)
        {
            ex1.printStackTrace();
        }
        // Reached when the first read threw or returned null; defaultDirectory then changes every
        // later lookup as well, so a value of logo.png resolves to vanilla/logo.png.
        if (brandingProperties == null)
        {
            defaultDirectory = "vanilla/";
            try
            {
                brandingProperties = ResourceHelper.getProperties(defaultDirectory + BRANDING_PROPERTIES_FILE);
            }
            catch (IOException ex1)
            {
                ex1.printStackTrace();
            }
        }
        // Must run after the properties are loaded, because getIcon returns null while they are
        // null.
        if (getCorporateIcon() != null)
        {
            applicationIconFrame.setIconImage(getCorporateIconImage());
        }
    }

    public static MineRioBrandingHelper getBrandingHelper()
    {
        if (myBranding == null)
        {
            synchronized (MineRioBrandingHelper.class)
            {
                // Checked again under the lock so two threads that both saw null build only one
                // instance; volatile makes the finished instance visible to other threads.
                if (myBranding == null)
                {
                    myBranding = new MineRioBrandingHelper();
                }
            }
        }
        return myBranding;
    }

    public URL getIdleImageUrl()
    {
        return getUrl(IDLE_IMAGE_FILE);
    }

    public BufferedImage getTimeoutImage()
    {
        return getImage(TIMEOUT_IMAGE_FILE);
    }

    public BufferedImage getBlankingImage()
    {
        return getImage(BLANKING_IMAGE_FILE);
    }

    public BufferedImage getCorporateIconImage()
    {
        return getImage(CORPORATE_ICON);
    }

    public ImageIcon getCorporateIcon()
    {
        return getIcon(CORPORATE_ICON);
    }

    public ImageIcon getCorporateLogoIcon()
    {
        return getIcon(COPRORATE_LOGO);
    }

    public static String getWebsiteAddress()
    {
        return brandingProperties.getProperty(GOTO_WEB_SITE_LINK);
    }

    public static String getUpdateSite()
    {
        return brandingProperties.getProperty(UPDATE_SITE);
    }

    public static JFrame getApplicationIconJFrame()
    {
        return applicationIconFrame;
    }

    public static void setLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex2)
        {
            ex2.printStackTrace();
        }
    }

    public static Properties getProperties()
    {
        return brandingProperties;
    }

    private BufferedImage getImage(String prop)
    {
        BufferedImage bi = null;
        try
        {
            bi = ResourceHelper.getImage(defaultDirectory + brandingProperties.getProperty(prop));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return bi;
    }

    @Nullable
    private ImageIcon getIcon(String prop)
    {
        if (brandingProperties != null)
        {
            return ResourceHelper.getIcon(defaultDirectory + brandingProperties.getProperty(prop));
        }
        return null;
    }

    private URL getUrl(String prop)
    {
        return ResourceHelper.getUrl(defaultDirectory + brandingProperties.getProperty(prop));
    }
}
