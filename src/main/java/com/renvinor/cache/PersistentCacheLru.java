/*
 * Eviction hook for PersistentCache that keeps the summed compressed length within capacity by
 * removing the eldest tile from both the LRU and the database.
 */
package com.renvinor.cache;

import android.database.sqlite.SQLiteStatement;

import com.renvinor.db.TileDatabase;
import com.renvinor.log.Logger;
import com.renvinor.util.LruCache;

final class PersistentCacheLru extends LruCache
{
  final PersistentCache cache;

  PersistentCacheLru(PersistentCache paramPersistentCache)
  {
    this.cache = paramPersistentCache;
  }

  private boolean evictTile(long paramLong, Integer paramInteger)
  {
    // At or below capacity nothing is removed; above it the tile's length is subtracted first.
    if (this.cache.size > this.cache.capacity)
    {
      this.cache.size -= paramInteger.intValue();
      try
      {
        TileDatabase localTileDatabase = this.cache.database;
        if (localTileDatabase.db.isOpen())
        {
          // The statement deletes by tile id and is compiled and closed per eviction.
          SQLiteStatement localSQLiteStatement = localTileDatabase.db.compileStatement("DELETE FROM persistent_cache WHERE tileId = ?");
          localSQLiteStatement.bindLong(1, paramLong);
          localSQLiteStatement.execute();
          localSQLiteStatement.close();
        }
      }
      catch (RuntimeException localRuntimeException)
      {
          Logger.d("PersistentCache: database exception: " + localRuntimeException.getMessage());
      }
      // True even when the database is closed or the delete threw, so the tile leaves the LRU
      // either way.
      return true;
    }
    return false;
  }

  @Override
  protected final boolean shouldRemoveEldest(long paramLong, Object paramObject)
  {
    return evictTile(paramLong, (Integer)paramObject);
  }
}
