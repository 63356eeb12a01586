/*
 * Immutable point settings: the texture and the pixel size are fixed at construction, and the
 * colour goes to Style.
 */
package com.renvinor.style;

import com.renvinor.geom.Texture;

/**
 * A point drawn as a textured quad of the given size in pixels.
 */
public class PointStyle extends Style {
  public final Texture texture;
  public final float size;

  public PointStyle(int color, Texture texture, float size) {
    super(color);
    this.texture = texture;
    this.size = size;
  }
}
