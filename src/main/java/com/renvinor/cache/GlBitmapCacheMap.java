/*
 * Insertion-ordered map whose eldest entry, checked after each put, moves to evicted with its size
 * subtracted once size passes maxSize; at most one entry leaves per put.
 */
package com.renvinor.cache;

import java.util.LinkedHashMap;
import java.util.Map;

final class GlBitmapCacheMap extends LinkedHashMap
{
  final GlBitmapCache cache;

  GlBitmapCacheMap(GlBitmapCache paramGlBitmapCache)
  {
    this.cache = paramGlBitmapCache;
  }

  @Override
  protected final boolean removeEldestEntry(Map.Entry paramEntry)
  {
    if (this.cache.size > this.cache.maxSize)
    {
      this.cache.size -= ((GlBitmapEntry)paramEntry.getValue()).size;
      this.cache.evicted.put(paramEntry.getKey(), paramEntry.getValue());
      return true;
    }
    return false;
  }
}
