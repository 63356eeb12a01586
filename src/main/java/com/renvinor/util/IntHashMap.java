package com.renvinor.util;

/**
 * This class is similar to Hashtable, except that objects and integers are
 * stored there.
 */
public final class IntHashMap implements IntMap {
	/** Table to store pairs of (key, value). */
	private transient IntEntry[] table = new IntEntry[20];

	/** Amount of items in the hashmap. */
	private transient int count;

	/** Rehash threshold. */
	private int threshold = 15;

	/** Load factor for rehashing. */
	private float loadFactor = 0.75f;

	/** Defualt constructor. */
	public IntHashMap() {
		// Fields keep their initial values: capacity 20 and threshold 15.
		this((byte) 0);
	}

	/**
	 * Private constructor; fields keep their initial values.
	 * 
	 * @param temporal
	 *            Unused parameter.
	 */
	private IntHashMap(final byte temporal) {
	}

	/**
	 * Looks for the object associated with given key.
	 * 
	 * @param key
	 *            Key to look for.
	 * @return Object associated with the key. <code>null</code> is returned if
	 *         the key is not found.
	 */
	public final Object get(final int key) {
		final IntEntry[] tab = table;
		// Masking the sign bit keeps the index non-negative. For example, key -1 gives 0x7fffffff
		// % 20 = 7.
		final int index = (key & 0x7fffffff) % tab.length;
		for (IntEntry entry = tab[index]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				return entry.value;
			}
		}
		return null;
	}

	/**
	 * Put the (key, value) into the hashtabe. If the key is already mapped,
	 * the old value is replaced.
	 * 
	 * @param key
	 *            Key to insert.
	 * @param value
	 *            Value to insert.
	 * @return Old value of the key, if one exist. <code>null</code> is returned
	 *         otherwise.
	 */
	public final Object put(final int key, final Object value) {
		IntEntry[] tab = table;
		int index = (key & 0x7fffffff) % tab.length;

		for (IntEntry entry = tab[index]; entry != null; entry = entry.next) {
			if (entry.key == key) {
				final Object old = entry.value;
				entry.value = value;
				return old;
			}
		}

		// Growth is checked only when the key is new, before the entry is added. For example, 20
		// slots grow to 41 with a threshold of 30.
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded

			final int oldCapacity = table.length;
			final IntEntry[] oldTable = table;

			final int newCapacity = oldCapacity * 2 + 1;
			final IntEntry[] newTable = new IntEntry[newCapacity];

			threshold = (int) (newCapacity * loadFactor);
			table = newTable;

			// Entries are relinked in place, which reverses their order within each bucket.
			for (int i = oldCapacity; i-- > 0;) {
				IntEntry old;
				for (old = oldTable[i]; old != null;) {
					final IntEntry e = old;
					old = old.next;

					final int index2 = (e.key & 0x7fffffff) % newCapacity;
					e.next = newTable[index2];
					newTable[index2] = e;
				}
			}

			tab = table;
			// The index must be recomputed because the table length changed.
			index = (key & 0x7fffffff) % tab.length;
		}

		// Creates the new entry.
		final IntEntry entry = new IntEntry(key, value, tab[index]);
		tab[index] = entry;
		count++;
		return null;
	}

	/**
	 * Clears the hashtable so that it contains no keys.
	 */
	public final synchronized void clear() {
		final IntEntry[] tab = table;
		// The table keeps its grown capacity after clearing.
		for (int index = tab.length; --index >= 0;) {
			tab[index] = null;
		}
		count = 0;
	}

}
