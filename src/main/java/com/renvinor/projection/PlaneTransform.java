/*
 * Adapts PlaneProjection's mapper to PointTransform: each call unprojects a position, z included,
 * into a new MutableMapPos and returns a MapPos built from it.
 */
package com.renvinor.projection;

import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.util.PointTransform;

final class PlaneTransform implements PointTransform {
    final PlaneProjection owner;

    PlaneTransform(PlaneProjection projection) {
        owner = projection;
    }

    @Override
    public final MapPos transform(MapPos pos) {
        MutableMapPos base = new MutableMapPos();
        owner.mapper.unproject(pos.x, pos.y, pos.z, base);
        return new MapPos(base);
    }
}
