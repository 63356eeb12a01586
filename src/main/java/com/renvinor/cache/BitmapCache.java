/*
 * Producers queue bitmaps with put while the GL thread calls uploadPending once per frame;
 * getTexture and peek answer with a texture id or 0. An entry pushed out of the LRU keeps its
 * texture in evicted, so a lookup soon after brings it back without a new upload. uploadPending
 * deletes evicted textures unused for two generations. Every method locks the instance, so put may
 * run on another thread.
 */
package com.renvinor.cache;

import android.graphics.Bitmap;

import com.renvinor.util.LongEntry;
import com.renvinor.util.LongHashMap;
import com.renvinor.util.LruCache;
import com.renvinor.util.TextureUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.microedition.khronos.opengles.GL10;

/**
 * Two-stage cache keyed by long. put() queues bitmaps, and uploadPending() turns them into
 * textures. The LRU, bounded by capacity, holds uploaded entries with their texture id in
 * textureId.
 */
public final class BitmapCache
{
  int capacity;
  int size;
  /**
   * Counter advanced by each uploadPending; entries copy it into lastUsed when touched.
   */
  private int generation = 0;
  private LruCache lru = new BitmapLruCache(this);
  /**
   * Entries moved here by the LRU's eviction hook, textures still allocated.
   */
  LongHashMap evicted = new LongHashMap();
  private List pending = new LinkedList();

  public final synchronized int getTexture(long paramLong)
  {
    // A miss in the LRU falls back to evicted; an entry marked lastUsed -1 counts as absent and
    // gives 0.
    BitmapEntry localBitmapEntry = (BitmapEntry)this.lru.get(paramLong);
    if (localBitmapEntry == null)
    {
      localBitmapEntry = (BitmapEntry)this.evicted.remove(paramLong);
      if ((localBitmapEntry == null) || (localBitmapEntry.lastUsed == -1))
        return 0;
      this.size += localBitmapEntry.size;
      // Re-adding the size before put lets the eviction hook see the new total and push others
      // out.
      this.lru.put(paramLong, localBitmapEntry);
    }
    localBitmapEntry.lastUsed = this.generation;
    return localBitmapEntry.textureId;
  }

  public final synchronized int uploadPending(GL10 paramGL10)
  {
    int i;
    Iterator localIterator;
    // uploads at most one pending bitmap per call
    if ((this.pending.size() > 0) && ((localIterator = this.pending.iterator()).hasNext()))
    {
      BitmapEntry localBitmapEntry1 = (BitmapEntry)localIterator.next();
      localIterator.remove();
      localBitmapEntry1.lastUsed = this.generation;
      localBitmapEntry1.textureId = TextureUtils.createTexture(paramGL10, localBitmapEntry1.bitmap);
      paramGL10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
      paramGL10.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
      // The bitmap is recycled once uploaded, so the entry keeps only its texture id.
      localBitmapEntry1.bitmap.recycle();
      localBitmapEntry1.bitmap = null;
      // An older entry under the same key loses its texture and its size before the new one goes
      // in.
      BitmapEntry localBitmapEntry2 = (BitmapEntry)this.lru.get(localBitmapEntry1.key);
      if (localBitmapEntry2 != null)
      {
        this.size -= localBitmapEntry2.size;
        this.lru.remove(localBitmapEntry2.key);
        TextureUtils.deleteTexture(paramGL10, localBitmapEntry2.textureId);
      }
      this.size += localBitmapEntry1.size;
      this.lru.put(localBitmapEntry1.key, localBitmapEntry1);
      i = 1;
    }
    else
    {
      i = 0;
    }
    if (this.evicted.size != 0)
    {
      Iterator localIterator1 = this.evicted.iterator();
      while (localIterator1.hasNext())
      {
        BitmapEntry localBitmapEntry3 = (BitmapEntry)((LongEntry)localIterator1.next()).value;
        // Only textures unused in this and the previous generation are deleted: at generation 5,
        // lastUsed 5 or 4 survives and 3 goes.
        if ((localBitmapEntry3.lastUsed != this.generation) && (1 + localBitmapEntry3.lastUsed != this.generation))
        {
          TextureUtils.deleteTexture(paramGL10, localBitmapEntry3.textureId);
          localIterator1.remove();
        }
      }
    }
    // Advanced after the sweep, so an entry touched during this frame survives the next call.
    this.generation = (1 + this.generation);
    // 1 tells the caller a bitmap was uploaded and more may be queued.
    return i;
  }

  public final synchronized void clear()
  {
    this.lru.clear();
    this.evicted.clear();
    this.pending.clear();
    this.size = 0;
    this.generation = 0;
  }

  public final synchronized void setMaxSize(int paramInt)
  {
    this.capacity = paramInt;
    // Applies the new capacity at once, moving overflow into evicted.
    this.lru.evict();
  }

  public final synchronized void put(long paramLong, Bitmap paramBitmap)
  {
    BitmapEntry localBitmapEntry1 = new BitmapEntry(this, paramLong, paramBitmap);
    ListIterator localListIterator = this.pending.listIterator();
    while (localListIterator.hasNext())
    {
      BitmapEntry localBitmapEntry2 = (BitmapEntry)localListIterator.next();
      // A bitmap already queued under the key is recycled and replaced in place, keeping its queue
      // position; new keys join the end.
      if (localBitmapEntry2.key == paramLong)
      {
        localBitmapEntry2.bitmap.recycle();
        localListIterator.set(localBitmapEntry1);
        return;
      }
    }
    this.pending.add(localBitmapEntry1);
  }

  public final synchronized int peek(long paramLong)
  {
    // Unlike getTexture, an evicted hit stays in evicted, but lastUsed still spares it from the
    // next sweep.
    BitmapEntry localBitmapEntry = (BitmapEntry)this.lru.peek(paramLong);
    if (localBitmapEntry == null)
    {
      localBitmapEntry = (BitmapEntry)this.evicted.get(paramLong);
      if ((localBitmapEntry == null) || (localBitmapEntry.lastUsed == -1))
        return 0;
    }
    localBitmapEntry.lastUsed = this.generation;
    return localBitmapEntry.textureId;
  }
}
