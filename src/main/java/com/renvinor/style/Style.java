package com.renvinor.style;

import com.renvinor.geom.Color2;

/**
 * Base of the element styles: the colour the element is drawn in.
 */
public class Style {
  public final Color2 color;

  public Style(int color) {
    this.color = new Color2(color);
  }
}
