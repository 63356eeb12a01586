/*
 * Eviction hook for BitmapCache. While the cache's size exceeds its capacity, the eldest entry's
 * size is subtracted and the entry is parked in evicted with its texture intact for the later
 * sweep.
 */
package com.renvinor.cache;

import com.renvinor.util.CacheNode;
import com.renvinor.util.LruCache;

final class BitmapLruCache extends LruCache
{
  final BitmapCache cache;

  BitmapLruCache(BitmapCache paramBitmapCache)
  {
    this.cache = paramBitmapCache;
  }

  @Override
  protected final boolean shouldRemoveEldest(long paramLong, Object paramObject)
  {
    BitmapEntry localBitmapEntry = (BitmapEntry)paramObject;
    if (this.cache.size > this.cache.capacity)
    {
      this.cache.size -= localBitmapEntry.size;
      this.cache.evicted.put(paramLong, localBitmapEntry);
      return true;
    }
    return false;
  }

  @Override
  public final String toString()
  {
    String str = "";
    // Lists keys from head along prev links.
    for (CacheNode localCacheNode = this.head; localCacheNode != null; localCacheNode = localCacheNode.prev)
      str = str + ((BitmapEntry)localCacheNode.value).key + "; ";
    return str;
  }
}
