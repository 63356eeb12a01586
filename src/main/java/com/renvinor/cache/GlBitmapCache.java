/*
 * Maps Bitmap keys to GL textures, uploading on a miss and counting an estimated byte size per
 * entry against maxSize. Entries pushed out by GlBitmapCacheMap keep their textures in evicted.
 * releaseUnused, called once per frame, deletes those untouched in the current and previous
 * generation. A lookup before then restores the entry without re-uploading.
 */
package com.renvinor.cache;

import android.graphics.Bitmap;

import com.renvinor.util.TextureUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class GlBitmapCache
{
  int size = 0;
  private int generation = 0;
  private LinkedHashMap entries = new GlBitmapCacheMap(this);
  Map evicted = new HashMap();
  /**
   * Limit of 1,048,576 estimated bytes, that is 2^20.
   */
  int maxSize = 1048576;

  /**
   * Locks the cache like clear and releaseUnused; the upload also locks the bitmap.
   */
  public final synchronized int getTexture(GL10 paramGL10, Bitmap paramBitmap)
  {
    GlBitmapEntry localGlBitmapEntry = (GlBitmapEntry)this.entries.get(paramBitmap);
    if (localGlBitmapEntry == null)
    {
      // An evicted entry is restored and its size counted again before put, which may evict
      // another.
      localGlBitmapEntry = (GlBitmapEntry)this.evicted.remove(paramBitmap);
      if (localGlBitmapEntry != null)
      {
        this.size += localGlBitmapEntry.size;
        this.entries.put(paramBitmap, localGlBitmapEntry);
      }
    }
    int i;
    if (localGlBitmapEntry != null)
    {
      localGlBitmapEntry.generation = this.generation;
      i = localGlBitmapEntry.textureId;
    }
    else
    {
      GlBitmapEntry localGlBitmapEntry2;
      synchronized (paramBitmap)
      {
        localGlBitmapEntry2 = new GlBitmapEntry(this, paramBitmap);
        localGlBitmapEntry2.textureId = TextureUtils.createTexture(paramGL10, paramBitmap);
        paramGL10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        paramGL10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // Size is added before put so removeEldestEntry weighs the new entry.
        this.size += localGlBitmapEntry2.size;
        this.entries.put(paramBitmap, localGlBitmapEntry2);
        localGlBitmapEntry2.generation = this.generation;
      }
      i = localGlBitmapEntry2.textureId;
    }
    return i;
  }

  public final synchronized void clear()
  {
    this.entries.clear();
    this.evicted.clear();
    this.size = 0;
    this.generation = 0;
  }

  public final synchronized void releaseUnused(GL10 paramGL10)
  {
    if (!this.evicted.isEmpty())
    {
      Iterator localIterator = this.evicted.entrySet().iterator();
      while (localIterator.hasNext())
      {
        GlBitmapEntry localGlBitmapEntry = (GlBitmapEntry)((Map.Entry)localIterator.next()).getValue();
        // At generation 7, entries last used at 7 or 6 survive and older ones lose their texture.
        if ((localGlBitmapEntry.generation != this.generation) && (1 + localGlBitmapEntry.generation != this.generation))
        {
          TextureUtils.deleteTexture(paramGL10, localGlBitmapEntry.textureId);
          localIterator.remove();
        }
      }
    }
    // Advanced after the sweep, so anything used this frame survives the next call.
    this.generation = (1 + this.generation);
  }
}
