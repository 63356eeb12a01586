/*
 * Immutable line settings. Every field is final and set once in the constructor, which passes the
 * colour to Style, so changing a line means making a new LineStyle. The point style is held by
 * reference.
 */
package com.renvinor.style;

import com.renvinor.geom.Texture;

/**
 * A line of the given width in pixels. lineJoin: 0 none, 1 a single triangle, other values a fan;
 * lineCap: 0 none, 1 square, other values round. pointStyle, if set, draws the vertices as well.
 */
public class LineStyle extends Style {
  public final float width;
  public final Texture texture;
  public final int lineJoin;
  public final int lineCap;
  public final PointStyle pointStyle;

  public LineStyle(int color, float width, Texture texture, int lineJoin, int lineCap, PointStyle pointStyle) {
    super(color);
    this.width = width;
    this.texture = texture;
    this.lineJoin = lineJoin;
    this.lineCap = lineCap;
    this.pointStyle = pointStyle;
  }
}
