/*
 * Immutable pairing of a starting zoom and its Style, scanned by StyleSet.getZoomStyle.
 */
package com.renvinor.style;

/**
 * The style used from minZoom up to the next zoom style.
 */
public class ZoomStyle {
  public final int minZoom;
  public final Style style;

  public ZoomStyle(int minZoom, Style style) {
    this.minZoom = minZoom;
    this.style = style;
  }
}
