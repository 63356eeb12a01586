package com.renvinor.util;

/**
 * A bucket node with a long key; it is also what the map's iterator returns.
 */
public final class LongEntry {
	/** Unique key for an object. */
	public long key;

	/** Mapped object. */
	public Object value;

	/** Next entry in the bucket. */
	LongEntry next;

	/**
	 * The constructor for a new entry without a next entry.
	 * 
	 * @param entkey
	 *            unique key for an object
	 * @param entval
	 *            mapped object.
	 */
	public LongEntry(final long entkey, final Object entval) {
		// Public form leaving next null, for entries built outside a bucket chain.
		super();

		this.key = entkey;
		this.value = entval;
		this.next = null;
	}

	/**
	 * The constructor for the new entry.
	 * 
	 * @param entkey
	 *            unique key for an object
	 * @param entval
	 *            mapped object.
	 * @param nextentry
	 *            next entry in the bucket.
	 */
	protected LongEntry(final long entkey, final Object entval, final LongEntry nextentry) {
		// Links the new entry in front of nextentry, the current bucket head.
		super();

		this.key = entkey;
		this.value = entval;
		this.next = nextentry;
	}
}
