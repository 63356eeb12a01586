package com.renvinor.util;

/** LRU (least-recently-used) cache. */
public class LruCache {

	/** First item in linked list. */
	protected CacheNode head;

	/** Last item in linked list. */
	protected CacheNode tail;

	/** Hashtable for storing the elements. */
	protected LongHashMap map;

	/** Amount of items in the cache. */
	protected int size;

	/** Constructor. */
	public LruCache() {
		super();
		// This LongHashMap constructor starts with 100 slots.
		this.map = new LongHashMap((byte) 0);
	}

	/**
	 * Unlinks given node from linked list.
	 * 
	 * @param node
	 *            node to remove.
	 */
	private void unlink(final CacheNode node) {
		// Decrementing first means size 0 below signals that the node was the only one.
		size--;
		if (size == 0) {
			// the last link has been removed
			tail = head = null;
		} else if (node == head) {
			// first item
			head = node.prev;
			node.prev.next = null;
		} else if (node == tail) {
			// last item
			tail = node.next;
			node.next.prev = null;
		} else {
			// central item
			node.prev.next = node.next;
			node.next.prev = node.prev;
		}
	}

	/**
	 * Places given node to be last in the linked list.
	 * 
	 * @param node
	 *            node to insert.
	 */
	private void linkLast(final CacheNode node) {
		// head is the most recently used end and tail the eldest. next points towards newer nodes
		// and prev towards older ones.
		if (size == 0) {
			tail = head = node;
		} else {
			node.prev = head;
			head.next = node;
			head = node;
		}
		size++;
	}

	/**
	 * Removes all stored items.
	 */
	public final void clear() {
		map.clear();
		size = 0;
		tail = head = null;
	}

	/**
	 * Finds out if this map contains given key.
	 * 
	 * @param key
	 *            key to find
	 * @return true if contains, false otherwise
	 */
	public final boolean containsKey(final long key) {
		return map.containsKey(key);
	}

	/**
	 * Determines whether the oldest entry in cache should be removed. Override
	 * this method to remove only those entries that aren't needed anymore.
	 * 
	 * @param key
	 *            key to remove.
	 * @param value
	 *            value to remove.
	 * @return true if given value should be evicted.
	 */
	protected boolean shouldRemoveEldest(final long key, final Object value) {
		// do not remove anything
		return false;
	}

	/**
	 * Returns object and marks it as being recently accessed.
	 * 
	 * @param key
	 *            key to search.
	 * @return value linked with the key.
	 */
	public final Object get(final long key) {
		CacheNode node = (CacheNode) map.get(key);

		if (node != null) {
			// A hit moves the node to the head, so eviction reaches it last.
			unlink(node);
			linkLast(node);
			return node.value;
		}
		return null;
	}

	/**
	 * Explicitly requests the cache to evict entries if necessary.
	 */
	public final void evict() {
		if (tail == null) {
			return;
		}

		// Only the current tail is asked; the first refusal ends eviction.
		while (shouldRemoveEldest(tail.key, tail.value)) {
			map.remove(tail.key);
			unlink(tail);
			// The list is empty, and reading tail.key would throw.
			if (tail == null) {
				break;
			}
		}
	}

	/**
	 * Inserts an item to cache. Oldest entries are then removed as long as
	 * {@link #shouldRemoveEldest} asks for it.
	 * 
	 * @param key
	 *            key to put
	 * @param value
	 *            value to put.
	 */
	public final void put(final long key, final Object value) {
		// A key already present leaves the list with its old node, so the new node is the only one.
		remove(key);
		CacheNode node = new CacheNode(this, key, value);
		linkLast(node);
		map.put(key, node);

		// tail is non-null here. If the subclass agrees, even the node just added can be evicted.
		while (shouldRemoveEldest(tail.key, tail.value)) {
			map.remove(tail.key);
			unlink(tail);
			if (tail == null) {
				break;
			}
		}
	}

	/**
	 * Peeks at an item in cache. Unlike {@link #get} this method does not cause
	 * the entry to become the most-recently-used entry.
	 * 
	 * @param key
	 *            key to get
	 * @return value with given key or null if it does not exist.
	 */
	public final Object peek(final long key) {
		CacheNode node = (CacheNode) map.get(key);
		// Unlike get, this leaves the list order untouched.
		return node != null ? node.value : null;
	}

	/**
	 * Removes an item from cache.
	 * 
	 * @param key
	 *            key to remove.
	 */
	public final void remove(final long key) {
		CacheNode node = (CacheNode) map.get(key);
		if (node != null) {
			// The entry must leave both the map and the list, or their sizes diverge.
			map.remove(key);
			unlink(node);
		}
	}
}
