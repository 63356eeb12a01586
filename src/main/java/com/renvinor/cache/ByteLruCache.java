/*
 * Drops the eldest array from ByteCache while its total length exceeds capacity, subtracting that
 * array's length so the total stays accurate.
 */
package com.renvinor.cache;

import com.renvinor.util.LruCache;

final class ByteLruCache extends LruCache
{
  final ByteCache owner;

  ByteLruCache(ByteCache paramByteCache)
  {
    this.owner = paramByteCache;
  }

  @Override
  protected final boolean shouldRemoveEldest(long paramLong, Object paramObject)
  {
    byte[] arrayOfByte = (byte[])paramObject;
    if (this.owner.size > this.owner.capacity)
    {
      this.owner.size -= arrayOfByte.length;
      return true;
    }
    return false;
  }
}
