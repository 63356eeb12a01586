/*
 * Stores compressed tiles in the persistent_cache table of a TileDatabase. An in-memory LRU maps
 * each tile id to its compressed length so the total stays within capacity, and eviction deletes
 * the row. setPath closes any open database, records the path and loads, and load rebuilds the LRU
 * from the table. A null database or zero capacity makes put, get and containsKey return early.
 */
package com.renvinor.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.renvinor.db.TileDatabase;
import com.renvinor.log.Logger;
import com.renvinor.util.LongEntry;
import com.renvinor.util.LruCache;

import java.util.ArrayList;
import java.util.Iterator;

public final class PersistentCache
{
  /**
   * Upper bound on summed compressed lengths, in bytes.
   */
  int capacity;
  int size;
  /**
   * Null while closed or before a path is set.
   */
  TileDatabase database;
  private String path;
  private LruCache lru = new PersistentCacheLru(this);

  public final synchronized void load()
  {
    // Already open or no path: nothing to do, so a load after close reopens the same path.
    if ((this.database != null) || (this.path == null))
      return;
    this.database = new TileDatabase(this.path);
    try
    {
      TileDatabase localTileDatabase = this.database;
      ArrayList localArrayList = new ArrayList();
      if (localTileDatabase.db.isOpen())
      {
        // Oldest first, so after the inserts below the newest tile is the most recently used.
        Cursor localCursor = localTileDatabase.db.rawQuery("SELECT tileId, LENGTH(compressed) FROM persistent_cache ORDER BY time ASC", null);
        if (localCursor == null)
        {
          localArrayList = null;
        }
        else
        {
          while (localCursor.moveToNext())
          {
            long l = localCursor.getLong(0);
            int i = localCursor.getInt(1);
            localArrayList.add(new LongEntry(l, Integer.valueOf(i)));
          }
          localCursor.close();
        }
      }
      // The LRU is rebuilt from scratch; when the database is not open the list stays empty and so
      // does the LRU.
      this.lru.clear();
      this.size = 0;
      Iterator localIterator = localArrayList.iterator();
      while (localIterator.hasNext())
      {
        LongEntry localLongEntry = (LongEntry)localIterator.next();
        this.size = (((Integer)localLongEntry.value).intValue() + this.size);
        // Each put can fire the eviction hook, which deletes rows once the running size passes
        // capacity.
        this.lru.put(localLongEntry.key, localLongEntry.value);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
      Logger.e("PersistentCache: error while loading tile info from database: " + localRuntimeException.getMessage());
    }
  }

  public final synchronized void setMaxSize(int paramInt)
  {
    this.capacity = paramInt;
    this.lru.evict();
  }

  public final synchronized void put(long paramLong, byte[] paramArrayOfByte)
  {
    if ((this.database == null) || (this.capacity == 0))
      return;
    // Size and LRU are updated before the insert, so eviction can delete older rows first.
    this.size += paramArrayOfByte.length;
    this.lru.put(paramLong, Integer.valueOf(paramArrayOfByte.length));
    try
    {
      TileDatabase localTileDatabase = this.database;
      if (localTileDatabase.db.isOpen())
      {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("tileId", Long.valueOf(paramLong));
        localContentValues.put("compressed", paramArrayOfByte);
        // The time column orders rows when load rebuilds the LRU.
        localContentValues.put("time", Long.valueOf(System.currentTimeMillis()));
        localTileDatabase.db.insert("persistent_cache", null, localContentValues);
      }
    }
    catch (RuntimeException localRuntimeException)
    {
        Logger.d("PersistentCache: database exception: " + localRuntimeException.getMessage());
    }
  }

  public final synchronized void setPath(String paramString)
  {
    // The old database is closed before the path changes, then the new one is opened.
    close();
    this.path = paramString;
    load();
  }

  public final synchronized boolean containsKey(long paramLong)
  {
    // Checks the in-memory LRU only, not the table.
    return (this.database != null) && (this.capacity != 0) && (this.lru.containsKey(paramLong));
  }

  public final synchronized void close()
  {
    if (this.database != null)
    {
      try
      {
        TileDatabase localTileDatabase = this.database;
        if (localTileDatabase.db.isOpen())
          localTileDatabase.db.close();
      }
      catch (RuntimeException localRuntimeException)
      {
        Logger.e("PersistentCache: error while closing database: " + localRuntimeException.getMessage());
      }
      // Cleared even if closing threw, so a later load can open again.
      this.database = null;
    }
  }

  public final synchronized byte[] get(long paramLong)
  {
    byte[] arrayOfByte1 = null;
    if ((this.database != null) && (this.capacity != 0))
    {
      // marks the tile as recently used
      this.lru.get(paramLong);
      try
      {
        TileDatabase localTileDatabase = this.database;
        if (localTileDatabase.db.isOpen())
        {
          Cursor localCursor = localTileDatabase.db.rawQuery("SELECT compressed FROM persistent_cache WHERE tileId = ?", new String[] { Long.toString(paramLong) });
          if (localCursor != null)
          {
            // The first matching row's blob, or null when there is none.
            byte[] arrayOfByte2 = localCursor.moveToNext() ? localCursor.getBlob(0) : null;
            localCursor.close();
            arrayOfByte1 = arrayOfByte2;
          }
        }
      }
      catch (RuntimeException localRuntimeException)
      {
          Logger.d("PersistentCache: database exception: " + localRuntimeException.getMessage());
      }
    }
    // Also null when the cache is disabled, the database is closed or the query threw.
    return arrayOfByte1;
  }
}
