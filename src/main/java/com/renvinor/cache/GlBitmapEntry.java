/*
 * Records one bitmap texture's id, last-used generation and estimated size.
 */
package com.renvinor.cache;

import android.graphics.Bitmap;

final class GlBitmapEntry
{
  public int textureId;
  public final int size;
  public int generation;
  final GlBitmapCache owner;

  public GlBitmapEntry(GlBitmapCache paramGlBitmapCache, Bitmap paramBitmap)
  {
    this.owner = paramGlBitmapCache;
    if (paramBitmap != null)
    {
      // The estimate is 16/3 of the bitmap's bytes: rowBytes 1024 and height 256 give 4 * (4 *
      // 262144) / 3 = 1398101; a null bitmap gives 0.
      this.size = (4 * (4 * (paramBitmap.getRowBytes() * paramBitmap.getHeight())) / 3);
      return;
    }
    this.size = 0;
  }
}
