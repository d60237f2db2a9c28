package uk.org.minerio.swing.common;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * One card of a MineRioCards, with the toggle button that brings it to the front. Subclasses
 * prepare their content in prepareToShow and release it in prepareToHide.
 */
public class MineRioCard extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static boolean accessOnStartup;
    private static boolean accessOnShutdown;

    private final String title;
    private final JToggleButton toggleButton;

    public MineRioCard(final String title, final Icon icon)
    {
        this.title = title;
        toggleButton = new JToggleButton(title, icon);
    }

    public String getTitle()
    {
        return title;
    }

    public JToggleButton getToggleButton()
    {
        return toggleButton;
    }

    /** Whether every card's button stays usable while the program starts. */
    public static boolean allowAccessOnStartup()
    {
        return accessOnStartup;
    }

    /** Whether every card's button stays usable while the program shuts down. */
    public static boolean allowAccessOnShutdown()
    {
        return accessOnShutdown;
    }

    public void prepareToShow()
    {
    }

    public void prepareToHide()
    {
    }
}
