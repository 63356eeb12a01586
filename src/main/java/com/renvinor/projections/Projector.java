/*
 * Adapts WebMercatorProjection.projectInto to the PointTransform interface, dropping the input z
 * and returning only the projected x and y as a new MapPos.
 */
package com.renvinor.projections;

import com.renvinor.geom.MapPos;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.util.PointTransform;

final class Projector implements PointTransform {
    final WebMercatorProjection projection;

    Projector(final WebMercatorProjection projection) {
        this.projection = projection;
    }

    @Override
    public final MapPos transform(final MapPos point) {
        final MutableMapPos out = new MutableMapPos();
        projection.projectInto(point.x, point.y, 0.0, out);
        return new MapPos(out.x, out.y);
    }
}
