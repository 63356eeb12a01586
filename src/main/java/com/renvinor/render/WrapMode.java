package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Texture wrap choice with protobuf wire numbers 1 to 3; Texture maps CLAMP to clamp-to-edge and
 * both others to repeat.
 */
public enum WrapMode implements Internal.EnumLite {

  CLAMP(1),
  REPEAT(2),
  MIRROR(3);
  private static Internal.EnumLiteMap valueMap = new WrapModeEnumMap();
  private final int number;

  private WrapMode(int number) {
    this.number = number;
  }

  public final int getNumber() {
    return number;
  }
}
