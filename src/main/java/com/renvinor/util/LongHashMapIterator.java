package com.renvinor.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class LongHashMapIterator implements Iterator {
	/** Parent map to iterator. */
	final LongHashMap owner;

	/** Next item to return. */
	LongEntry next;

	/** Identifier of last returned entry. */
	LongEntry lastReturned;

	/** Index of next bucket to search. */
	int index;

	LongHashMapIterator(final LongHashMap map) {
		super();

		this.owner = map;
		// Skips to the first non-empty bucket; index then points one past the bucket of next.
		if (map.size > 0) { // advance to first entry
			final LongEntry[] tab = map.table;
			while (index < tab.length && (next = tab[index++]) == null) {
			}
		}
	}

	@Override
	public final boolean hasNext() {
		return next != null;
	}

	@Override
	public final Object next() {
		final LongEntry entry = next;
		if (entry == null) {
			throw new NoSuchElementException();
		}

		// When a chain ends, scanning resumes at the next non-empty bucket.
		if ((next = entry.next) == null) {
			final LongEntry[] tab = owner.table;
			while (index < tab.length && (next = tab[index++]) == null) {
			}
		}
		lastReturned = entry;
		return entry;
	}

	@Override
	public final void remove() {
		if (lastReturned == null) {
			throw new IllegalStateException();
		}

		// next has already moved past this entry, so removing it by key does not disturb the
		// iteration.
		final long key = lastReturned.key;
		lastReturned = null;
		owner.remove(key);
	}
}
