package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Texture filtering choice, numbered 1 to 3 for protobuf; Texture.upload turns each one into GL
 * minification and magnification filters.
 */
public enum FilterMode implements Internal.EnumLite {

  NEAREST(1),
  BILINEAR(2),
  TRILINEAR(3);
  private static Internal.EnumLiteMap valueMap = new FilterModeEnumMap();
  private final int number;

  private FilterMode(int number) {
    this.number = number;
  }

  public final int getNumber() {
    return number;
  }
}
