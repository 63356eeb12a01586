/*
 * Keeps items in a singly linked chain of nodes, newest first, with a size counter. insert
 * prepends in constant time, while query and getAll walk the whole chain. remove works on any
 * chain start and leaves storing the returned head to the caller.
 */
package com.renvinor.util;

import com.renvinor.geom.Envelope;

import java.util.ArrayList;
import java.util.List;

/**
 * Items kept with their envelopes, found again by envelope overlap. The items form a chain from
 * root; remove hands back the new root.
 */
public final class SpatialIndex {
    public Node root;
    public int size;

    public static final class Node {
        final Envelope envelope;
        final Object item;
        Node next;

        Node(Envelope envelope, Object item, Node next) {
            this.envelope = envelope;
            this.item = item;
            this.next = next;
        }
    }

    public final void insert(Envelope envelope, Object item) {
        root = new Node(envelope, item, root);
        size++;
    }

    /**
     * Removes item from the chain starting at node; an item not in it leaves the chain as it is.
     */
    public final Node remove(Node node, Envelope envelope, Object item) {
        Node prev = null;
        // Items match by identity, and only the first match is unlinked. The envelope is not
        // consulted, so an item inserted twice needs two removes.
        for (Node n = node; n != null; prev = n, n = n.next) {
            if (n.item == item) {
                size--;
                if (prev == null) {
                    // Removing the head only returns its successor; root keeps pointing at the
                    // removed node until the caller assigns the result.
                    return n.next;
                }
                prev.next = n.next;
                break;
            }
        }
        return node;
    }

    public final List query(Envelope envelope) {
        List result = new ArrayList();
        for (Node n = root; n != null; n = n.next) {
            // Results come newest first, because insert prepends.
            if (n.envelope.intersects(envelope)) {
                result.add(n.item);
            }
        }
        return result;
    }

    public final List getAll() {
        List result = new ArrayList(size);
        for (Node n = root; n != null; n = n.next) {
            result.add(n.item);
        }
        return result;
    }

    public final void clear() {
        root = null;
        size = 0;
    }
}
