package uk.org.minerio.swing.common;

import java.util.EventListener;

/**
 * Hears which card of a MineRioCards comes to the front and which leaves it.
 */
public interface MineRioCardsListener extends EventListener
{
    void cardShown(MineRioCard card);

    void cardHidden(MineRioCard card);
}
