/*
 * Immutable pairing of a 3D label position with a rotation angle in degrees.
 */
package com.renvinor.labels;

import com.renvinor.geom.Point3D;

final class AnchorPoint {
    final Point3D position;
    final float angle;

    AnchorPoint(Point3D position, float angle) {
        this.position = position;
        this.angle = angle;
    }
}
