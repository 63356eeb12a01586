/*
 * Decides whether a region can be seen. Its axis-aligned box is first tested against six frustum
 * planes. If no plane has the whole box outside it, a cone test around center and normal, widened
 * by angle, decides. The fields are fixed at construction, and isVisible reads them together with
 * the caller's frustum and camera position.
 */
package com.renvinor.render.geometry;

import com.renvinor.geom.Point3D;
import com.renvinor.geom.Vector3D;
import com.renvinor.util.Frustum;

public final class HorizonCuller {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;
    public final Point3D center;
    public final Vector3D normal;
    public final float angle;

    public HorizonCuller(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, Point3D center, Vector3D normal, float angle) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.center = center;
        this.normal = normal;
        this.angle = angle;
    }

    public final boolean isVisible(Frustum frustum, Point3D cameraPos) {
        boolean visible;
        // 0 = outside the frustum, 1 = intersecting it, 2 = fully inside
        int containment;
        double x0 = this.minX;
        double y0 = this.minY;
        double z0 = this.minZ;
        double x1 = this.maxX;
        double y1 = this.maxY;
        double z1 = this.maxZ;
        // Counts planes that hold all eight box corners on their positive side; both counts 1 and
        // 2 go on to the angle test.
        int insidePlanes = 0;
        int plane = 0;
        do {
            if (plane >= 6) {
                containment = insidePlanes == 6 ? 2 : 1;
                break;
            }
            // A corner is inside a plane when a*x + b*y + c*z + d > 0 with the plane's four
            // coefficients; all eight min/max corner combinations are tested.
            int cornersInside = (frustum.planes[plane][0] * x0 + frustum.planes[plane][1] * y0 + frustum.planes[plane][2] * z0 + frustum.planes[plane][3] > 0.0 ? 1 : 0) + (frustum.planes[plane][0] * x1 + frustum.planes[plane][1] * y0 + frustum.planes[plane][2] * z0 + frustum.planes[plane][3] > 0.0 ? 1 : 0) + (frustum.planes[plane][0] * x0 + frustum.planes[plane][1] * y1 + frustum.planes[plane][2] * z0 + frustum.planes[plane][3] > 0.0 ? 1 : 0) + (frustum.planes[plane][0] * x1 + frustum.planes[plane][1] * y1 + frustum.planes[plane][2] * z0 + frustum.planes[plane][3] > 0.0 ? 1 : 0) + (frustum.planes[plane][0] * x0 + frustum.planes[plane][1] * y0 + frustum.planes[plane][2] * z1 + frustum.planes[plane][3] > 0.0 ? 1 : 0) + (frustum.planes[plane][0] * x1 + frustum.planes[plane][1] * y0 + frustum.planes[plane][2] * z1 + frustum.planes[plane][3] > 0.0 ? 1 : 0) + (frustum.planes[plane][0] * x0 + frustum.planes[plane][1] * y1 + frustum.planes[plane][2] * z1 + frustum.planes[plane][3] > 0.0 ? 1 : 0) + (frustum.planes[plane][0] * x1 + frustum.planes[plane][1] * y1 + frustum.planes[plane][2] * z1 + frustum.planes[plane][3] > 0.0 ? 1 : 0);
            // All corners behind one plane puts the box outside the frustum, and the remaining
            // planes are skipped.
            if (cornersInside == 0) {
                containment = 0;
                break;
            }
            if (cornersInside == 8) ++insidePlanes;
            ++plane;
        } while (true);
        if (containment == 0) {
            visible = false;
        } else {
            double dx = this.center.x - cameraPos.x;
            double dy = this.center.y - cameraPos.y;
            double dz = this.center.z - cameraPos.z;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // With a unit normal this is the cosine between normal and the direction from center
            // to the camera; a camera on center gives 0/0, NaN, so the test below yields visible.
            double cosAngle = -(dx * this.normal.x + dy * this.normal.y + dz * this.normal.z) / distance;
            // Visible when angle is at least pi/2, or when cosAngle >= cos(pi/2 + angle) =
            // -sin(angle); e.g. angle 0.5 allows the camera up to about 118.6 degrees from normal.
            visible = !(this.angle < 1.5707963267948966) || !(cosAngle < Math.cos(1.5707963267948966 + (double)this.angle));
        }
        return visible;
    }
}
