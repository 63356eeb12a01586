package com.renvinor.render;

/**
 * Protobuf wire numbers: negative for encoded image files (JPEG, PNG), positive for pixel layouts.
 * getNumber returns these, not ordinal(), so reordering constants keeps each number.
 */
public enum TextureFormat implements com.google.protobuf.Internal.EnumLite
{
  /**
   * JPEG bytes
   * <code>JPEG = -2;</code>
   */
  JPEG(-2),
  /**
   * PNG bytes
   * <code>PNG = -1;</code>
   */
  PNG(-1),
  /**
   * 8-bit per pixel (Luminance)
   * <code>LUMINANCE8 = 1;</code>
   */
  LUMINANCE8(1),
  /**
   * 24 bit per pixel (RGB)
   * <code>RGB8 = 2;</code>
   */
  RGB8(2),
  /**
   * 32 bit per pixel (RGBA)
   * <code>RGBA8 = 3;</code>
   */
  RGBA8(3),
  /**
   * Ericsson Texture Compressed 1
   * <code>ETC1 = 4;</code>
   */
  ETC1(4),
  /**
   * PowerVR Texture Compressed
   * <code>PVRTC = 5;</code>
   */
  PVRTC(5),
  ;

  private static com.google.protobuf.Internal.EnumLiteMap valueMap;
  static
  {
    valueMap = new TextureFormatEnumMap();
  }

  public final int getNumber() { return number; }

  private final int number;

  private TextureFormat(int value) {
    this.number = value;
  }
}
