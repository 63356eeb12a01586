/*
 * Pairs the colour kept by LabelStyle with two final texture references set once in the
 * constructor and never replaced.
 */
package com.renvinor.style;

import com.renvinor.geom.Texture;

/**
 * A marker drawn as its texture; pickingTexture is the shape drawn in the picking pass.
 */
public class BillboardStyle extends LabelStyle {
  public final Texture texture;
  public final Texture pickingTexture;

  public BillboardStyle(int color, Texture texture, Texture pickingTexture) {
    super(color);
    this.texture = texture;
    this.pickingTexture = pickingTexture;
  }
}
