/*
 * Adapts WebMercatorProjection.unproject to PointTransform; unproject passes z = 0 and keeps only
 * the resulting x and y.
 */
package com.renvinor.projections;

import com.renvinor.geom.MapPos;
import com.renvinor.util.PointTransform;

final class Unprojector implements PointTransform {
    final WebMercatorProjection projection;

    Unprojector(final WebMercatorProjection projection) {
        this.projection = projection;
    }

    @Override
    public final MapPos transform(final MapPos point) {
        return projection.unproject(point.x, point.y);
    }
}
