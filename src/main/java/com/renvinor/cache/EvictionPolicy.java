package com.renvinor.cache;

import com.renvinor.util.LruCache;

final class EvictionPolicy extends LruCache {
	final TileCache cache;
	
	EvictionPolicy(TileCache cache) {
		this.cache = cache;
	}
	
	/**
	 * Drops the eldest entry while size exceeds capacity, decrementing size once per removal.
	 */
	@Override
	protected final boolean shouldRemoveEldest(long key, Object value) {
		if (cache.size > cache.capacity) {
			cache.size--;
			return true;
		}

		return false;
	}
}
