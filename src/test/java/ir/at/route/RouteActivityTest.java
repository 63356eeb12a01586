/*
 * Tests thRouteActivity, opened as the dashboard opens it. Taps on the map place markers in the
 * SelectionLayer. After two taps a route comes back from RouteServer and is drawn as one Line in a
 * BasicVectorLayer, with its points in routePath and its description in routeText. The helpers tap
 * the map, or centre it and tap, and then poll with await until the marker count or the route
 * shows, because the route arrives later. Frames are drawn by hand through the host's StubGL10, so
 * a test can draw one and read pixels back to check line width and marker size.
 */
package ir.at.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvinor.gl.StubGL10;
import com.renvinor.nml.Line;
import com.renvinor.projections.WebMercatorProjection;
import com.renvinor.vectorlayers.BasicVectorLayer;
import com.renvinor.vectorlayers.SelectionLayer;
import com.renvinor.vectorlayers.VectorLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import ir.at.smap.Host;
import ir.at.smap.R;
import ir.at.smap.atempa;

/** The route screen: two taps give a route along the roads, share, zoom. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private StubGL10 gl;
    private thRouteActivity a;

    @Before
    public void start() throws Exception {
        // Started before the screen opens, so every test's route requests have a server to answer
        // them.
        routeserver.RouteServer.start();
        // the toast library's queue is a static that would keep an earlier test's toast showing
        java.lang.reflect.Field queue = com.github.johnpersano.supertoasts.ManagerSuperToast.class
                .getDeclaredField("mManagerSuperToast");
        queue.setAccessible(true);
        queue.set(null, null);
        // opened from the dashboard's menu, as the app opens it
        app.getSharedPreferences("smap", Context.MODE_PRIVATE).edit().putInt("d1", 1).commit();
        Host host = new Host();
        // The dashboard's button4 starts thRouteActivity, and follow returns it.
        host.launch(atempa.class, new Intent()).findViewById(R.id.button4).performClick();
        a = (thRouteActivity) host.follow();
        // the host drives the map's renderer, as the GL thread would
        gl = host.surfaces.get(a.mapView);
    }

    private VectorLayer layer(Class<?> type) {
        // Returns the first overlay of the given class, or null when the map has none; callers
        // pass SelectionLayer for the markers and BasicVectorLayer for the route.
        for (Object o : a.mapView.getLayers().getOverlays()) {
            if (type.isInstance(o)) {
                return (VectorLayer) o;
            }
        }
        return null;
    }

    private static int size(VectorLayer layer) {
        // A layer with no element list yet counts as empty, so size works before the first tap.
        return layer.getElements() == null ? 0 : layer.getElements().size();
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times 20 ms, about 6 s, idling the main looper between calls; the final
        // assertion checks once more and puts the screen's status text into the failure message.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out " + ((TextView) a.findViewById(R.id.textView1)).getText(), done.call());
    }

    /** Taps the middle of the map with the map centred on lat, lon; waits for the markers to show. */
    private void tapAt(double lat, double lon, final int markers) throws Exception {
        // WebMercatorProjection.project takes longitude first; centring the map on the point makes
        // the view's middle the place to tap.
        a.mapView.setFocusPoint(new WebMercatorProjection().project(lon, lat));
        tap(a.mapView.getWidth() / 2, a.mapView.getHeight() / 2, markers);
    }

    /** Taps the map at a point of the view; waits for the markers to show. */
    private void tap(int x, int y, final int markers) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and the same point, so the map sees a short press and
        // release, not a drag.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
            a.mapView.onTouchEvent(e);
            e.recycle();
        }
        // Waits until the marker layer holds exactly the expected count: 1 after the first tap, 2
        // after the second, 1 again after a third.
        await(() -> size(layer(SelectionLayer.class)) == markers);
    }

    @Test
    public void twoTapsGiveMarkersAndARouteAlongTheRoadsAndAThirdStartsOver() throws Exception {
        // Azadi Square to Imam Hossein Square: along Azadi and Enghelab Streets
        tapAt(35.699773, 51.337781, 1);
        tapAt(35.701600, 51.445000, 2);
        await(() -> a.routePath != null && size(layer(BasicVectorLayer.class)) == 1);
        assertTrue(layer(BasicVectorLayer.class).getElements().get(0) instanceof Line);
        // the tapped points, then the 8 junctions of the way; Enghelab Square is the 4th of them
        assertEquals(10, a.routePath.size());
        // routePath entries are [latitude, longitude]; index 4 is the 4th junction after the first
        // tapped point.
        assertEquals(35.700988, a.routePath.get(4)[0], 1e-9);
        assertEquals(51.391253, a.routePath.get(4)[1], 1e-9);
        TextView text = (TextView) a.findViewById(R.id.textView1);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(a.routeText, text.getText().toString());
        // The text starts with the length, 10.5 km, then the start point's coordinates.
        assertTrue(a.routeText, a.routeText.startsWith("Route of 10.5 km from 35.6997"));

        tapAt(35.757482, 51.410147, 1);
        // the frames after it draw without the released route
        a.mapView.getComponents().engine.renderer.onDrawFrame(gl.gl);
        await(() -> size(layer(BasicVectorLayer.class)) == 0);
        // The third tap also empties the route text and hides the status view.
        assertEquals("", a.routeText);
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void shareSendsTheRouteTextAndWithoutARouteSaysSo() throws Exception {
        // Without a route, route_sms writes a message into textView1 and shows it instead of
        // sending anything.
        a.findViewById(R.id.route_sms).performClick();
        TextView text = (TextView) a.findViewById(R.id.textView1);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("مسیر موجود نیست.", text.getText().toString());
        a.findViewById(R.id.route_share).performClick();
        ShadowLooper.idleMainLooper();
        // route_share without a route shows a toast window; the last view the window manager added
        // must contain the error string.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertTrue(Host.texts(views.get(views.size() - 1)).contains(app.getString(R.string.error)));

        tapAt(35.699773, 51.337781, 1);
        tapAt(35.701600, 51.445000, 2);
        await(() -> a.routePath != null);
        a.findViewById(R.id.route_sms).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.routeText, send.getStringExtra(Intent.EXTRA_TEXT));
        a.findViewById(R.id.route_share).performClick();
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // route_share appends the route's points after the text, one per line as
        // latitude,longitude with six decimals; this is the 4th junction.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.routeText + "\n") && send.getStringExtra(Intent.EXTRA_TEXT).contains("\n35.700988,51.391253\n"));
    }

    @Test
    public void tapsLandWhereTheyAreMade() throws Exception {
        // 100 px left and right of the middle, at zoom 12 (256 px a tile)
        tap(a.mapView.getWidth() / 2 - 100, a.mapView.getHeight() / 2, 1);
        tap(a.mapView.getWidth() / 2 + 100, a.mapView.getHeight() / 2, 2);
        await(() -> a.routePath != null);
        // The world is 256 << 12 = 1048576 px wide at zoom 12, so 100 px is 100 * 360 / 1048576,
        // about 0.0343 degrees of longitude either side of the starting centre 51.389; taps on the
        // middle row keep the latitude at 35.7.
        assertEquals(51.389 - 100 * 360.0 / (256 << 12), a.routePath.get(0)[1], 1e-3);
        assertEquals(51.389 + 100 * 360.0 / (256 << 12), a.routePath.get(a.routePath.size() - 1)[1], 1e-3);
        assertEquals(35.7, a.routePath.get(0)[0], 1e-3);
    }

    /** The colour the last frame drew at a point of the map. */
    private int pixel(int x, int y) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocateDirect(4);
        // GL rows count from the bottom, so view row y is read as height - 1 - y; the four bytes
        // are RGBA, and alpha is dropped from the packed RGB result.
        gl.gl.glReadPixels(x, a.mapView.getHeight() - 1 - y, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, b);
        return (b.get(0) & 255) << 16 | (b.get(1) & 255) << 8 | (b.get(2) & 255);
    }

    @Test
    public void routeLineAndMarkersAreDrawnAtTheSizeOfTheirStyleAndIcons() throws Exception {
        tapAt(35.699773, 51.337781, 1);
        tapAt(35.701600, 51.445000, 2);
        await(() -> a.routePath != null && size(layer(BasicVectorLayer.class)) == 1);
        // One frame is drawn explicitly so that glReadPixels sees the route.
        a.mapView.getComponents().engine.renderer.onDrawFrame(gl.gl);
        // After the second tapAt, the middle of the view is the second tapped point, the route's
        // end.
        int cx = a.mapView.getWidth() / 2, cy = a.mapView.getHeight() / 2, thick = 0;
        double nearest = Double.MAX_VALUE;
        for (int y = cy - 60; y < cy + 60; y++) {
            // Counts route-coloured pixels in the column 140 px left of the middle over 120 rows,
            // which gives the line's thickness there.
            thick += pixel(cx - 140, y) == 0x1e88e5 ? 1 : 0;
            for (int x = cx - 60; x < cx + 60; x++) {
                // Finds the route-coloured pixel nearest the middle within a 120 px square, since
                // the end marker covers the nearer part of the line.
                if (pixel(x, y) == 0x1e88e5) {
                    nearest = Math.min(nearest, Math.hypot(x - cx, y - cy));
                }
            }
        }
        // the line 6 px thick across a column 140 px before its end; the end marker's 24 px icon
        // hides the line's end 12 to 17 px from its middle
        assertEquals(6, thick, 1);
        assertEquals(14.5, nearest, 2.5);
    }

    @Test
    public void everyButtonOfTheBarShowsItsWordWhole() {
        // at the 320 px screen: on one line, inside the bar
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.route_sms).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView b = (TextView) bar.getChildAt(i);
            // Each button's text must fit on one line, and the button must end inside the bar's
            // width.
            assertEquals(1, b.getLineCount());
            assertTrue(b.getRight() <= bar.getWidth());
        }
    }

    @Test
    public void zoomButtonsChangeTheZoomAndItsLabel() {
        TextView label = (TextView) a.findViewById(R.id.imageView3);
        // The screen opens at zoom 12; each button steps the zoom by one and the label follows, so
        // in gives 13 and two outs give 11.
        assertEquals("12", label.getText().toString());
        a.findViewById(R.id.route_zoom_in).performClick();
        assertEquals(13f, a.mapView.getZoom(), 1e-4);
        assertEquals("13", label.getText().toString());
        a.findViewById(R.id.route_zoom_out).performClick();
        a.findViewById(R.id.route_zoom_out).performClick();
        assertEquals("11", label.getText().toString());
    }
}
