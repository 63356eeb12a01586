/*
 * In-memory LRU of byte arrays whose total length ByteLruCache keeps within capacity. Capacity 0,
 * the initial value, turns put, get and remove into no-ops.
 */
package com.renvinor.cache;

import com.renvinor.util.LruCache;

public final class ByteCache
{
  int capacity;
  int size;
  private LruCache cache = new ByteLruCache(this);

  public final synchronized void setMaxSize(int paramInt)
  {
    this.capacity = paramInt;
    this.cache.evict();
  }

  public final synchronized void put(long paramLong, byte[] paramArrayOfByte)
  {
    if (this.capacity == 0)
      return;
    // an entry already held under this key leaves first, with its bytes
    remove(paramLong);
    // Size grows before insertion so the eviction hook weighs the new array too.
    this.size += paramArrayOfByte.length;
    this.cache.put(paramLong, paramArrayOfByte);
  }

  public final synchronized byte[] get(long paramLong)
  {
    if (this.capacity == 0)
      return null;
    return (byte[])this.cache.get(paramLong);
  }

  public final synchronized void remove(long paramLong)
  {
    if (this.capacity == 0)
      return;
    byte[] arrayOfByte = (byte[])this.cache.get(paramLong);
    // An absent key leaves size unchanged.
    if (arrayOfByte == null)
      return;
    this.size -= arrayOfByte.length;
    this.cache.remove(paramLong);
  }
}
