/*
 * Tests the 3-D MapView on a StubGL10 surface of 480 by 800. setUp creates the surface, sizes it
 * and draws one frame before any test runs, so camera reads and renderer.screenToWorld have a
 * viewport. Touch events go straight to onTouchEvent, while taps are classified on a separate
 * "ClickThread". For that reason the tests sleep and idle the main looper until the listener has
 * recorded enough clicks. Each click is stored as {x, y, 1 for a long click or else 0}. Gestures
 * are checked by keeping the world point under a finger fixed across moves.
 */
package com.renvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renvinor.balloon.NotifyingController;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Point3D;
import com.renvinor.gl.StubGL10;
import com.renvinor.renderer.MapRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The 3-D map view: camera calls, pause/resume, touch gestures and map clicks. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private MapView mapView;
    private MapRenderer renderer;
    private final StubGL10 gl = new StubGL10();
    private final List<double[]> clicks = new ArrayList<double[]>();

    @Before
    public void setUp() {
        mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.setComponents(new MapContext());
        renderer = mapView.getComponents().engine.renderer;
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 480, 800);
        // The order matters: the surface is created, then sized, then drawn. The first glClear
        // counted in cameraSetAndReadBackWithinLimits comes from this frame.
        renderer.onDrawFrame(gl.gl);
        mapView.getOptions().setListener(new NotifyingController() {
            @Override
            public void onPositionChanged(double x, double y, boolean longClick) {
                clicks.add(new double[] { x, y, longClick ? 1 : 0 });
            }
        });
    }

    @After
    public void tearDown() {
        // Pausing ends this view's ClickThread, as pauseEndsTheTapThreadAndResumeStartsANewOne
        // shows.
        mapView.pause();
    }

    @Test
    public void cameraSetAndReadBackWithinLimits() {
        MapPos tehran = new MapPos(5720597.3, 4257912.2);
        mapView.setFocusPoint(tehran);
        assertEquals(tehran.x, mapView.getFocusPoint().x, 0.01);
        assertEquals(tehran.y, mapView.getFocusPoint().y, 0.01);
        mapView.setZoom(12.5f);
        assertEquals(12.5f, mapView.getZoom(), 1e-4);
        // zoomIn adds one level, so 12.5 becomes 13.5. Later setZoom(40) is clamped to 24, a
        // rotation of -30 is kept as 330, and a tilt of 10 is raised to the minimum of 30.
        mapView.zoomIn();
        assertEquals(13.5f, mapView.getZoom(), 1e-4);
        mapView.setZoom(40);
        assertEquals(24f, mapView.getZoom(), 1e-4);
        mapView.setMapRotation(-30);
        assertEquals(330f, mapView.getMapRotation(), 1e-3);
        mapView.setTilt(60);
        assertEquals(60f, mapView.getTilt(), 1e-4);
        mapView.setTilt(10);
        assertEquals(30f, mapView.getTilt(), 1e-4);
        // the camera looks at the focus from above it
        renderer.onDrawFrame(gl.gl);
        assertEquals(tehran.y, mapView.getFocusPoint().y, 0.01);
        assertTrue(mapView.getCameraPos().y < tehran.y);
        // Two clears: one from the frame in setUp and one from the frame just above.
        assertEquals(2, gl.count("glClear"));
    }

    @Test
    public void pauseEndsTheTapThreadAndResumeStartsANewOne() throws Exception {
        // Counts live threads named ClickThread across the whole JVM, so threads of other views
        // are included; the test therefore compares counts relative to this one.
        int running = tapThreads();
        mapView.pause();
        assertEquals(running - 1, tapThreads());
        mapView.resume();
        assertEquals(running, tapThreads());
        // The tap after resume shows the new thread handles clicks.
        tap(240, 400);
        awaitClicks(1);
    }

    private static int tapThreads() {
        int n = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ClickThread") && thread.isAlive()) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void tapReachesListenerWithMapPosition() throws Exception {
        MapPos focus = new MapPos(5720597.3, 4257912.2);
        mapView.setFocusPoint(focus);
        mapView.setZoom(10);
        // The tap is at the centre of the 480 by 800 surface, so it must map back to the focus
        // point within one unit.
        tap(240, 400);
        awaitClicks(1);
        assertEquals(focus.x, clicks.get(0)[0], 1);
        assertEquals(focus.y, clicks.get(0)[1], 1);
        assertEquals(0, clicks.get(0)[2], 0);
        // a press held past the click time is a long click
        long t = SystemClock.uptimeMillis();
        // Down without up: awaitClicks returns only once the hold has turned into a long click,
        // and the up comes afterwards.
        touch(MotionEvent.ACTION_DOWN, t, 240, 400);
        awaitClicks(2);
        touch(MotionEvent.ACTION_UP, t, 240, 400);
        assertEquals(focus.x, clicks.get(1)[0], 1);
        assertEquals(1, clicks.get(1)[2], 0);
    }

    @Test
    public void shortTwoFingerTapZoomsOut() throws Exception {
        mapView.setZoom(10);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 200, 400);
        touch2(MotionEvent.ACTION_POINTER_2_DOWN, t, 200, 400, 280, 400);
        touch2(MotionEvent.ACTION_POINTER_2_UP, t, 200, 400, 280, 400);
        touch(MotionEvent.ACTION_UP, t, 200, 400);
        // The zoom change is not synchronous, so the loop polls for up to about one second. A
        // short two-finger tap takes exactly one level off, so 10 becomes 9.
        for (int i = 0; i < 100 && mapView.getZoom() > 9; i++) {
            Thread.sleep(10);
        }
        assertEquals(9f, mapView.getZoom(), 1e-4);
    }

    @Test
    public void oneFingerDragPansTheMap() throws Exception {
        mapView.setZoom(10);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 200, 400);
        touch(MotionEvent.ACTION_MOVE, t, 210, 400);
        touch(MotionEvent.ACTION_MOVE, t, 220, 400);
        Thread.sleep(500);
        // After the pause, the world point under the finger at (220, 400) becomes the anchor. The
        // later moves must keep that same point under the finger at (340, 500), within 1e-3.
        Point3D anchor = renderer.screenToWorld(220, 400, false);
        touch(MotionEvent.ACTION_MOVE, t, 300, 450);
        touch(MotionEvent.ACTION_MOVE, t, 340, 500);
        touch(MotionEvent.ACTION_UP, t, 340, 500);
        Point3D under = renderer.screenToWorld(340, 500, false);
        assertEquals(anchor.x, under.x, 1e-3);
        assertEquals(anchor.y, under.y, 1e-3);
    }

    @Test
    public void twoFingersPinchZoomAndRotate() throws Exception {
        mapView.setZoom(10);
        long t = SystemClock.uptimeMillis();
        twoFingers(t, 200, 400, 280, 400);
        // fingers spread apart horizontally: a combined gesture; the points under them stay there
        touch2(MotionEvent.ACTION_MOVE, t, 180, 400, 300, 400);
        Point3D a = renderer.screenToWorld(180, 400, false), b = renderer.screenToWorld(300, 400, false);
        touch2(MotionEvent.ACTION_MOVE, t, 160, 400, 320, 400);
        // Zoom counts only the spread from 120 to 160 pixels: 10 + log2(160/120) ≈ 10.415. The
        // first move, from 80 to 120 pixels, therefore left the zoom at 10.
        assertEquals(10 + Math.log(160.0 / 120.0) / Math.log(2), mapView.getZoom(), 1e-3);
        assertUnder(a, 160, 400);
        assertUnder(b, 320, 400);
        // the pair turns a quarter counter-clockwise about its middle, and the map with it
        touch2(MotionEvent.ACTION_MOVE, t, 240, 480, 240, 320);
        // The new pair still has a 160 pixel gap and the same middle, (240, 400), so the zoom
        // stays put and only the rotation changes, to 270.
        assertEquals(270, mapView.getMapRotation(), 0.01);
        assertUnder(a, 240, 480);
        assertUnder(b, 240, 320);
        touch2(MotionEvent.ACTION_POINTER_2_UP, t, 240, 480, 240, 320);
        touch(MotionEvent.ACTION_UP, t, 240, 480);
        assertEquals(10 + Math.log(160.0 / 120.0) / Math.log(2), mapView.getZoom(), 1e-3);
    }

    @Test
    public void tapWorksAfterTheSystemCancelsATwoFingerGesture() throws Exception {
        long t = SystemClock.uptimeMillis();
        twoFingers(t, 200, 400, 280, 400);
        touch2(MotionEvent.ACTION_CANCEL, t, 200, 400, 280, 400);
        // After the cancel the gesture state must be cleared, or this single tap would not reach
        // the listener.
        tap(240, 400);
        awaitClicks(1);
    }

    @Test
    public void twoFingersMovingUpTogetherTilt() throws Exception {
        mapView.setZoom(10);
        long t = SystemClock.uptimeMillis();
        twoFingers(t, 200, 400, 280, 400);
        touch2(MotionEvent.ACTION_MOVE, t, 200, 380, 280, 380);
        touch2(MotionEvent.ACTION_MOVE, t, 200, 360, 280, 360);
        assertEquals(90f, mapView.getTilt(), 1e-3);
        // 0.2 degrees per pixel
        touch2(MotionEvent.ACTION_MOVE, t, 200, 330, 280, 330);
        // From 360 to 330 is 30 pixels, and at 0.2 degrees per pixel that is 6 degrees, so 90
        // becomes 84. The jump to y = 0 would take 66 degrees off, leaving 18, which is clamped to
        // 30.
        assertEquals(84f, mapView.getTilt(), 0.01);
        touch2(MotionEvent.ACTION_MOVE, t, 200, 0, 280, 0);
        assertEquals(30f, mapView.getTilt(), 0.01);
    }

    @Test
    public void secondFingerLandingAtIndexZeroIsClassifiedFromItsOwnStart() throws Exception {
        // one finger pans, then a new finger lands as pointer 0; moving up together they tilt
        mapView.setZoom(10);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 450, 400);
        touch(MotionEvent.ACTION_MOVE, t, 450, 390);
        touch(MotionEvent.ACTION_MOVE, t, 450, 380);
        Thread.sleep(500);
        // ACTION_POINTER_DOWN carries pointer index 0, so the new finger at (200, 380) is pointer
        // 0 and the panning finger moves to index 1.
        touch2(MotionEvent.ACTION_POINTER_DOWN, t, 200, 380, 450, 380);
        touch2(MotionEvent.ACTION_MOVE, t, 200, 360, 450, 360);
        touch2(MotionEvent.ACTION_MOVE, t, 200, 340, 450, 340);
        touch2(MotionEvent.ACTION_MOVE, t, 200, 310, 450, 310);
        // Same result as twoFingersMovingUpTogetherTilt: the final 30 pixel rise takes 6 degrees
        // off 90.
        assertEquals(84f, mapView.getTilt(), 0.01);
    }

    @Test
    public void doubleTapZoomsInTowardsThePoint() throws Exception {
        mapView.getOptions().rotateEnabled = true;
        mapView.setZoom(10);
        Point3D target = renderer.screenToWorld(100, 200, false);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, 100, 200);
        touch(MotionEvent.ACTION_UP, t, 100, 200);
        touch(MotionEvent.ACTION_DOWN, t, 100, 200);
        touch(MotionEvent.ACTION_UP, t, 100, 200);
        // The double tap zooms one level, from 10 to 11, off the touch thread, so the loop polls
        // for the result.
        for (int i = 0; i < 100 && mapView.getZoom() < 11; i++) {
            Thread.sleep(10);
        }
        assertEquals(11f, mapView.getZoom(), 1e-4);
        // frames carry the 300 ms flight to the tapped point
        for (int i = 0; i < 100 && Math.abs(renderer.getFocusPoint().x - target.x) > 1e-6; i++) {
            Thread.sleep(20);
            renderer.onDrawFrame(gl.gl);
        }
        assertEquals(target.x, renderer.getFocusPoint().x, 1e-6);
        assertEquals(target.y, renderer.getFocusPoint().y, 1e-6);
        // Neither tap of the double tap reaches the listener as a click.
        assertTrue(clicks.isEmpty());
    }

    private void assertUnder(Point3D world, float x, float y) {
        Point3D p = renderer.screenToWorld(x, y, false);
        assertEquals(world.x, p.x, 1e-3);
        assertEquals(world.y, p.y, 1e-3);
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, x, y);
        touch(MotionEvent.ACTION_UP, t, x, y);
    }

    /**
     * Polls up to 200 times at 10 ms and idles the main looper each round, so callbacks posted to
     * it run. It fails if the count is short or is exceeded.
     */
    private void awaitClicks(int n) throws InterruptedException {
        for (int i = 0; i < 200 && clicks.size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, clicks.size());
    }

    private void twoFingers(long t, float x1, float y1, float x2, float y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, t, x1, y1);
        touch2(MotionEvent.ACTION_POINTER_2_DOWN, t, x1, y1, x2, y2);
        // the tap thread hands the pair on as a pinch start once the drag window is over
        Thread.sleep(500);
    }

    private void touch(int action, long t, float x, float y) {
        // The down time t is shared by all events of a gesture, while the event time is the
        // present.
        MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
        mapView.onTouchEvent(e);
        e.recycle();
    }

    static MotionEvent twoPointerEvent(long t, int action, float x1, float y1, float x2, float y2) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x1 : x2;
            coords[i].y = i == 0 ? y1 : y2;
        }
        // Pointer ids 0 and 1 match indices 0 and 1. The action is passed unchanged, so a constant
        // such as ACTION_POINTER_2_DOWN carries its own pointer index, while plain
        // ACTION_POINTER_DOWN means index 0.
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch2(int action, long t, float x1, float y1, float x2, float y2) {
        MotionEvent e = twoPointerEvent(t, action, x1, y1, x2, y2);
        mapView.onTouchEvent(e);
        e.recycle();
    }
}
