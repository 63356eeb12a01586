/*
 * Keeps GlTextureCache within maxSize. After each put, if size exceeds it, the eldest Texture by
 * insertion order moves to evicted with its size subtracted, keeping its GL texture for the sweep.
 */
package com.renvinor.cache;

import java.util.LinkedHashMap;
import java.util.Map;

final class GlTextureCacheMap extends LinkedHashMap
{
  final GlTextureCache cache;

  GlTextureCacheMap(GlTextureCache paramGlTextureCache)
  {
    this.cache = paramGlTextureCache;
  }

  @Override
  protected final boolean removeEldestEntry(Map.Entry paramEntry)
  {
    if (this.cache.size > this.cache.maxSize)
    {
      this.cache.size -= ((GlTextureEntry)paramEntry.getValue()).size;
      this.cache.evicted.put(paramEntry.getKey(), paramEntry.getValue());
      return true;
    }
    return false;
  }
}
