/*
 * Mutable label settings in public fields with inline defaults: black 16-pixel text in the default
 * typeface, a white stroke colour with a stroke width of 0, and pickable set to true. The other
 * flags start false, and sizes, offsets and paddings start at zero. The constructor hands only the
 * colour to Style.
 */
package com.renvinor.style;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.renvinor.geom.Color;

/**
 * How a label is laid out, drawn and placed. orientation: 0 faces the camera, 1 lies in the
 * object plane turned toward the camera, 2 lies in the object plane at the label's angle. Anchors
 * run from -1 to 1; offsets, sizes and paddings are in pixels.
 */
public class LabelStyle extends Style {
  public int orientation;
  public boolean flippable;
  public boolean allowOverlap;
  public boolean clipToFrustum;
  public boolean pickable = true;
  public float anchorX, anchorY, offsetX, offsetY, elevation;
  public float width, height;
  public Typeface typeface = Typeface.DEFAULT;
  public float textSize = 16.0f;
  public float strokeWidth;
  public Color textColor = new Color(0xff000000);
  public Color strokeColor = new Color(0xffffffff);
  public Bitmap backgroundBitmap, iconBitmap;
  public int paddingLeft, paddingRight, paddingTop, paddingBottom;

  public LabelStyle(int color) {
    super(color);
  }
}
