package com.renvinor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class is similar to Hashtable, except that keys are long values.
 */
public final class LongHashMap implements LongMap {
	/** Table to store pairs of (key, value). */
	transient LongEntry[] table;

	/** Amount of items in the hashmap. */
	public transient int size;

	/** Rehash threshold. */
	private int threshold;

	/** Load factor for rehashing. */
	private float loadFactor;

	/** Defualt constructor. */
	public LongHashMap() {
		// Default capacity is 20 slots with a threshold of 15.
		this(20);
	}

	/**
	 * Constructor with a larger initial capacity.
	 * 
	 * @param unused
	 *            unused parameter.
	 */
	public LongHashMap(final byte unused) {
		// The byte only selects this overload; the capacity is 100 with a threshold of 75.
		this(100);
	}

	/**
	 * Constructs a new, empty hashtable with the specified initial capacity.
	 * 
	 * @param startSize
	 *            the initial capacity of the hashtable.
	 */
	private LongHashMap(final int startSize) {
		if (startSize < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + startSize);
		}
		int initialCapacity = startSize;
		// Zero is raised to one so the modulo never divides by zero. Capacity 1 has threshold 0,
		// so the first put grows the table to 3.
		if (initialCapacity == 0) {
			initialCapacity = 1;
		}

		loadFactor = 0.75f;
		table = new LongEntry[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}

	/**
	 * Computes hash-code from given long value.
	 * 
	 * @param val
	 *            value, from which hash-code must be counted.
	 * @return new hash-code.
	 */
	private static int hash(final long val) {
		// Each half is masked non-negative, so the XOR is non-negative and the modulo gives a
		// valid index. Halves that are equal hash to 0: both (1L << 32) | 1 and -1L give 0.
		final int upper = ((int) (val >> 32)) & 0x7FFFFFFF;
		final int lower = ((int) (val)) & 0x7FFFFFFF;
		return upper ^ lower;
	}

	/**
	 * Put the (key, value) into the hashtabe. If the key is already mapped,
	 * the old value is replaced.
	 * 
	 * @param key
	 *            key to insert.
	 * @param value
	 *            value to insert.
	 * @return Old value of the key, if one exist. <code>null</code> is returned
	 *         otherwise.
	 */
	public final Object put(final long key, final Object value) {
		LongEntry[] tab = table;
		int index = hash(key) % tab.length;

		for (LongEntry entry = tab[index]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				final Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		// Growth is checked only for new keys. For example, 100 slots grow to 201 with a threshold
		// of 150.
		if (size >= threshold) {
			// Rehash the table if the threshold is exceeded

			final int oldCapacity = table.length;
			final LongEntry[] oldTable = table;

			final int newCapacity = oldCapacity * 2 + 1;
			final LongEntry[] newTable = new LongEntry[newCapacity];

			threshold = (int) (newCapacity * loadFactor);
			table = newTable;

			// Entries are relinked in place, which reverses their order within each bucket.
			for (int i = oldCapacity; i-- > 0;) {
				LongEntry old;
				for (old = oldTable[i]; old != null;) {
					final LongEntry e = old;
					old = old.next;

					final int index2 = hash(e.key) % newCapacity;
					e.next = newTable[index2];
					newTable[index2] = e;
				}
			}

			tab = table;
			// The index must be recomputed because the table length changed.
			index = hash(key) % tab.length;
		}

		// Creates the new entry.
		final LongEntry entry = new LongEntry(key, value, tab[index]);
		tab[index] = entry;
		size++;
		return null;
	}

	/**
	 * Clears the hashtable so that it contains no keys.
	 */
	public final synchronized void clear() {
		final LongEntry[] tab = table;
		for (int index = tab.length; --index >= 0;) {
			// The table keeps its grown capacity after clearing.
			tab[index] = null;
		}
		size = 0;
	}

	/**
	 * Tests if the specified object is a key in this hashtable.
	 * 
	 * @param key
	 *            possible key.
	 * @return <code>true</code> if and only if the specified value is a key in
	 *         this hashtable; <code>false</code> otherwise.
	 */
	public final boolean containsKey(final long key) {
		final LongEntry[] tab = table;
		final int index = hash(key) % tab.length;
		for (LongEntry entry = tab[index]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for the object associated with given key.
	 * 
	 * @param key
	 *            key to look for in map
	 * @return object associated with given key or null if not found
	 */
	public final Object get(final long key) {
		final LongEntry[] tab = table;
		final int index = hash(key) % tab.length;
		for (LongEntry entry = tab[index]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				return entry.value;
			}
		}
		return null;
	}

	/**
	 * Returns a collection view of the values contained in this map. The
	 * returned list is a disconnected list: changes to list are not reflected
	 * back to this map, even if the list is modifiable.
	 */
	@Override
	public final Collection values() {
		// Order follows buckets from last to first, not insertion order.
		final List values = new ArrayList(size + 1);
		for (int i = table.length - 1; i >= 0; i--) {
			for (LongEntry entry = table[i]; entry != null; entry = entry.next) {
				values.add(entry.value);
			}
		}
		return values;
	}

	/**
	 * Removes item from the map.
	 * 
	 * @param key
	 *            to remove from map.
	 * @return old value linked with the key.
	 */
	public final Object remove(final long key) {
		final LongEntry[] tab = table;
		final int index = hash(key) % tab.length;
		LongEntry e = tab[index];
		for (LongEntry prev = null; e != null; prev = e, e = e.next) {
			if (e.key == key) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}
				size--;
				final Object oldValue = e.value;
				// The value is cleared, so a removed entry still held elsewhere, such as one
				// returned by the iterator, reads null.
				e.value = null;
				return oldValue;
			}
		}
		return null;
	}

	/**
	 * The iterator yields LongEntry objects, not values.
	 */
	public final Iterator iterator() {
		return new LongHashMapIterator(this);
	}
}
