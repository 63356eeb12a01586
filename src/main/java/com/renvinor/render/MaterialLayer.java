package com.renvinor.render;

/**
 * Named material as Model uses it: a four-float RGBA color or a texture, matched by name.
 */
final class MaterialLayer {

  public String name;
  public float color[];
  public Texture texture;
}
