/*
 * Caches GL textures per Texture with the same size limit, evicted map and two-generation sweep as
 * GlBitmapCache. getTexture works in three locked steps: a lookup under the cache lock, the upload
 * under the Texture's lock, and insertion under the cache lock again. Other cache calls are
 * therefore not blocked during the upload. A Texture whose bitmap is null gets 0 and nothing is
 * cached, so a later call tries again.
 */
package com.renvinor.cache;

import com.renvinor.geom.Texture;
import com.renvinor.util.TextureUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class GlTextureCache
{
  int size = 0;
  private int generation = 0;
  private LinkedHashMap entries = new GlTextureCacheMap(this);
  Map evicted = new HashMap();
  int maxSize = 1048576;

  public final int getTexture(GL10 paramGL10, Texture paramTexture)
  {
    GlTextureEntry localGlTextureEntry;
    synchronized (this)
    {
      localGlTextureEntry = (GlTextureEntry)this.entries.get(paramTexture);
      if (localGlTextureEntry == null)
      {
        localGlTextureEntry = (GlTextureEntry)this.evicted.remove(paramTexture);
        if (localGlTextureEntry != null)
        {
          this.size += localGlTextureEntry.size;
          this.entries.put(paramTexture, localGlTextureEntry);
        }
      }
      if (localGlTextureEntry != null)
      {
        localGlTextureEntry.generation = this.generation;
        return localGlTextureEntry.textureId;
      }
    }
    synchronized (paramTexture)
    {
      if (paramTexture.bitmap != null)
      {
        localGlTextureEntry = new GlTextureEntry(this, paramTexture.bitmap);
        localGlTextureEntry.textureId = TextureUtils.createTexture(paramGL10, paramTexture.bitmap);
        // cols 0 clamps horizontally and any other value repeats; rows decides the vertical mode
        // the same way.
        paramGL10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, paramTexture.cols == 0 ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT);
        paramGL10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, paramTexture.rows == 0 ? GL10.GL_CLAMP_TO_EDGE : GL10.GL_REPEAT);
        // Stamped outside the cache lock, hence the volatile fields in GlTextureEntry.
        localGlTextureEntry.generation = this.generation;
      }
    }
    synchronized (this)
    {
      if (localGlTextureEntry != null)
      {
        // Size counts before put so removeEldestEntry sees the new total.
        this.size += localGlTextureEntry.size;
        this.entries.put(paramTexture, localGlTextureEntry);
      }
    }
    return localGlTextureEntry != null ? localGlTextureEntry.textureId : 0;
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
        GlTextureEntry localGlTextureEntry = (GlTextureEntry)((Map.Entry)localIterator.next()).getValue();
        // An evicted texture survives only if used in this or the previous generation; at
        // generation 3, lastUsed 1 is deleted.
        if ((localGlTextureEntry.generation != this.generation) && (1 + localGlTextureEntry.generation != this.generation))
        {
          TextureUtils.deleteTexture(paramGL10, localGlTextureEntry.textureId);
          localIterator.remove();
        }
      }
    }
    this.generation = (1 + this.generation);
  }
}
