/*
 * Keeps rendered tiles in an LRU map keyed by long, with every public method synchronized on the
 * cache. When capacity is zero, lookups return null and puts are ignored. The EvictionPolicy built
 * in the constructor reads and lowers the size field while it evicts, and put turns that drop into
 * a count that takeEvictions returns and resets.
 */
package com.renvinor.cache;

import com.renvinor.v.RenderedTile;
import com.renvinor.util.LruCache;

public final class TileCache {

	private int evictions;
	private LruCache lruMap;
	int size;
	int capacity;
	   
	public TileCache() {
		super();
		lruMap = new EvictionPolicy(this);
	}
	
	public final synchronized int takeEvictions() {
		int evicted = evictions;
		evictions = 0;
		return evicted;
	}

	public final synchronized RenderedTile get(long key) {
		return (capacity == 0 ? null : (RenderedTile) lruMap.get(key));
	}
	
	public final synchronized void put(long key, RenderedTile value) {      
		if (capacity != 0) {
        	// EvictionPolicy compares size with capacity and lowers size by one for each eldest
        	// entry it removes.
        	size++;
        	int held = size;
        	lruMap.put(key, value);
        	// Example: size goes from 5 to 6 and held is 6; if the policy evicts one entry, size
        	// falls back to 5 and evictions grows by 1.
        	evictions += held - size;
        }      
	}

	public final synchronized RenderedTile peek(long key) {
		return (capacity == 0 ? null : (RenderedTile) lruMap.peek(key));
	}
}
