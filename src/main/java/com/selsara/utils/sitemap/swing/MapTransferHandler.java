package com.selsara.utils.sitemap.swing;

import com.selsara.utils.sitemap.MapControl;
import com.selsara.utils.sitemap.MapDisplay;

/**
 * A transfer handler of a site map: it needs the map's data and its display.
 */
public interface MapTransferHandler
{
    void setMapControl(MapControl mapControl);

    void setMapDislay(MapDisplay mapDisplay);
}
