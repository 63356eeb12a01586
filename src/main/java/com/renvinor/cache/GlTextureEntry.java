/*
 * Holds one Texture's GL id, last-used generation and estimated size, which is 16/3 of the
 * bitmap's bytes or 0 for a null bitmap.
 */
package com.renvinor.cache;

import android.graphics.Bitmap;

final class GlTextureEntry
{
  /**
   * Volatile because GlTextureCache writes and reads these outside its own lock.
   */
  public volatile int textureId;
  public final int size;
  public volatile int generation;
  final GlTextureCache owner;

  public GlTextureEntry(GlTextureCache paramGlTextureCache, Bitmap paramBitmap)
  {
    this.owner = paramGlTextureCache;
    if (paramBitmap != null)
    {
      this.size = (4 * (4 * (paramBitmap.getRowBytes() * paramBitmap.getHeight())) / 3);
      return;
    }
    this.size = 0;
  }
}
