/*
 * Orders quad tree nodes by ascending float priority, using Float.compare so that NaN and signed
 * zeros sort consistently.
 */
package com.renvinor.rendering.workers;

import com.renvinor.render.geometry.QuadTreeNode;

import java.util.Comparator;

final class DrawOrderComparator implements Comparator {

	@Override
	public final int compare(Object left, Object right) {
		QuadTreeNode n1 = (QuadTreeNode) left;
		QuadTreeNode n2 = (QuadTreeNode) right;
		return Float.compare(n1.priority, n2.priority);
	}

}
