/*
 * Orders markers for drawing: lower drawOrder first, and on a tie by the z that view's matrix
 * gives their positions, smaller first. view must be set before sorting, and OverlayRenderer sets
 * it before each sort.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.nml.Marker;

import java.util.Comparator;

final class DepthComparator
implements Comparator {
    MapState view;
    final OverlayRenderer owner;

    private DepthComparator(OverlayRenderer overlayRenderer) {
        this.owner = overlayRenderer;
    }

    @Override
    public final int compare(Object object, Object object2) {
        int result;
        Marker first = (Marker)object;
        Marker second = (Marker)object2;
        if (first.drawOrder != second.drawOrder) {
            result = first.drawOrder < second.drawOrder ? -1 : 1;
        } else {
            Point3D firstPos = first.getState().position;
            Point3D secondPos = second.getState().position;
            double[] matrix = this.view.doubleMatrix;
            // Row 2 of the column-major matrix (indices 2, 6, 10, 14) applied to the position with
            // w = 1, rounded to float before the comparison.
            float firstDepth = (float)(firstPos.x * matrix[2] + firstPos.y * matrix[6] + firstPos.z * matrix[10] + matrix[14]);
            float secondDepth = (float)(secondPos.x * matrix[2] + secondPos.y * matrix[6] + secondPos.z * matrix[10] + matrix[14]);
            result = Float.compare(firstDepth, secondDepth);
        }
        return result;
    }

    DepthComparator(OverlayRenderer overlayRenderer, byte unused) {
        this(overlayRenderer);
    }
}
