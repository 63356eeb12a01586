/*
 * A synchronized set of long values, stored as keys of a LongHashMap that all map to one shared
 * marker object. Adding the same key twice leaves one entry.
 */
package com.renvinor.geom;

import com.renvinor.util.LongHashMap;

public final class LongSet {
	private static Object marker = new Object();
	
	private LongHashMap map;
	
	public LongSet() {
		this.map = new LongHashMap();	
	}
	
	public final synchronized void add(final long key) {
		map.put(key, marker);	
	}
		
	public final synchronized boolean contains(final long key) {
		return map.containsKey(key);	
	}
	
	public final synchronized void remove(final long key) {
		map.remove(key);	
	}
}
