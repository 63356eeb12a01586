/*
 * Holds one element's styles per zoom range in a raw public list. The constructor seeds an entry
 * at zoom 0, so until the list is changed every zoom of 0 or more finds a style.
 */
package com.renvinor.style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The styles of an element by zoom level, in ascending minZoom order.
 */
public class StyleSet {
  public final List zoomStyles = new ArrayList();

  public StyleSet(Style style) {
    zoomStyles.add(new ZoomStyle(0, style));
  }

  /**
   * The style of the last zoom style starting at or below zoom, or null below the first one.
   */
  public final Style getZoomStyle(int zoom) {
    Style style = null;
    for (Iterator it = zoomStyles.iterator(); it.hasNext();) {
      ZoomStyle zoomStyle = (ZoomStyle) it.next();
      // Every entry is checked and the last match wins. With minZooms 0, 10 and 15 and zoom 12,
      // the style from 10 is returned, which is why the list must stay in ascending order.
      if (zoomStyle.minZoom <= zoom) {
        style = zoomStyle.style;
      }
    }
    return style;
  }
}
