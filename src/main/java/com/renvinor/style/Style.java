/*
 * Root of the style types; it turns the int colour into a Color once.
 */
package com.renvinor.style;

import com.renvinor.geom.Color;

/**
 * Base of the element styles: the colour the element is drawn in.
 */
public class Style {
  public final Color color;

  public Style(int color) {
    this.color = new Color(color);
  }
}
