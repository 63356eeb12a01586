package com.renvinor.render;

import com.google.protobuf.Internal;

/**
 * Material kind, color or texture, with protobuf wire numbers 1 and 2; valueMap resolves a number
 * back through MaterialTypeEnumMap.
 */
public enum MaterialType implements Internal.EnumLite {

  COLOR(1),
  TEXTURE(2);
  private static Internal.EnumLiteMap valueMap = new MaterialTypeEnumMap();
  private final int number;

  private MaterialType(int number) {
    this.number = number;
  }

  public final int getNumber() {
    return number;
  }
}
