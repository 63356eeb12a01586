package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Shading choice, constant or Lambert, with protobuf wire numbers 1 and 2, resolved back through
 * ShadingModeEnumMap.
 */
public enum ShadingMode implements Internal.EnumLite {

  CONSTANT(1),
  LAMBERT(2);
  private static Internal.EnumLiteMap valueMap = new ShadingModeEnumMap();
  private final int number;

  private ShadingMode(int number) {
    this.number = number;
  }

  public final int getNumber() {
    return number;
  }
}
