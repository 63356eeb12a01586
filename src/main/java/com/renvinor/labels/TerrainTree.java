/*
 * Builds a view-dependent quadtree over the target projection's bounds and turns the nodes it
 * stops at into terrain grid meshes. updateView must run first: it stores the view-projection
 * matrix, eye, depth limit and view center, and subdivide reads them while collectVisibleNodes
 * walks the root tiles and, when wrapping, copies shifted one map width west and east. Nodes that
 * stop splitting go into two caller lists, one for nodes inside the view frustum and one for the
 * rest. Their per-side grid counts are then set by updateGridSizes, propagateGridSizes or
 * halveGridSizes, and buildMesh projects one node's grid into vertices, normals and texture
 * coordinates.
 */
package com.renvinor.labels;

import com.renvinor.geom.Bounds;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MapState;
import com.renvinor.geom.MapOptions;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutablePoint3D;
import com.renvinor.geom.MutableVector3D;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.projection2.CoordinateConverter;
import com.renvinor.projections.Projection;
import com.renvinor.render.geometry.CacheKey;
import com.renvinor.render.geometry.GeometryBuffers;
import com.renvinor.render.geometry.HorizonCuller;
import com.renvinor.render.geometry.QuadTreeNode;
import com.renvinor.util.Display;
import com.renvinor.util.LongHashMap;
import com.renvinor.util.Frustum;
import com.renvinor.util.MeshBuilder;
import com.renvinor.util.Mesh;
import com.renvinor.util.TileSizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TerrainTree {

	public final Projection fromProjection;

	private final boolean flatMode;
	private final Projection toProjection;
	private final com.renvinor.projection.Projection renderContext;
	private final int splitLimit;
	private final int minDepth;
	/**
	 * Frustum built from the unmodified view matrix; subdivide uses it to decide whether a node
	 * counts as visible.
	 */
	private Frustum viewMatrix;
	/**
	 * Frustum that subdivide uses to drop nodes; it is the same object as viewMatrix unless
	 * flatMode is set, where it comes from a matrix with scaled entries.
	 */
	private Frustum frustumMatrix;
	private final com.renvinor.projection2.Projection projector;
	private final MapOptions params;
	/**
	 * Log2 of the extent ratio between the target and source projections. It is added to the view
	 * zoom for maxDepth and subtracted in the split factor, and it is 0 when the projections are
	 * equal.
	 */
	private final float zoomOffset;

	/**
	 * Horizon cullers for nodes below zoom 5, keyed by node id. Each of the three copies has its
	 * own map because its roots are built with a different center offset.
	 */
	private LongHashMap centerCache = new LongHashMap();
	private LongHashMap westCache = new LongHashMap();
	private LongHashMap eastCache = new LongHashMap();

	private MutableMapPos tempVec = new MutableMapPos();
	private double[] transform;
	private int maxDepth;
	private Point3D eyePoint;
	private Point3D centerPoint;
	private MutablePoint3D tempVec3 = new MutablePoint3D();
	/**
	 * View center unprojected by the renderer's mapper; leaf priorities are distances from this
	 * point.
	 */
	private MutableMapPos originVec = new MutableMapPos();
	/**
	 * The same center projected into toProjection coordinates; subdivide clamps it into each
	 * node's bounds.
	 */
	private MutableMapPos originOffsetVec = new MutableMapPos();

	public TerrainTree(Projection fromProjection, Projection toProjection, int minDepth, int splitLimit, com.renvinor.projection.Projection renderContext, boolean flatMode, MapOptions params) {
		this.fromProjection = fromProjection;
		this.toProjection = toProjection;
		this.minDepth = minDepth;
		this.splitLimit = splitLimit;
		this.renderContext = renderContext;
		this.projector = renderContext.getMapper();
		this.flatMode = flatMode;
		this.params = params;

		if(toProjection.equals(fromProjection)) {
			zoomOffset = 0;
		} else {
			MapPos toTopLeft = toProjection.unprojectPoint(new MapPos(toProjection.getBounds().left, toProjection.getBounds().top));
			MapPos toBottomRight = toProjection.unprojectPoint(new MapPos(toProjection.getBounds().right, toProjection.getBounds().bottom));
			MapPos fromTopLeft = fromProjection.unprojectPoint(new MapPos(fromProjection.getBounds().left, fromProjection.getBounds().top));
			MapPos fromBottomRight = fromProjection.unprojectPoint(new MapPos(fromProjection.getBounds().right, fromProjection.getBounds().bottom));
			// Example: if the target's unprojected extent is twice the source's on both axes, both
			// scales are 2 and zoomOffset is log2(2) = 1. The smaller of the two axis ratios is
			// used.
			double scaleX = Math.abs((toTopLeft.x - toBottomRight.x) / (fromTopLeft.x - fromBottomRight.x));
			double scaleY = Math.abs((toTopLeft.y - toBottomRight.y) / (fromTopLeft.y - fromBottomRight.y));
			zoomOffset = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
		}
	}

	/**
	 * Samples a (size+1) by (size+1) grid over the node at the renderer's resolution for its zoom
	 * and projects each point to 3D. It collects an axis-aligned box and the smallest dot product
	 * between the center normal and any sample normal.
	 */
	private HorizonCuller computeNodeBounds(final QuadTreeNode node) {
		int sizeX = renderContext.zoomScale(toProjection, node.zoom);
		int sizeY = renderContext.zoomScale(toProjection, node.zoom);
		CoordinateConverter converter = projector.createConverter(toProjection);
		MutablePoint3D centerCoord = new MutablePoint3D();
		MutableVector3D centerNormal = new MutableVector3D();
		converter.project(node.centerX, node.centerY, centerCoord);
		projector.normalAt(centerCoord.x, centerCoord.y, centerCoord.z, centerNormal);
		MutablePoint3D quadCoord = new MutablePoint3D();
		MutableVector3D quadNormal = new MutableVector3D();
		// cosA starts at 1, meaning parallel normals, and only falls as sample normals diverge.
		double cosA = 1;
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double minZ = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		double maxZ = -Double.MAX_VALUE;
		for (int i = 0; i <= sizeY; i++) {
			double latitude = node.southBound + (double) i / sizeY * (node.northBound - node.southBound);
			for (int j = 0; j <= sizeX; j++) {
				converter.project(node.westBound + (double) j / sizeX * (node.eastBound - node.westBound), latitude, quadCoord);
				projector.normalAt(quadCoord.x, quadCoord.y, quadCoord.z, quadNormal);
				cosA = Math.min(cosA, centerNormal.x * quadNormal.x + centerNormal.y * quadNormal.y + centerNormal.z * quadNormal.z);
				minX = Math.min(quadCoord.x, minX);
				minY = Math.min(quadCoord.y, minY);
				minZ = Math.min(quadCoord.z, minZ);
				maxX = Math.max(quadCoord.x, maxX);
				maxY = Math.max(quadCoord.y, maxY);
				maxZ = Math.max(quadCoord.z, maxZ);
			}
		}
		float angle = 0.0f;
		// Nearly flat patches with cosA above 0.9999 keep a zero cone angle. Otherwise the spread
		// angle is padded by 10% and capped at pi: cosA = 0 gives pi/2 * 1.1, about 1.73 rad.
		if (cosA <= 0.9999) {
			angle = (float) Math.acos(TileSizer.clamp(cosA, -1, 1)) * 1.1f;
		}
		return new HorizonCuller(minX, minY, minZ, maxX, maxY, maxZ, new Point3D(centerCoord), new Vector3D(centerNormal), Math.min(angle, (float) Math.PI));
	}

	/**
	 * Only nodes with zoom below 5 are memoized by id, so the cache holds only shallow levels;
	 * deeper cullers are recomputed on every call.
	 */
	private HorizonCuller getNodeCached(LongHashMap cache, final QuadTreeNode node) {
		HorizonCuller culler;
		if (node.zoom < 5) {
			culler = (HorizonCuller) cache.get(node.id);
			if (culler == null) {
				culler = computeNodeBounds(node);
				cache.put(node.id, culler);
			}
		} else {
			culler = computeNodeBounds(node);
		}
		return culler;
	}

	private List createRootNodes(LongHashMap cache, MapPos centerPos) {
		List nodes = new ArrayList();
		Bounds bounds = toProjection.getBounds();
		// The rounded aspect ratio sets the column or row count, never below 1. Bounds twice as
		// wide as tall give horzCount 2 and vertCount 1, so the keys are 1 and 2 (y*2 + x + 2 -
		// 1); square bounds give a single node with key 0.
		int horzCount = Math.max(1, (int) Math.round(bounds.width() / bounds.height()));
		int vertCount = Math.max(1, (int) Math.round(bounds.height() / bounds.width()));
		int rootLevel = 0;
		for (int y = 0; y < vertCount; y++) {
			for (int x = 0; x < horzCount; x++) {
				int nodeKey = y * horzCount + x + horzCount * vertCount - 1;
				Bounds projBounds = toProjection.getBounds();
				int ll = Math.max(1, (int) Math.round(projBounds.width() / projBounds.height()));
				int hh = Math.max(1, (int) Math.round(projBounds.height() / projBounds.width()));
				ll *= 1 << rootLevel;
				hh *= 1 << rootLevel;
				// Columns run left to right and rows top to bottom. For x = 1 of 2 the node spans
				// from the middle to the right edge, and y = 0 starts at bottom + height, the top
				// edge.
				double left = projBounds.left + (double) (x + 0) / ll * projBounds.width();
				double top = projBounds.bottom + projBounds.height() * (1 - (double) (y + 0) / hh);
				double right = projBounds.left + (double) (x + 1) / ll * projBounds.width();
				double bottom = projBounds.bottom + projBounds.height() * (1 - (double) (y + 1) / hh);
				Bounds bounds1 = new Bounds(left, top, right, bottom);
				QuadTreeNode node = new QuadTreeNode(this, centerPos, bounds1, x, y, nodeKey);
				node.horizon = getNodeCached(cache, node);
				nodes.add(node);
			}
		}
		return nodes;
	}

	/**
	 * Depth-first refinement: the first three children recurse, and the bottom-right child reuses
	 * this loop instead of making another call. A node is dropped above zoom 24 or when its culler
	 * is outside frustumMatrix; otherwise it is either split or emitted.
	 */
	private void subdivide(LongHashMap cache, QuadTreeNode node, List collidables, List potentialNodes) {
		for (;;) {
			// Check for level...
			if (node.zoom > 24) {
				return;
			}
			if (!node.horizon.isVisible(frustumMatrix, eyePoint)) {
				return;
			}
			// Finds the point of the node nearest the view center in target coordinates, then
			// unprojects it and maps it to 3D.
			double nodeXs = TileSizer.clamp(originOffsetVec.x, node.westBound, node.eastBound);
			double nodeYs = TileSizer.clamp(originOffsetVec.y, node.southBound, node.northBound);
			toProjection.unprojectInto(nodeXs, nodeYs, 0, tempVec);
			projector.project(tempVec.x, tempVec.y, 0, tempVec3);
			boolean visible = node.horizon.isVisible(viewMatrix, eyePoint);
			// zFactor doubles with each level, so a deeper node needs a proportionally nearer
			// point to keep splitting.
			double zFactor = Math.pow(2, node.zoom - zoomOffset - params.skew);
			// Priority is the point's homogeneous w, from elements 3, 7, 11 and 15 of the view
			// projection, times zFactor. At zoom 10 with zero offset and skew, zFactor is 1024, so
			// the node splits while w stays below about 1.414e6 / 1024, roughly 1381.
			double nodePriority = (tempVec3.x * transform[3] + tempVec3.y * transform[7] + tempVec3.z * transform[11] + transform[15]) * zFactor;
			// For nodes outside viewMatrix the priority is twice the straight-line eye distance
			// times zFactor, so they stop splitting sooner.
			if (!visible) {
				double dx = tempVec3.x - eyePoint.x;
				double dy = tempVec3.y - eyePoint.y;
				double dz = tempVec3.z - eyePoint.z;
				nodePriority = Math.sqrt(dx * dx + dy * dy + dz * dz) * zFactor * 2.0;
			}
			boolean split = (nodePriority < 1E06 * Math.sqrt(2.0));
			// minDepth forces a split and overrides splitLimit and maxDepth, which otherwise stop
			// splitting at their level.
			if (minDepth > node.zoom) {
				split = true;
			} else if (splitLimit <= node.zoom || maxDepth <= node.zoom) {
				split = false;
			}
			// Children and their cullers are built even when this node does not split, so any node
			// put into the lists has four children; halveGridSizes relies on that.
			node.topLeft = new QuadTreeNode(this, node, 0);
			node.topLeft.horizon = getNodeCached(cache, node.topLeft);
			node.topRight = new QuadTreeNode(this, node, 1);
			node.topRight.horizon = getNodeCached(cache, node.topRight);
			node.bottomLeft = new QuadTreeNode(this, node, 2);
			node.bottomLeft.horizon = getNodeCached(cache, node.bottomLeft);
			node.bottomRight = new QuadTreeNode(this, node, 3);
			node.bottomRight.horizon = getNodeCached(cache, node.bottomRight);
			if (split) {
				subdivide(cache, node.topLeft, collidables, potentialNodes);
				subdivide(cache, node.topRight, collidables, potentialNodes);
				subdivide(cache, node.bottomLeft, collidables, potentialNodes);
				node = node.bottomRight;
				continue;
			}
			// contains keeps a node from being added twice. The priority is the 2D distance from
			// the view center to the node's nearest point in unprojected coordinates.
			if (!collidables.contains(node)) {
				double dx = tempVec.x - originVec.x;
				double dy = tempVec.y - originVec.y;
				node.priority = (float) Math.sqrt(dx * dx + dy * dy);
				if (visible) {
					collidables.add(node);
				} else {
					potentialNodes.add(node);
				}
			}
			return;
		}
	}

	/**
	 * Compares every pair, including a node with itself, where the factor is 1 and nothing
	 * changes. When a node covers another's west-east range, its countY rises to at least the
	 * rounded width ratio times the other's countY, and countX grows the same way for the
	 * south-north range. Example: a node twice as wide as one with countY 16 gets at least 32.
	 */
	public static void propagateGridSizes(List nodes) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			QuadTreeNode node = (QuadTreeNode) i.next();
			for (Iterator j = nodes.iterator(); j.hasNext();) {
				QuadTreeNode parent = (QuadTreeNode) j.next();
				if (node.westBound <= parent.westBound && node.eastBound >= parent.eastBound) {
					int factor = (int) Math.round((node.eastBound - node.westBound) / (parent.eastBound - parent.westBound));
					node.countY = Math.max(node.countY, factor * parent.countY);
				}
				if (node.southBound <= parent.southBound && node.northBound >= parent.northBound) {
					int factor = (int) Math.round((node.northBound - node.southBound) / (parent.northBound - parent.southBound));
					node.countX = Math.max(node.countX, factor * parent.countX);
				}
			}
		}
		// The clamp to 128 per side keeps a buildMesh grid at most 129 * 129 = 16641 vertices,
		// within short index range.
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			QuadTreeNode tq = (QuadTreeNode) i.next();
			tq.countY = Math.min(tq.countY, 128);
			tq.countX = Math.min(tq.countX, 128);
		}
	}

	public static void halveGridSizes(List nodes) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			QuadTreeNode node = (QuadTreeNode) i.next();
			// The four children get half the node's counts, but never less than 1.
			int countY = Math.max(1, node.countY >> 1);
			int countX = Math.max(1, node.countX >> 1);
			node.bottomRight.countY = countY;
			node.bottomRight.countX = countX;
			node.bottomLeft.countY = countY;
			node.bottomLeft.countX = countX;
			node.topLeft.countY = countY;
			node.topLeft.countX = countX;
			node.topRight.countY = countY;
			node.topRight.countX = countX;
			// Copy the node's grid size up the parent chain
			while (node.parent != null) {
				// Ancestors are overwritten, not maxed, so when several listed nodes share an
				// ancestor, the node processed last decides its counts.
				node.parent.countY = node.countY;
				node.parent.countX = node.countX;
				node = node.parent;
			}
		}
	}

	/**
	 * indexX walks latitude from south to north and indexY walks longitude from west to east; a
	 * vertex's index is indexY + indexX * (countY + 1). With both counts 2, the first cell uses
	 * vertices 0, 1, 3 and 4 and makes triangles (0,1,3) and (1,4,3).
	 */
	public final GeometryBuffers buildMesh(CacheKey cacheKey) {
		QuadTreeNode node = cacheKey.node;
		int countTotal = (node.countY + 1) * (node.countX + 1);
		MeshBuilder builder = Mesh.newBuilder(countTotal, countTotal, countTotal, (node.countY * 2) * node.countX);
		CoordinateConverter projector = this.projector.createConverter(toProjection);
		MutablePoint3D position = new MutablePoint3D();
		MutableVector3D normal = new MutableVector3D();
		for (int indexX = 0; indexX <= node.countX; indexX++) {
			float fractionX = (float) indexX / node.countX;
			// The v coordinate runs from offsetY + scale at the south edge to offsetY at the north
			// edge; u runs from offsetX at the west edge to offsetX + scale at the east edge.
			float textureX = cacheKey.offsetY + cacheKey.scale * (1 - fractionX);
			double latitude = (1 - fractionX) * node.southBound + (fractionX) * node.northBound;
			for (int indexY = 0; indexY <= node.countY; indexY++) {
				float fractionY = (float) indexY / node.countY;
				float textureY = cacheKey.offsetX + cacheKey.scale * fractionY;
				double longitude = (fractionY) * node.eastBound + (1 - fractionY) * node.westBound;
				projector.project(longitude, latitude, position);
				this.projector.normalAt(position.x, position.y, position.z, normal);
				builder.addVertex(position.x, position.y, position.z);
				builder.addNormal(normal.x, normal.y, normal.z);
				builder.addTexCoord(textureY, textureX);
			}
		}
		for (int indexX = 0; indexX < node.countX; indexX++) {
			for (int indexY = 0; indexY < node.countY; indexY++) {
				int p0 = indexY + 0 + (indexX + 0) * (node.countY + 1);
				int p2 = indexY + 0 + (indexX + 1) * (node.countY + 1);
				int p1 = indexY + 1 + (indexX + 0) * (node.countY + 1);
				int p3 = indexY + 1 + (indexX + 1) * (node.countY + 1);
				builder.addTriangle(p0, p1, p2);
				builder.addTriangle(p1, p3, p2);
			}
		}
		Mesh meshData = builder.build();
		// Texture coordinates and indices are copied into direct native-order buffers (4 bytes per
		// float, 2 per short) and rewound to position 0 so readers start at the first element.
		FloatBuffer vbuf = ByteBuffer.allocateDirect(meshData.texCoords.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vbuf.put(meshData.texCoords);
		vbuf.position(0);
		ShortBuffer ibuf = ByteBuffer.allocateDirect(meshData.indices.length * Short.SIZE / 8).order(ByteOrder.nativeOrder()).asShortBuffer();
		ibuf.put(meshData.indices);
		ibuf.position(0);
		return new GeometryBuffers(cacheKey, meshData.positions, meshData.normals, vbuf, ibuf);
	}

	public final void updateView(MapState view) {
		this.transform = view.viewProjection;
		this.eyePoint = view.eye;
		this.centerPoint = view.center;
		// The 0.001 nudge keeps a sum just under a whole number, such as 4.9995, from truncating
		// to 4.
		this.maxDepth = (int) (view.zoom + zoomOffset + params.skew + 0.001f);
		// The view center is unprojected and then projected into toProjection, giving the point
		// that subdivide clamps into each node.
		projector.unproject(centerPoint.x, centerPoint.y, centerPoint.z, originVec);
		toProjection.projectInto(originVec.x, originVec.y, 0, originOffsetVec);
		viewMatrix = new Frustum(view.floatMatrix, view.doubleMatrix);
		if (!flatMode) {
			frustumMatrix = viewMatrix;
		} else {
			// The matrix is cloned so that view.floatMatrix stays unchanged. Entries 0, 5, 8 and 9
			// are divided by a divisor of at least 1, so tanFov / density = 2 halves them, while
			// viewMatrix keeps the original values for the visible test.
			float[] flatViewMatrix = view.floatMatrix.clone();
			float divisor = Math.max(1.0f, params.tanFov / Display.density);
			flatViewMatrix[0] /= divisor;
			flatViewMatrix[5] /= divisor;
			flatViewMatrix[8] /= divisor;
			flatViewMatrix[9] /= divisor;
			frustumMatrix = new Frustum(flatViewMatrix, view.doubleMatrix);
		}
	}

	public final void updateGridSizes(List nodes) {
		for (Iterator i = nodes.iterator(); i.hasNext();) {
			QuadTreeNode node = (QuadTreeNode) i.next();
			// Sets both counts to the renderer's grid size for the node's zoom, the same
			// resolution computeNodeBounds samples at.
			node.countY = renderContext.zoomScale(toProjection, node.zoom);
			node.countX = renderContext.zoomScale(toProjection, node.zoom);
		}
	}

	/**
	 * Appends to the caller's lists without clearing them. The west and east copies are walked
	 * only when the renderer wraps and the source and target projections are the same object.
	 */
	public final void collectVisibleNodes(List collisions, List unseen) {
		for (Iterator it = createRootNodes(centerCache, new MapPos(0, 0)).iterator(); it.hasNext();) {
			QuadTreeNode node = (QuadTreeNode) it.next();
			subdivide(centerCache, node, collisions, unseen);
		}
		if (renderContext.isWrapping() && toProjection == fromProjection) {
			for (Iterator it = createRootNodes(westCache, new MapPos(-toProjection.getBounds().width(), 0)).iterator(); it.hasNext();) {
				QuadTreeNode node = (QuadTreeNode) it.next();
				subdivide(westCache, node, collisions, unseen);
			}
			for (Iterator it = createRootNodes(eastCache, new MapPos(toProjection.getBounds().width(), 0)).iterator(); it.hasNext();) {
				QuadTreeNode node = (QuadTreeNode) it.next();
				subdivide(eastCache, node, collisions, unseen);
			}
		}
	}

}
