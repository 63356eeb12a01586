/*
 * Immutable polygon fill settings. The outline is a separate LineStyle held by reference, so one
 * LineStyle can serve several polygons.
 */
package com.renvinor.style;

import com.renvinor.geom.Texture;

/**
 * A filled polygon, optionally textured, with an optional outline style.
 */
public class PolygonStyle extends Style {
  public final Texture texture;
  public final LineStyle lineStyle;

  public PolygonStyle(int color, Texture texture, LineStyle lineStyle) {
    super(color);
    this.texture = texture;
    this.lineStyle = lineStyle;
  }
}
