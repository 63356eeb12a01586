package com.renvinor.util;

import java.util.Collection;

/** Interface defining a map with long integer keys. */
public interface LongMap {

	/**
	 * Inserts an object with given key.
	 * 
	 * @param key
	 *            key to use in map
	 * @param object
	 *            object to add to map
	 * @return old object with this key if already exists. null is returned if
	 *         key was not found in map.
	 */
	Object put(long key, Object object);

	/**
	 * Tests if a given key is used in map.
	 * 
	 * @param key
	 *            key to check, if is in map
	 * @return true if key is used in the map, false otherwise
	 */
	boolean containsKey(long key);

	/**
	 * Looks for the object associated with given key.
	 * 
	 * @param key
	 *            key to look for in map
	 * @return object associated with given key or null if not found
	 */
	Object get(long key);

	/**
	 * Returns a collection view of the values contained in this map. The
	 * returned list is a disconnected list: changes to list are not reflected
	 * back to this map, even if the list is modifiable.
	 * 
	 * @return values in the map
	 */
	Collection values();
}
