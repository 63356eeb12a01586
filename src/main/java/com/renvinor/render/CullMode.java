package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Face culling choice with protobuf wire numbers 1 to 3; valueMap turns a number back into a
 * constant through CullModeEnumMap.
 */
public enum CullMode implements Internal.EnumLite {

  NONE(1),
  FRONT(2),
  BACK(3);
  private static Internal.EnumLiteMap valueMap = new CullModeEnumMap();
  private final int number;

  private CullMode(int number) {
    this.number = number;
  }

  public final int getNumber() {
    return number;
  }
}
