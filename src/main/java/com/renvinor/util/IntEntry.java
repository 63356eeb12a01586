package com.renvinor.util;

/**
 * An entry in the hashtable.
 */
public final class IntEntry {
	/** Unique key for an object. */
	int key;

	/** Mapped object. */
	Object value;

	/** Next entry in the bucket. */
	IntEntry next;

	/**
	 * The constructor for the new entry.
	 * 
	 * @param key
	 *            unique key for an object
	 * @param value
	 *            mapped object.
	 * @param next
	 *            Next entry in the bucket.
	 */
	protected IntEntry(final int key, final Object value, final IntEntry next) {
		// New entries go at the front of their bucket, and next is the former bucket head.
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
