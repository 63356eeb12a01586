/*
 * Turns raw touch events into map camera moves. One finger pans, two fingers are sorted into tilt,
 * rotate, zoom or a combined pan-turn-zoom, and taps are passed to a TapGestureThread.
 * onTouchEvent is a state machine over the state field. Each mode reads the camera from the
 * MapRenderer between setBusy(true) and setBusy(false), builds a 4x4 matrix from world points
 * picked under the fingers, applies it to target, position and up, and passes the result to
 * moveCamera. The shared anchors firstWorld and secondWorld are picked again after every step, so
 * each event applies only the change since the previous one. The projection and its mapper are
 * cached at construction and replaced only in onProjectionChanged, which also resets the state to
 * IDLE.
 */
package com.renvinor.gesture;

import android.view.MotionEvent;

import com.renvinor.projection.Projection;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.geom.CameraConfig;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapOptions;
import com.renvinor.geom.MutableMapPos;
import com.renvinor.geom.MutableVector;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Range;
import com.renvinor.geom.Vector3D;
import com.renvinor.touch.TapGestureThread;
import com.renvinor.util.MatrixUtils;
import com.renvinor.util.PolygonUtils;
import com.renvinor.util.TileSizer;

/**
 * Implements GestureListener: besides the raw onTouchEvent path, the tap, click, pinch, drag and
 * lifecycle callbacks below act on the same state, anchors and tapThread.
 */
public final class MapGestureHandler implements GestureListener {

    /**
     * Receives touches only while the state is IDLE and its isReady() is true; onResume may
     * replace this reference with a new instance.
     */
    public TapGestureThread tapThread;

    /**
     * Gesture modes. UNCONDITIONAL is the one-finger pan. ROTATE_CANDIDATE1 collects early
     * two-finger movement before a mode is chosen. ROTATE_CANDIDATE2 tilts with vertical drags.
     * ROTATE and ZOOM each do one two-finger change, HYBRID pans, turns and scales together, and
     * IDLE leaves touches to tapThread.
     */
    private static final int UNCONDITIONAL = 0;
    private static final int ROTATE_CANDIDATE1 = 1, ROTATE_CANDIDATE2 = 2;
    private static final int ROTATE = 3, ZOOM = 4;
    private static final int HYBRID = 5;
    private static final int IDLE = 6;

    /**
     * Screen positions of the two fingers at the previous classification step; they are moved to
     * the current positions on each move, so delta1 and delta2 add up only new increments.
     */
    private MutableMapPos downPos1 = new MutableMapPos(), downPos2 = new MutableMapPos();
    /**
     * delta1 and delta2 sum each finger's x and y movement since the pinch began and keep the path
     * length in z; lastDelta is the screen vector from the first to the second finger at the last
     * rotate or zoom step.
     */
    private MutableVector lastDelta = new MutableVector(),
            delta1 = new MutableVector(), delta2 = new MutableVector();

    /**
     * Fully qualified because it shares the simple name Projection with the imported type; it
     * comes from projection.getMapper(), and the two fields are assigned together in the
     * constructor and in onProjectionChanged.
     */
    private com.renvinor.projection2.Projection mapper;
    private Projection projection;
    /**
     * World point under the fingers' midpoint, picked only when a two-finger gesture commits to
     * ROTATE or ZOOM; it stays fixed as the turn centre and zoom target for the rest of that
     * gesture.
     */
    private Point3D pivot;
    /**
     * World points under the first and second finger at the previous step; each mode measures its
     * change against them and then picks them again at the current finger positions.
     */
    private Point3D firstWorld;
    private Point3D secondWorld;
    private CameraConfig cameraConfig;
    private MapOptions mapView;

    /**
     * Starts IDLE, so the first touch goes to the tap thread.
     */
    private int state = IDLE;
    private boolean pendingRelease = false;

    private final MapRenderer controller;

    /**
     * Captures the renderer's projection and mapper once; later changes reach this handler only
     * through onProjectionChanged. The TapGestureThread is given this handler as its listener.
     */
    public MapGestureHandler(MapRenderer controller, MapContext context) {
        this.controller = controller;
        this.projection = controller.getProjection();
        this.mapper = projection.getMapper();

        this.cameraConfig = context.camera;
        this.mapView = context.view;

        tapThread = new TapGestureThread(this, this.mapView);
    }

    /**
     * Compares a start and an end screen vector between the fingers: large results mean the line
     * turned more than it stretched, small results the reverse. If either vector is zero the
     * result is 1.
     */
    private static float movementRatio(double startDx, double startDy, double endDx, double endDy) {
        if ((startDx == 0 && startDy == 0) || (endDx == 0 && endDy == 0)) {
            return 1.0f;
        }
        // dot is the end vector's component along the start vector divided by the start length: 2
        // means the gap doubled along that line, 0.5 that it halved. abs makes the finger order
        // irrelevant.
        double dot = Math.abs(startDx * endDx + startDy * endDy) / (startDx * startDx + startDy * startDy);
        // cross is the absolute sine of the angle between the two vectors.
        double cross = Math.abs(startDx * endDy - startDy * endDx) / Math.sqrt(startDx * startDx + startDy * startDy) / Math.sqrt(endDx * endDx + endDy * endDy);

        // Turning over stretching; the denominator is whichever of 1/dot - 1 and dot - 1 is
        // larger. Example: start (100,0), end (110,20) gives dot 1.1, cross about 0.179,
        // denominator 0.1, result about 1.79; start (100,0), end (200,0) gives 0. When dot is
        // exactly 1 the denominator is 0, so any turn gives infinity.
        return (float) (cross / Math.max(1 / dot - 1.0, dot - 1));
    }

    /**
     * Converts a screen position to a world point with the same false flag everywhere; callers
     * skip their camera change when it returns null.
     */
    private Point3D pickPoint(double screenX, double screenY) {
        return controller.screenToWorld(screenX, screenY, false);
    }

    /**
     * Returns a 4x4 matrix that turns by z degrees, reversed in sign, about the surface normal at
     * origin, with origin as the fixed point. The translation uses the canonicalized origin, while
     * the normal is taken at origin as given.
     */
    private double[] axisRotation(Point3D origin, float z) {
        Point3D canonicalOrigin = projection.canonicalize(origin);
        double[] matrix = new double[16];
        MatrixUtils.translate(matrix, -canonicalOrigin.x, -canonicalOrigin.y, -canonicalOrigin.z);
        Vector3D vector = mapper.surfaceNormal(origin);
        double[] matrix2 = new double[16];
        // setRotate turns counter-clockwise; the map follows the fingers, so the camera turns the other way.
        MatrixUtils.setRotate(matrix2, vector.x, vector.y, vector.z, -z);
        double[] result = new double[16];
        // result is the rotation times the move to the origin; adding the origin to entries 12 to
        // 14, the translation part, then moves the turned points back, so origin maps onto itself.
        MatrixUtils.multiplyMM(result, matrix2, 0, matrix);
        result[12] += canonicalOrigin.x;
        result[13] += canonicalOrigin.y;
        result[14] += canonicalOrigin.z;
        return result;
    }

    /**
     * Delegates to mapper.interpolateMatrix. Panning passes the current finger point, the old
     * anchor and t = 1; zooming passes the camera target, the zoom centre and t = 1 - delta.
     */
    private double[] interpolatedMatrix(Point3D from, Point3D to, double t) {
        return mapper.interpolateMatrix(from, to, t);
    }

    /**
     * The pointer index is capped at pointerCount - 1, so with one finger down this returns the
     * first finger's Y instead of an index out of range.
     */
    private static float secondPointerY(MotionEvent e) {
        return e.getY(Math.min(1, e.getPointerCount() - 1));
    }

    /**
     * Turns the camera about the normal at pivot by the angle the finger line has turned in world
     * space since the last step. If the screen motion now looks like stretching, it sets ZOOM and
     * lets handleZoom take this event. The thresholds here (0.25 k) and in handleZoom (3 k), with
     * k = 2^(offset/2), leave a gap, so one ratio never bounces back: with offset 0 a ratio of 0.2
     * goes to ZOOM, which keeps it because 0.2 is not above 3.
     */
    private void handleRotate(float x1, float y1, float x2, float y2) {
        if (movementRatio(lastDelta.x, lastDelta.y, x2 - x1, y2 - y1) < 0.25 * Math.pow(2.0, 0.5f * mapView.offset)) {
            state = ZOOM;
            handleZoom(x1, y1, x2, y2);
        } else {
            // setBusy brackets the three camera reads and is cleared in finally even if a getter
            // throws.
            controller.setBusy(true);
            Point3D cameraPosition;
            Point3D cameraTarget;
            Vector3D cameraUp;
            try {
                cameraPosition = controller.getCameraPosition();
                cameraTarget = controller.getCameraTarget();
                cameraUp = controller.getCameraUp();
            } finally {
                controller.setBusy(false);
            }
            Point3D currentWorld = pickPoint(x1, y1);
            Point3D currentWorld2 = pickPoint(x2, y2);
            // With a missing pick or no earlier anchors the camera stays put, but the anchors
            // below are still refreshed.
            if (currentWorld != null && currentWorld2 != null && firstWorld != null) {
                if (secondWorld != null && pivot != null) {
                    if (cameraConfig.isEnabled()) {
                        Vector3D currentVector = new Vector3D(currentWorld, currentWorld2);
                        Vector3D prevVector = new Vector3D(firstWorld, secondWorld);
                        double l = currentVector.length() * prevVector.length();
                        if (l > 0) {
                            Vector3D pivotUp = PolygonUtils.transformVector(new Vector3D(0, 0, 1),
                                    mapper.rotationMatrix(pivot));
                            Vector3D axis = Vector3D.cross(currentVector, prevVector);
                            // The cosine is clamped to [-1, 1] because rounding can push it just
                            // outside, where acos returns NaN.
                            double angle = Math.acos(TileSizer.clamp(
                                    (currentVector.x * prevVector.x + currentVector.y * prevVector.y + currentVector.z * prevVector.z) / l, -1.0, 1.0));
                            // The direction of the cross product against the local up at pivot
                            // separates clockwise from counter-clockwise; a zero dot gives signum
                            // 0 and no turn.
                            double signum = -Math.signum(Vector3D.dot(pivotUp, axis));
                            // 57.29578 is 180/pi, converting radians to the degrees axisRotation
                            // takes.
                            double[] matrix = axisRotation(pivot, (float) (angle * signum) * 57.29578f);

                            cameraTarget = PolygonUtils.transformPoint(cameraTarget, matrix);
                            cameraPosition = PolygonUtils.transformPoint(cameraPosition, matrix);
                            cameraUp = PolygonUtils.transformVector(cameraUp, matrix);

                            controller.moveCamera(
                                    cameraPosition.x, cameraPosition.y, cameraPosition.z,
                                    cameraTarget.x, cameraTarget.y, cameraTarget.z,
                                    cameraUp.x, cameraUp.y, cameraUp.z,
                                    true, false, false);
                        }
                    }
                }
            }
            // Anchors and lastDelta are refreshed even when no turn was applied, so the next step
            // compares against this event.
            firstWorld = pickPoint(x1, y1);
            secondWorld = pickPoint(x2, y2);
            lastDelta.set(x2 - x1, y2 - y1);
        }
    }

    private static float secondPointerX(MotionEvent e) {
        return e.getX(Math.min(1, e.getPointerCount() - 1));
    }

    /**
     * Scales the camera's distance to its target by the ratio of the old to the new world distance
     * between the fingers, and shifts toward pivot. If the motion now looks like turning (ratio
     * above 3 k), it hands over to ROTATE instead. Spreading the fingers from 100 to 200 world
     * units gives delta 0.5, halving the distance.
     */
    private void handleZoom(float x1, float y1, float x2, float y2) {
        if (movementRatio(lastDelta.x, lastDelta.y, x2 - x1, y2 - y1) > 3.0 * Math.pow(2.0, 0.5f * mapView.offset)) {
            state = ROTATE;
            handleRotate(x1, y1, x2, y2);
        } else {
            controller.setBusy(true);
            Point3D cameraPosition;
            Point3D cameraTarget;
            Vector3D cameraUp;
            float resolution;
            try {
                cameraPosition = controller.getCameraPosition();
                cameraTarget = controller.getCameraTarget();
                cameraUp = controller.getCameraUp();
                resolution = controller.getResolution();
            } finally {
                controller.setBusy(false);
            }
            Point3D currentWorld = pickPoint(x1, y1);
            Point3D currentWorld2 = pickPoint(x2, y2);
            if (currentWorld != null && currentWorld2 != null && firstWorld != null) {
                if (secondWorld != null && pivot != null) {
                    double distance1 = mapper.distance(currentWorld, currentWorld2);
                    double distance2 = mapper.distance(firstWorld, secondWorld);
                    double distance = new Vector3D(cameraPosition.x - cameraTarget.x,
                            cameraPosition.y - cameraTarget.y, cameraPosition.z - cameraTarget.z).length();

                    if (distance > 0 && distance1 > 0 && distance2 > 0) {
                        double delta = distance2 / distance1;
                        Range range = cameraConfig.getNearRange();
                        // The allowed camera distance runs from resolution / 2^range.max up to
                        // resolution / 2^range.min. Example: resolution 1024 and a range of 2 to
                        // 10 give 1 to 256; a distance of 100 with delta 3 would reach 300, so
                        // delta becomes 2.56.
                        float maxDistance = resolution / (float) Math.pow(2, range.min);
                        if (distance * delta > maxDistance) {
                            delta = maxDistance / distance;
                        } else {
                            float minDistance = resolution / (float) Math.pow(2, range.max);
                            if (distance * delta < minDistance) {
                                delta = minDistance / distance;
                            }
                        }
                        // The target is shifted by the fraction 1 - delta toward pivot, for
                        // example 0.5 when delta is 0.5; position and up go through the same
                        // matrix.
                        double[] matrix = interpolatedMatrix(cameraTarget, pivot, 1 - delta);
                        cameraTarget = PolygonUtils.transformPoint(cameraTarget, matrix);
                        cameraPosition = PolygonUtils.transformPoint(cameraPosition, matrix);
                        cameraUp = PolygonUtils.transformVector(cameraUp, matrix);

                        // Then the position is pulled toward or pushed away from the new target
                        // along the same line, so the camera-target distance becomes distance *
                        // delta.
                        cameraPosition = new Point3D(
                                cameraTarget.x + (cameraPosition.x - cameraTarget.x) * delta,
                                cameraTarget.y + (cameraPosition.y - cameraTarget.y) * delta,
                                cameraTarget.z + (cameraPosition.z - cameraTarget.z) * delta);

                        controller.moveCamera(cameraPosition.x, cameraPosition.y, cameraPosition.z, cameraTarget.x, cameraTarget.y, cameraTarget.z, cameraUp.x, cameraUp.y, cameraUp.z, false, false, true);
                    }
                }
            }
            firstWorld = pickPoint(x1, y1);
            secondWorld = pickPoint(x2, y2);
            lastDelta.set(x2 - x1, y2 - y1);
        }
    }

    /**
     * Zooms out one step, only when dualTapZoomOut is set.
     */
    @Override
    public final void onDualTap() {
        if (mapView.dualTapZoomOut) {
            controller.zoomBy(-1f);
        }
    }

    @Override
    public final void onClick(float x, float y) {
        controller.click(x, y);
    }

    /**
     * Starts two-finger classification with both fingers as down positions and empty accumulators;
     * the same setup runs inline for a pointer-0 down in UNCONDITIONAL.
     */
    @Override
    public final void onPinch(float x1, float y1, float x2, float y2) {
        delta1.set(0.0, 0.0, 0.0);
        delta2.set(0.0, 0.0, 0.0);
        downPos1.set(x1, y1, 0.0);
        downPos2.set(x2, y2, 0.0);
        state = ROTATE_CANDIDATE1;
    }

    /**
     * Dispatches on getAction(), which keeps the pointer index bits. ACTION_POINTER_DOWN and
     * ACTION_POINTER_UP match only when the pointer at index 0 changes, while the finger at index
     * 1 arrives as ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP. Events for higher indexes match
     * no case. Every event is reported as consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Raises the calling thread above Thread.NORM_PRIORITY, which is 5, on every event.
        Thread.currentThread().setPriority(7);

        // Coordinates of pointer index 0; the second finger is read through secondPointerX and
        // secondPointerY.
        float eventx = event.getX();
        float eventy = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                switch (state) {
                    case IDLE:
                        // pendingRelease marks a gesture begun here. A second finger or a new
                        // projection clears it, after which release from one-finger mode no longer
                        // calls cancelGesture.
                        pendingRelease = true;
                        // Opens a renderer gesture and stops any camera animation before the tap
                        // thread sees the touch; a tap thread that reports not ready is reset
                        // before the down is forwarded.
                        controller.beginGesture();
                        controller.stopAnimation();
                        if (!tapThread.isReady()) {
                            tapThread.reset();
                        }
                        tapThread.onTouchDown(eventx, eventy);
                        break;
                    // A pointer-0 down while panning starts two-finger classification, repeating
                    // onPinch's setup with the second finger read at index 1.
                    case UNCONDITIONAL:
                        delta1.set(0.0, 0.0, 0.0);
                        delta2.set(0.0, 0.0, 0.0);
                        downPos1.set(eventx, eventy, 0.0);
                        downPos2.set(secondPointerX(event), secondPointerY(event), 0.0);
                        state = ROTATE_CANDIDATE1;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                switch (state) {
                    // Returning to IDLE hands later touches back to tapThread.
                    case UNCONDITIONAL:
                        if (pendingRelease) {
                            controller.cancelGesture();
                        }
                        state = IDLE;
                        break;
                    case ROTATE_CANDIDATE1:
                    case ROTATE_CANDIDATE2:
                    case ROTATE:
                    case ZOOM:
                        // The finger at index 0 lifted, so the finger that stays is read at index
                        // 1 and becomes the pan anchor for the UNCONDITIONAL moves that follow.
                        firstWorld = pickPoint(secondPointerX(event), secondPointerY(event));
                        state = UNCONDITIONAL;
                        controller.endGesture();
                        break;
                    case HYBRID:
                        // secondWorld was picked at index 1 on the last HYBRID move, which is the
                        // finger that remains.
                        firstWorld = secondWorld;
                        state = UNCONDITIONAL;
                        controller.endGesture();
                        break;
                    case IDLE:
                        if (tapThread.isReady()) {
                            tapThread.onTouchUp();
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                switch (state) {
                    // One-finger pan: the matrix from interpolatedMatrix(current point,
                    // firstWorld, 1) is applied to target, position and up, so the grabbed spot
                    // follows the finger.
                    case UNCONDITIONAL:
                        controller.setBusy(true);
                        Point3D cameraPosition;
                        Point3D cameraTarget;
                        Vector3D cameraUp;
                        try {
                            cameraPosition = controller.getCameraPosition();
                            cameraTarget = controller.getCameraTarget();
                            cameraUp = controller.getCameraUp();
                        } finally {
                            controller.setBusy(false);
                        }
                        Point3D currentWorld = pickPoint(eventx, eventy);
                        if (currentWorld != null && firstWorld != null) {
                            double[] matrix = interpolatedMatrix(currentWorld, firstWorld, 1);
                            cameraTarget = PolygonUtils.transformPoint(cameraTarget, matrix);
                            cameraPosition = PolygonUtils.transformPoint(cameraPosition, matrix);
                            cameraUp = PolygonUtils.transformVector(cameraUp, matrix);
                            controller.moveCamera(
                                    cameraPosition.x, cameraPosition.y, cameraPosition.z,
                                    cameraTarget.x, cameraTarget.y, cameraTarget.z,
                                    cameraUp.x, cameraUp.y, cameraUp.z,
                                    true, false, false);
                        }
                        // Picked again at the finger, so the next event pans only by the new
                        // finger motion.
                        firstWorld = pickPoint(eventx, eventy);
                        break;
                    // Two fingers are down and no mode is chosen yet: movement is collected until
                    // it points to HYBRID or to tilting.
                    case ROTATE_CANDIDATE1:
                        float secondPointerX = secondPointerX(event);
                        float secondPointerY = secondPointerY(event);

                        // Fingers more than 360 pixels apart vertically skip classification and go
                        // straight to HYBRID.
                        if (Math.abs(eventy - secondPointerY) > 360) {
                            state = HYBRID;
                        } else {
                            double delta2x = eventx - downPos1.x;
                            double delta2y = eventy - downPos1.y;

                            // Adds this event's movement of the first finger. z sums path length,
                            // so back-and-forth motion still counts: moves of (3,4) then (-3,-4)
                            // leave x and y at 0 but z at 10.
                            delta1.set(delta1.x + delta2x, delta1.y + delta2y, delta1.z + Math.sqrt(delta2x * delta2x + delta2y * delta2y));

                            delta2x = secondPointerX - downPos2.x;
                            delta2y = secondPointerY - downPos2.y;

                            delta2.set(delta2.x + delta2x, delta2.y + delta2y, delta2.z + Math.sqrt(delta2x * delta2x + delta2y * delta2y));

                            // After 10 pixels of travel by either finger, vertical sums with
                            // opposite signs, or one of them at zero, mean the fingers are not
                            // moving up together or down together, so the gesture goes to HYBRID.
                            if ((delta1.z > 10 || delta2.z > 10) && delta1.y * delta2.y <= 0) {
                                state = HYBRID;
                            }

                            // After 30 pixels, a finger whose net direction has |x| / length above
                            // 0.707, more sideways than 45 degrees, sends the gesture to HYBRID.
                            // If both fingers are mostly vertical it becomes ROTATE_CANDIDATE2,
                            // which tilts. If a finger's net x and y are both 0, s1 is NaN and its
                            // test fails.
                            if (state == ROTATE_CANDIDATE1 && (delta1.z > 30 || delta2.z > 30)) {
                                float s1 = (float) (delta1.x / Math.sqrt(delta1.x * delta1.x + delta1.y * delta1.y));
                                if (Math.abs(s1) > 0.707f) {
                                    state = HYBRID;
                                } else {
                                    s1 = (float) (delta2.x / Math.sqrt(delta2.x * delta2.x + delta2.y * delta2.y));

                                    if (Math.abs(s1) > 0.707f) {
                                        state = HYBRID;
                                    } else {
                                        state = ROTATE_CANDIDATE2;
                                    }
                                }
                            }
                        }

                        // Without depthTest, HYBRID is narrowed to ROTATE or ZOOM by comparing the
                        // finger vector at the last down positions with the current one. abs
                        // inside movementRatio makes the reversed order of one vector harmless.
                        // This threshold is 0.75 * 2^offset, not the halved exponent used by
                        // handleRotate and handleZoom.
                        if (state == HYBRID && !mapView.depthTest) {
                            if (movementRatio(downPos1.x - downPos2.x, downPos1.y - downPos2.y, secondPointerX - eventx, secondPointerY - eventy) > 0.75
                                    * Math.pow(2.0, mapView.offset)) {
                                state = ROTATE;
                            } else {
                                state = ZOOM;
                            }
                        }
                        // Sets anchors for the chosen mode. ROTATE and ZOOM also fix pivot at the
                        // screen midpoint and record lastDelta. While still undecided or tilting,
                        // the down positions move to this event, so the accumulators grow only by
                        // new movement.
                        switch (state) {
                            case ROTATE:
                            case ZOOM:
                                firstWorld = pickPoint(eventx, eventy);
                                secondWorld = pickPoint(secondPointerX, secondPointerY);
                                pivot = pickPoint((eventx + secondPointerX) * 0.5, (eventy + secondPointerY) * 0.5);
                                lastDelta.set(secondPointerX - eventx, secondPointerY - eventy);
                                break;
                            case HYBRID:
                                firstWorld = pickPoint(eventx, eventy);
                                secondWorld = pickPoint(secondPointerX, secondPointerY);
                                break;
                            default:
                                downPos1.set(eventx, eventy);
                                downPos2.set(secondPointerX, secondPointerY);
                                break;
                        }
                        break;
                    // Tilt: vertical movement of the first finger turns the camera about its side
                    // axis through the target.
                    case ROTATE_CANDIDATE2:
                        controller.setBusy(true);
                        Point3D cameraPosition2;
                        Point3D cameraTarget2;
                        Vector3D cameraUp2;
                        float rotation;
                        try {
                            cameraPosition2 = controller.getCameraPosition();
                            cameraTarget2 = controller.getCameraTarget();
                            cameraUp2 = controller.getCameraUp();
                            rotation = controller.getTilt();
                        } finally {
                            controller.setBusy(false);
                        }
                        // vector2, the cross of the view line and up, is the side axis of the
                        // view. Its length is 0 when the view line and up are parallel, and then
                        // the identity matrix leaves the camera unchanged.
                        Vector3D vector1 = new Vector3D(cameraPosition2, cameraTarget2);
                        Vector3D vector2 = Vector3D.cross(vector1, cameraUp2);
                        // vertical finger movement in pixels converted to degrees of tilt
                        float angle = rotation + (float) ((eventy - downPos1.y) * 0.003490658476948738 * 57.295780181884766);
                        Range range = cameraConfig.getFarRange();
                        // Clamped to the far range and turned back into a step. Example: tilt 40
                        // and a 150-pixel drag at 0.2 degrees per pixel ask for 70, a range of 0
                        // to 60 cuts it to 60, so the step is 20 degrees.
                        angle = TileSizer.clamp(angle, range.min, range.max) - rotation;

                        double vector2Length = vector2.length();
                        double[] matrix2;
                        if (vector2Length == 0) {
                            matrix2 = new double[16];
                            MatrixUtils.identity(matrix2);
                        } else {
                            double[] translation = new double[16];
                            MatrixUtils.translate(translation, -cameraTarget2.x, -cameraTarget2.y, -cameraTarget2.z);

                            double[] matrix1 = new double[16];
                            // Turning about the side axis by -angle raises the view by angle.
                            MatrixUtils.setRotate(matrix1, vector2.x / vector2Length, vector2.y / vector2Length, vector2.z / vector2Length, -angle);
                            matrix2 = new double[16];
                            MatrixUtils.multiplyMM(matrix2, matrix1, 0, translation);

                            // Same move, turn and move-back construction as axisRotation, centred
                            // on the camera target.
                            matrix2[12] += cameraTarget2.x;
                            matrix2[13] += cameraTarget2.y;
                            matrix2[14] += cameraTarget2.z;
                        }

                        cameraTarget2 = PolygonUtils.transformPoint(cameraTarget2, matrix2);
                        cameraPosition2 = PolygonUtils.transformPoint(cameraPosition2, matrix2);
                        cameraUp2 = PolygonUtils.transformVector(cameraUp2, matrix2);
                        controller.moveCamera(
                                cameraPosition2.x, cameraPosition2.y, cameraPosition2.z,
                                cameraTarget2.x, cameraTarget2.y, cameraTarget2.z,
                                cameraUp2.x, cameraUp2.y, cameraUp2.z,
                                false, true, true);
                        // Only the first finger's down position moves, so the next step adds only
                        // new vertical travel.
                        downPos1.set(eventx, eventy);
                        break;
                    case ROTATE:
                        handleRotate(eventx, eventy, secondPointerX(event), secondPointerY(event));
                        break;
                    case ZOOM:
                        handleZoom(eventx, eventy, secondPointerX(event), secondPointerY(event));
                        break;
                    // Combined mode: pan so the first finger's world point returns under it, turn
                    // about firstWorld by the change of the finger line, then zoom toward
                    // firstWorld. The camera moves only when all four picks exist.
                    case HYBRID:
                        // secondPointerX, secondPointerY, cameraPosition2 and the other locals
                        // declared under earlier case labels share this switch's scope, so they
                        // are reassigned here rather than declared.
                        secondPointerX = secondPointerX(event);
                        secondPointerY = secondPointerY(event);
                        controller.setBusy(true);
                        float resolution;
                        try {
                            cameraPosition2 = controller.getCameraPosition();
                            cameraTarget2 = controller.getCameraTarget();
                            cameraUp2 = controller.getCameraUp();
                            resolution = controller.getResolution();
                        } finally {
                            controller.setBusy(false);
                        }
                        Point3D currentWorld1 = pickPoint(eventx, eventy);
                        Point3D currentWorld2 = pickPoint(secondPointerX, secondPointerY);
                        if (currentWorld1 != null && currentWorld2 != null && firstWorld != null && secondWorld != null) {
                            double[] matrix = interpolatedMatrix(currentWorld1, firstWorld, 1);

                            cameraTarget2 = PolygonUtils.transformPoint(cameraTarget2, matrix);
                            cameraPosition2 = PolygonUtils.transformPoint(cameraPosition2, matrix);
                            cameraUp2 = PolygonUtils.transformVector(cameraUp2, matrix);

                            if (cameraConfig.isEnabled()) {
                                Vector3D currentVector = new Vector3D(currentWorld1, currentWorld2);
                                Vector3D prevVector = new Vector3D(firstWorld, secondWorld);
                                double l = currentVector.length() * prevVector.length();
                                if (l > 0) {
                                    // Up at firstWorld decides the sign of the turn, as in
                                    // handleRotate, which uses pivot instead.
                                    Vector3D pivotUp = PolygonUtils.transformVector(new Vector3D(0, 0, 1),
                                            mapper.rotationMatrix(firstWorld));
                                    Vector3D axis = Vector3D.cross(currentVector, prevVector);
                                    double rotationAngle = Math.acos(TileSizer.clamp(
                                            (currentVector.x * prevVector.x + currentVector.y * prevVector.y + currentVector.z * prevVector.z) / l, -1.0, 1.0));
                                    double signum = -Math.signum(Vector3D.dot(pivotUp, axis));
                                    matrix2 = axisRotation(firstWorld, (float) (rotationAngle * signum) * 57.29578f);

                                    cameraTarget2 = PolygonUtils.transformPoint(cameraTarget2, matrix2);
                                    cameraPosition2 = PolygonUtils.transformPoint(cameraPosition2, matrix2);
                                    cameraUp2 = PolygonUtils.transformVector(cameraUp2, matrix2);
                                }
                            }
                            double distance1 = mapper.distance(currentWorld1, currentWorld2);
                            double distance2 = mapper.distance(firstWorld, secondWorld);
                            double distance = new Vector3D(cameraPosition2.x - cameraTarget2.x,
                                    cameraPosition2.y - cameraTarget2.y, cameraPosition2.z - cameraTarget2.z).length();
                            // Zoom uses the same clamp as handleZoom; if any distance is zero, the
                            // pan and turn are still applied without scaling.
                            if (distance > 0 && distance1 > 0 && distance2 > 0) {
                                double delta = distance2 / distance1;
                                range = cameraConfig.getNearRange();
                                float maxDistance = resolution / (float) Math.pow(2, range.min);
                                if (distance * delta > maxDistance) {
                                    delta = maxDistance / distance;
                                } else {
                                    float minDistance = resolution / (float) Math.pow(2, range.max);
                                    if (distance * delta < minDistance) {
                                        delta = minDistance / distance;
                                    }
                                }
                                matrix = interpolatedMatrix(cameraTarget2, firstWorld, 1 - delta);

                                cameraTarget2 = PolygonUtils.transformPoint(cameraTarget2, matrix);
                                cameraPosition2 = PolygonUtils.transformPoint(cameraPosition2, matrix);
                                cameraUp2 = PolygonUtils.transformVector(cameraUp2, matrix);

                                cameraPosition2 = new Point3D(
                                        cameraTarget2.x + (cameraPosition2.x - cameraTarget2.x) * delta,
                                        cameraTarget2.y + (cameraPosition2.y - cameraTarget2.y) * delta,
                                        cameraTarget2.z + (cameraPosition2.z - cameraTarget2.z) * delta);
                            }
                            controller.moveCamera(
                                    cameraPosition2.x, cameraPosition2.y, cameraPosition2.z,
                                    cameraTarget2.x, cameraTarget2.y, cameraTarget2.z,
                                    cameraUp2.x, cameraUp2.y, cameraUp2.z,
                                    true, true, true);
                        }
                        // Picked again on every HYBRID event, so a later lift can use firstWorld
                        // or secondWorld as the pan anchor.
                        firstWorld = pickPoint(eventx, eventy);
                        secondWorld = pickPoint(secondPointerX, secondPointerY);
                        break;
                    case IDLE:
                        if (tapThread.isReady()) {
                            tapThread.onTouchMove(eventx, eventy);
                        }
                        break;
                }
                break;
            // Cancel lifts every finger at once: a two-finger gesture ends and the state returns
            // to IDLE.
            case MotionEvent.ACTION_CANCEL:
                switch (state) {
                    case UNCONDITIONAL:
                        if (pendingRelease) {
                            controller.cancelGesture();
                        }
                        state = IDLE;
                        break;
                    case ROTATE_CANDIDATE1:
                    case ROTATE_CANDIDATE2:
                    case ROTATE:
                    case ZOOM:
                        firstWorld = pickPoint(secondPointerX(event), secondPointerY(event));
                        state = IDLE;
                        controller.endGesture();
                        break;
                    case HYBRID:
                        firstWorld = secondWorld;
                        state = IDLE;
                        controller.endGesture();
                        break;
                    case IDLE:
                        if (tapThread.isReady()) {
                            tapThread.onTouchUp();
                        }
                        break;
                }
                break;
            // The finger at index 1 lifted; the finger at index 0, already read into eventx and
            // eventy, stays and becomes the pan anchor.
            case MotionEvent.ACTION_POINTER_2_UP:
                switch (state) {
                    case ROTATE_CANDIDATE1:
                    case ROTATE_CANDIDATE2:
                    case ROTATE:
                    case ZOOM:
                        firstWorld = pickPoint(eventx, eventy);
                        state = UNCONDITIONAL;
                        controller.endGesture();
                        break;
                    // No new pick is needed: firstWorld was picked under the index-0 finger on the
                    // last HYBRID move.
                    case HYBRID:
                        state = UNCONDITIONAL;
                        controller.endGesture();
                        break;
                    // In IDLE the second finger's lift goes to the tap thread.
                    case IDLE:
                        if (tapThread.isReady()) {
                            tapThread.onSecondTouchUp();
                        }
                        break;
                    case UNCONDITIONAL:
                    default:
                        break;
                }
                break;
            // The finger at index 1 touched down. pendingRelease is cleared before the state
            // switch, so this holds whatever the current mode.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                float secondPointerX = secondPointerX(event);
                float secondPointerY = secondPointerY(event);
                pendingRelease = false;
                controller.stopAnimation();
                switch (state) {
                    case IDLE:
                        if (tapThread.isReady()) {
                            tapThread.onSecondTouchDown(secondPointerX, secondPointerY);
                            break;
                        }
                        // no tap in progress: start a two-finger gesture
                    case UNCONDITIONAL:
                        onPinch(eventx, eventy, secondPointerX, secondPointerY);
                    default:
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Refreshes the cached projection and mapper and drops any gesture in progress. firstWorld,
     * secondWorld and pivot keep their old values until the next pick overwrites them.
     */
    @Override
    public final void onProjectionChanged() {
        projection = controller.getProjection();
        mapper = projection.getMapper();
        state = IDLE;
        pendingRelease = false;
    }

    @Override
    public final void onLongClick(float x, float y) {
        controller.longClick(x, y);
        // Then a drag starts: the state returns to one-finger mode with the anchor under (x, y).
        this.onDragStart(x, y);
    }

    /**
     * Builds a replacement tap thread, with the same arguments as the constructor, when isAlive()
     * reports false.
     */
    @Override
    public final void onResume() {
        if (!tapThread.isAlive()) {
            tapThread = new TapGestureThread(this, this.mapView);
        }
    }

    /**
     * Guarded by rotateEnabled rather than a zoom option. The tap point is picked before zoomBy,
     * so it refers to the view that was tapped, and the camera then flies to it. Nothing happens
     * if the tap hits no world point.
     */
    @Override
    public final void onDoubleTap(float x, float y) {
        if (this.mapView.rotateEnabled) {
            Point3D worldPoint = controller.screenToWorld(x, y, false);
            if (worldPoint != null) {
                controller.zoomBy(1.0f);
                controller.flyTo(worldPoint.x, worldPoint.y, worldPoint.z, 300, false);
            }
        }
    }

    @Override
    public final void onRelease() {
        // Shutdown is requested before the join.
        tapThread.shutdown();
        tapThread.joinAndRelease();
    }

    /**
     * Puts the handler in one-finger pan mode, anchored at the world point under (x, y), and
     * leaves pendingRelease as it is. If that pick is null, the first move only picks a new
     * anchor.
     */
    @Override
    public final void onDragStart(float x, float y) {
        firstWorld = pickPoint(x, y);
        state = UNCONDITIONAL;
    }
}
