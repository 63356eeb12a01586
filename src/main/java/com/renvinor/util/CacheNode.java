package com.renvinor.util;

/** A node of linked list for LRU cache. */
public final class CacheNode {
	/** Next node in linked list. */
	public CacheNode next;

	/** Previous node in linked list. */
	public CacheNode prev;

	/** Key of linked value. */
	public long key;

	/** Value of the node. */
	public Object value;

	/** Cache object which this node belongs to. */
	final LruCache owner;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            cache object which this node belongs to.
	 * @param key
	 *            key of node.
	 * @param value
	 *            value of node.
	 */
	public CacheNode(final LruCache owner, final long key, final Object value) {
		// prev and next start null and are set when the cache links the node.
		super();
		this.owner = owner;
		this.key = key;
		this.value = value;
	}
}
