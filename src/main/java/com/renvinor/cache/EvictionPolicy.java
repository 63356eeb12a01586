package com.renvinor.cache;

import com.renvinor.util.LruCache;

final class EvictionPolicy extends LruCache {
	final TileCache cache;
	
	EvictionPolicy(TileCache cache) {
		this.cache = cache;
	}
	
	/**
	 * Drops the eldest entry while hits exceeds capacity, decrementing hits once per removal.
	 */
	@Override
	protected final boolean shouldRemoveEldest(long key, Object value) {
		if (cache.hits > cache.capacity) {
			cache.hits--;
			return true;
		}

		return false;
	}
}
