/*
 * Describes one timed change of the renderer's view and applies it for a given progress fraction.
 * Types 0 and 1 move the focus point from the renderer's current focus to a target. Type 3 is
 * built from a zoom target. apply also interpolates rotation for type 2 and tilt for type 4
 * between startValue and endValue. Each instance records its start time when it is constructed,
 * and setDuration can later move endTime.
 */
package com.renvinor.labels;

import com.renvinor.geom.Point3D;
import com.renvinor.log.Logger;
import com.renvinor.util.PolygonUtils;

public final class Animation {
    public final long startTime;
    public long endTime;
    public final int type;
    final AnimationQueue queue;
    public final float startValue;
    public final float endValue;
    public final Point3D fromPoint;
    public final Point3D toPoint;

    /**
     * Captures the current zoom as the start value, so apply(0) sets that zoom and apply(1) sets
     * targetZoom.
     */
    public Animation(AnimationQueue animationQueue, int duration, float targetZoom) {
        this.queue = animationQueue;
        float startZoom = animationQueue.map.getZoom();
        this.type = 3;
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime + duration;
        this.startValue = startZoom;
        this.endValue = targetZoom;
        this.fromPoint = null;
        this.toPoint = null;
    }

    public Animation(AnimationQueue animationQueue, int type, int duration, Point3D toPoint) {
        this.queue = animationQueue;
        Point3D fromPoint;
        // Only the two move types start from the renderer's current focus; any other type is
        // logged and uses the target as both ends.
        switch (type) {
            case 0:
            case 1:
                fromPoint = animationQueue.map.getFocusPoint();
                break;
            default:
                Logger.d("AnimationQueue: unsupported animation type " + type);
                fromPoint = toPoint;
                break;
        }
        this.type = type;
        this.startTime = System.currentTimeMillis();
        this.endTime = this.startTime + duration;
        this.startValue = 0.0f;
        this.endValue = 0.0f;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
    }

    /**
     * Linear interpolation: startValue 10, endValue 14 and fraction 0.25 give 10 + 4 * 0.25 = 11.
     */
    private float lerp(float fraction) {
        return this.startValue + ((this.endValue - this.startValue) * fraction);
    }

    /**
     * Duration is counted from the original start time, not from now, so a short value can put
     * endTime in the past.
     */
    public final void setDuration(int duration) {
        this.endTime = this.startTime + duration;
    }

    public final void apply(float fraction) {
        switch (this.type) {
            case 0:
            case 1:
                // The projection's mapper supplies transformation parameters for the fraction, and
                // these transform the start point instead of blending coordinates linearly; the
                // flag passed on is true only for type 0.
                double[] transformationParams = this.queue.map.getProjection().getMapper().interpolateMatrix(this.fromPoint, this.toPoint, fraction);
                Point3D transformedPoint = PolygonUtils.transformPoint(this.fromPoint, transformationParams);
                this.queue.map.setFocusPoint(transformedPoint.x, transformedPoint.y, transformedPoint.z, this.type == 0);
                break;
            case 2:
                this.queue.map.setRotation(lerp(fraction));
                break;
            case 3:
                this.queue.map.setZoom(lerp(fraction));
                break;
            case 4:
                this.queue.map.setTilt(lerp(fraction));
                break;
            default:
                break;
        }
    }
}
