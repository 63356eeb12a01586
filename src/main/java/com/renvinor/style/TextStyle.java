/*
 * Fixed look of a text balloon. Every field is final with an inline value and the constructor is
 * empty, so all instances are identical, with scale 1.0.
 */
package com.renvinor.style;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Look of a text balloon: sizes in pixels, colours as ARGB. Made by TextStyleBuilder.
 */
public final class TextStyle {
  public final int wrapWidth = 300;
  public final int lineSpacing = 4;
  public final int padding = 10;
  public final int arrowSize = 20;
  public final int borderWidth = 2;
  public final int cornerRadius = 10;
  public final int innerCornerRadius = 8;
  public final int borderColor = 0xff404040;
  public final int backgroundColor = 0xffffffff;
  public final int titleColor = 0xff000000;
  public final int descriptionColor = 0xff404040;
  public final int titleSize = 22;
  public final int descriptionSize = 18;
  public final Typeface titleTypeface = Typeface.DEFAULT_BOLD;
  public final Typeface descriptionTypeface = Typeface.DEFAULT;
  public final Paint.Align titleAlign = Paint.Align.CENTER;
  public final Paint.Align descriptionAlign = Paint.Align.LEFT;
  public final float scale = 1.0f;

  /**
   * Package-private, so code outside this package obtains a TextStyle through
   * TextStyleBuilder.build.
   */
  TextStyle() {
  }
}
