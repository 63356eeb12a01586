/*
 * A style paired with a priority; collectTiles walks tiles up to the priority's zoom.
 */
package com.renvinor.layers2;

import com.renvinor.geom.TileData;

public interface StyledItem {

    TileData getStyle();

    int getPriority();
}
