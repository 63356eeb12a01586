/*
 * A node of a quadtree over map space. The root covers a rectangle centered on mapPos plus the
 * center of bounds, and each child covers one quarter of its parent, split at the parent's center.
 * A child gets a zoom one deeper than its parent, tile coordinates doubled plus an offset, and an
 * id of parent id * 4 + quadrant + 1, so sibling ids are consecutive. The constructors set only
 * parent, bounds, center and counts of 1; child links, horizon and priority are public and mutable
 * and are left unset here.
 */
package com.renvinor.render.geometry;

import com.renvinor.geom.Bounds;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Tile;
import com.renvinor.labels.TerrainTree;

public final class QuadTreeNode
extends Tile {
    public HorizonCuller horizon;
    public final TerrainTree layer;
    public QuadTreeNode parent;
    public QuadTreeNode topLeft;
    public QuadTreeNode topRight;
    public QuadTreeNode bottomLeft;
    public QuadTreeNode bottomRight;
    public final int quadrant;
    public final double centerX;
    public final double centerY;
    public final double westBound;
    public final double eastBound;
    public final double southBound;
    public final double northBound;
    public int countX;
    public int countY;
    public float priority;

    public QuadTreeNode(TerrainTree terrainTree, MapPos mapPos, Bounds bounds, int tileX, int tileY, int tileId) {
        super(tileX, tileY, 0, tileId);
        // -1 marks a root node; children keep the quadrant they were built with.
        this.quadrant = -1;
        this.layer = terrainTree;
        this.parent = null;
        // E.g. mapPos.x 100 with bounds.left 0 and bounds.right 20 gives centerX 110.
        this.centerX = mapPos.x + (bounds.left + bounds.right) * 0.5;
        this.centerY = mapPos.y + (bounds.top + bounds.bottom) * 0.5;
        this.westBound = this.centerX - bounds.width() * 0.5;
        this.eastBound = this.centerX + bounds.width() * 0.5;
        this.southBound = this.centerY - bounds.height() * 0.5;
        this.northBound = this.centerY + bounds.height() * 0.5;
        this.countX = 1;
        this.countY = 1;
    }

    public QuadTreeNode(TerrainTree terrainTree, QuadTreeNode quadTreeNode, int quadrant) {
        super(QuadTreeNode.computeChildX(quadTreeNode.x, quadrant), QuadTreeNode.computeChildY(quadTreeNode.y, quadrant), quadTreeNode.zoom + 1, quadTreeNode.id * 4L + (long)quadrant + 1L);
        this.quadrant = quadrant;
        this.layer = terrainTree;
        this.parent = quadTreeNode;
        // Quadrant 0 takes the north-west quarter, 1 the north-east, 2 the south-east, and any
        // other value the south-west, with north as the larger y.
        switch (quadrant) {
            case 0: {
                this.westBound = quadTreeNode.westBound;
                this.southBound = quadTreeNode.centerY;
                this.eastBound = quadTreeNode.centerX;
                this.northBound = quadTreeNode.northBound;
                break;
            }
            case 1: {
                this.westBound = quadTreeNode.centerX;
                this.southBound = quadTreeNode.centerY;
                this.eastBound = quadTreeNode.eastBound;
                this.northBound = quadTreeNode.northBound;
                break;
            }
            case 2: {
                this.westBound = quadTreeNode.centerX;
                this.southBound = quadTreeNode.southBound;
                this.eastBound = quadTreeNode.eastBound;
                this.northBound = quadTreeNode.centerY;
                break;
            }
            default: {
                this.westBound = quadTreeNode.westBound;
                this.southBound = quadTreeNode.southBound;
                this.eastBound = quadTreeNode.centerX;
                this.northBound = quadTreeNode.centerY;
            }
        }
        // The center is the midpoint of the child's own bounds, which the next split of this node
        // uses.
        this.centerX = (this.westBound + this.eastBound) * 0.5;
        this.centerY = (this.southBound + this.northBound) * 0.5;
        this.countX = 1;
        this.countY = 1;
    }

    /**
     * Quadrants 1 and 2 take the eastern column; e.g. parent x 3 gives 6 for quadrants 0 and 3 and
     * gives 7 for quadrants 1 and 2.
     */
    public static int computeChildX(int parentX, int quadrant) {
        return (quadrant == 1 || quadrant == 2 ? 1 : 0) + parentX * 2;
    }

    /**
     * Quadrants 2 and 3 take the southern half, so tile y grows toward smaller map y; e.g. parent
     * y 3 gives 7 for them and 6 otherwise.
     */
    public static int computeChildY(int parentY, int quadrant) {
        return (quadrant == 2 || quadrant == 3 ? 1 : 0) + parentY * 2;
    }

    @Override
    public final boolean equals(Object object) {
        boolean equal;
        if (object == null) {
            equal = false;
        } else if (this.getClass() != object.getClass()) {
            equal = false;
        } else {
            QuadTreeNode quadTreeNode = (QuadTreeNode)object;
            // Equal nodes need equal Tile fields, layers with equal fromProjection, identical
            // bounds and identical counts.
            equal = !super.equals(object) ? false : (!this.layer.fromProjection.equals(quadTreeNode.layer.fromProjection) ? false : this.westBound == quadTreeNode.westBound && this.southBound == quadTreeNode.southBound && this.eastBound == quadTreeNode.eastBound && this.northBound == quadTreeNode.northBound && this.countY == quadTreeNode.countY && this.countX == quadTreeNode.countX);
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // Reads only bound bits, which equals compares exactly, so equal nodes get equal hashes.
        return (int)(Double.doubleToLongBits(this.westBound) + Double.doubleToLongBits(this.westBound) * 2L + Double.doubleToLongBits(this.eastBound) * 3L + Double.doubleToLongBits(this.northBound) * 5L);
    }
}
