/*
 * Robolectric tests for the map screens (stempa6 and ptempa6). Before each test, stub servers and
 * a local tile server are started, and rendering uses native graphics so screenshots hold real
 * pixels. Most tests open a screen, call settle to pump the main looper and take screenshots until
 * a predicate on the pixels holds, then check the map's centre, zoom, overlays or chosen pixels.
 * Touch input is fed straight into the tile view as MotionEvents, and projection and tile helpers
 * turn geographic points into view pixels so tiles can be found on screen.
 */
package com.map.mylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.map.mylib.traffic.InfoOverlay;
import com.map.mylib.traffic.LocationOverlay;
import com.map.mylib.traffic.PathOverlay;
import com.map.mylib.traffic.TileOverlay;
import com.map.mylib.traffic.TrafficOverlay;
import com.map.mylib.ut.PolygonUtils;
import com.map.mylib.view.MapView;
import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;
import com.map.mylib.view.Projection;

import ir.at.smap.Host;
import ir.at.smap.R;
import ir.at.smap.StubServers;

import org.andnav.osm.util.BoundingBoxE6;
import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.util.Util;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.Predicate;

import tileserver.TileServer;

/**
 * Native graphics mode is what makes Canvas drawing produce real pixels that shot and pixel can
 * read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScreenTest {
    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * This runs before every test, so each test starts with both servers up. The error-box test
     * stops the tile server and then starts it again itself.
     */
    @Before
    public void servers() throws Exception {
        StubServers.start();
        TileServer.start();
    }

    /**
     * A zero latitude means no extras are sent, so the screen opens at its own default centre. A
     * point on latitude 0 therefore cannot be requested through this helper.
     */
    stempa6 open(int lat, int lon, int zoom) {
        Intent i = new Intent(app, stempa6.class);
        if (lat != 0) {
            i.putExtra("lat", lat).putExtra("long", lon).putExtra("zoommm", zoom);
        }
        return (stempa6) host.launch(stempa6.class, i);
    }

    static MapView map(Activity a) {
        return (MapView) a.findViewById(R.id.main);
    }

    /** The pixel of the screenshot at a point of the map view. */
    static int pixel(Bitmap shot, MapView m, int x, int y) {
        // The screenshot covers the whole decor view, so the tile view's offset in the window is
        // added to map view coordinates onto bitmap coordinates. For example, with the view at
        // (0,120), the point (10,10) reads bitmap pixel (10,130).
        int[] at = new int[2];
        m.getTileView().getLocationInWindow(at);
        return shot.getPixel(at[0] + x, at[1] + y);
    }

    static Bitmap shot(Activity a) {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        return bmp;
    }

    /** Draws until the tiles have come in and the condition holds (at most 5 s). */
    static Bitmap settle(Activity a, Predicate<Bitmap> ready) throws Exception {
        // The loop runs 250 rounds with a 20 ms sleep each, which gives the 5 s limit. Idling the
        // main looper first lets posted tile and draw callbacks run before each new screenshot.
        Bitmap bmp = null;
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            bmp = shot(a);
            if (ready.test(bmp)) {
                return bmp;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the map did not settle");
    }

    static Predicate<Bitmap> tiled(MapView m) {
        // The size is captured once when the predicate is built, so the view must already be laid
        // out.
        int w = m.getTileView().getWidth(), h = m.getTileView().getHeight();
        return bmp -> {
            // The predicate samples the centre and four points 3 px in from the corners. Any one
            // of them still in this colour means the tiles are not yet in.
            for (int[] p : new int[][] {{w / 2, h / 2}, {3, 3}, {w - 3, 3}, {3, h - 3}, {w - 3, h - 3}}) {
                if (pixel(bmp, m, p[0], p[1]) == Color.rgb(224, 224, 216)) {
                    return false;
                }
            }
            return true;
        };
    }

    static Point tileCorner(MapView m) {
        // The final argument 1 is passed unchanged to both Util calls.
        GeoPoint c = m.getMapCenter();
        int z = m.getZoomLevel();
        BoundingBoxE6 box = Util.getBoundingBoxFromMapTile(Util.getMapTileFromCoordinates(c.latitudeE6, c.longitudeE6, z, 1), z, 1);
        Point p = m.getTileView().getProjection().toPixels(new GeoPoint(box.getLatNorthE6(), box.getLonWestE6()), null);
        // A corner that lies left of or above the view is moved one tile (256 px) inward. For
        // example, (-40,30) becomes (216,30).
        p.offset(p.x < 0 ? 256 : 0, p.y < 0 ? 256 : 0);
        return p;
    }

    static void touch(View v, int action, long down, long at, float x, float y) {
        // Events go straight to the view with meta state 0, and the caller sets the down time and
        // event time, which controls gesture timing.
        v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    static List<String> windowTexts() {
        // The last view added to the window manager is the newest window, such as a toast or
        // dialog, and its texts are returned.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
        return Host.texts(views.get(views.size() - 1));
    }

    @Test
    public void opensAtTheExtrasOrTheDefaultCentre() throws Exception {
        // With no extras, the screen opens at the default centre 35670680, 51373196 and zoom 6.
        stempa6 plain = open(0, 0, 0);
        assertEquals(35670680, map(plain).getMapCenter().latitudeE6);
        assertEquals(51373196, map(plain).getMapCenter().longitudeE6);
        assertEquals(6, map(plain).getZoomLevel());

        stempa6 a = open(35700000, 51400000, 14);
        MapView m = map(a);
        assertEquals(35700000, m.getMapCenter().latitudeE6);
        assertEquals(51400000, m.getMapCenter().longitudeE6);
        // View 3366 shows a number one higher than the zoom level: zoom 14 shows "15" here, and
        // zoom 11 shows "12" in the drag test.
        assertEquals("15", ((TextView) a.findViewById(3366)).getText().toString());
        Bitmap bmp = settle(a, tiled(m));
        int[] tile = Util.getMapTileFromCoordinates(35700000, 51400000, 14, 1);
        // getTile takes the two tile indices in the reverse of the array's order.
        assertNotNull(m.getTileSource().getTile(tile[1], tile[0], 14));
        int w = m.getTileView().getWidth(), h = m.getTileView().getHeight();
        assertEquals(Color.rgb(211, 47, 47), pixel(bmp, m, w / 2, h / 2 - 24));
    }

    @Test
    public void dragPansAndZoomControlsAndDoubleTapZoom() throws Exception {
        stempa6 a = open(35700000, 51400000, 10);
        MapView m = map(a);
        OverlayMapView v = m.getTileView();
        settle(a, tiled(m));
        int cx = v.getWidth() / 2, cy = v.getHeight() / 2;
        // The expected centre is computed before the drag, because the projection changes once the
        // map moves. A finger move of (−100,−50) brings the point then at (cx+100, cy+50) to the
        // centre, within 2000 E6 units.
        GeoPoint expected = v.getProjection().fromPixels(cx + 100, cy + 50);
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, cx, cy);
        touch(v, MotionEvent.ACTION_MOVE, t, t + 50, cx - 100, cy - 50);
        touch(v, MotionEvent.ACTION_UP, t, t + 60, cx - 100, cy - 50);
        assertEquals(expected.latitudeE6, m.getMapCenter().latitudeE6, 2000);
        assertEquals(expected.longitudeE6, m.getMapCenter().longitudeE6, 2000);
        // A manual pan turns auto-follow off.
        assertFalse(a.autoFollow);

        // This button raises the zoom by one, from 10 to 11.
        a.findViewById(0x4D2).performClick();
        assertEquals(11, m.getZoomLevel());
        assertEquals("12", ((TextView) a.findViewById(3366)).getText().toString());
        // Two down/up pairs 100 ms apart at the same spot make a double tap. It zooms from 11 to
        // 12 and moves the centre's longitude exactly to the tapped point, which is read before
        // the taps.
        GeoPoint tapped = v.getProjection().fromPixels(cx + 40, cy);
        t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t, cx + 40, cy);
        touch(v, MotionEvent.ACTION_UP, t, t + 30, cx + 40, cy);
        touch(v, MotionEvent.ACTION_DOWN, t + 100, t + 100, cx + 40, cy);
        touch(v, MotionEvent.ACTION_UP, t + 100, t + 130, cx + 40, cy);
        assertEquals(12, m.getZoomLevel());
        assertEquals(tapped.longitudeE6, m.getMapCenter().longitudeE6);
        settle(a, tiled(m));
        int[] tile = Util.getMapTileFromCoordinates(tapped.latitudeE6, tapped.longitudeE6, 12, 1);
        assertNotNull(m.getTileSource().getTile(tile[1], tile[0], 12));
    }

    @Test
    public void locateCentresOnTheLastFixOrWarns() throws Exception {
        stempa6 a = open(0, 0, 0);
        // With both providers disabled, the locate button (566) shows the location-unavailable
        // text in the newest window and leaves the centre at the default.
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        a.findViewById(566).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(windowTexts().toString(), windowTexts().get(0).contains(a.getString(R.string.message_locationunavailable)));
        assertEquals(35670680, map(a).getMapCenter().latitudeE6);

        // The fix is given in degrees and read back in E6 units: 35.75 becomes 35750000 and 51.42
        // becomes 51420000. The second click centres the map on it with no looper idling.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.75);
        fix.setLongitude(51.42);
        fix.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        a.findViewById(566).performClick();
        assertEquals(35750000, map(a).getMapCenter().latitudeE6);
        assertEquals(51420000, map(a).getMapCenter().longitudeE6);
    }

    @Test
    public void pauseSavesAndTheNextStartRestoresCentreAndZoom() {
        // setup() runs the screen through create, start and resume. Its centre and zoom then
        // outlive pause, stop and destroy, and a new instance built afterwards shows them.
        ActivityController<stempa6> c = Robolectric.buildActivity(stempa6.class).setup();
        map(c.get()).getController().setCenter(new GeoPoint(35800000, 51500000));
        map(c.get()).getController().setZoom(9);
        c.pause().stop().destroy();
        MapView m = map(Robolectric.buildActivity(stempa6.class).setup().get());
        assertEquals(35800000, m.getMapCenter().latitudeE6);
        assertEquals(51500000, m.getMapCenter().longitudeE6);
        assertEquals(9, m.getZoomLevel());
    }

    @Test
    public void travelModeBarShowsItsStatusTexts() {
        // The status text moves from ptst1, to ptst2 after the car button (mode 2), to ptst3 after
        // tapping the status itself (searching).
        ptempa6 a = (ptempa6) host.launch(ptempa6.class, new Intent(app, ptempa6.class));
        TextView status = (TextView) a.findViewById(R.id.tv_tv3);
        assertEquals(a.getString(R.string.ptst1), status.getText().toString());
        a.findViewById(R.id.im_car).performClick();
        assertEquals(2, a.mode);
        assertEquals(a.getString(R.string.ptst2), status.getText().toString());
        a.findViewById(R.id.tv_tv3).performClick();
        assertTrue(a.searching);
        assertEquals(a.getString(R.string.ptst3), status.getText().toString());
        // the bar's text stays beside the locate button, each word whole
        ShadowLooper.idleMainLooper();
        // Positions are read after the looper has idled, so layout has run. The text's right edge
        // must not pass the locate button's left edge.
        int[] text = new int[2], button = new int[2];
        status.getLocationInWindow(text);
        a.findViewById(566).getLocationInWindow(button);
        assertTrue(text[0] + status.getWidth() <= button[0]);
        assertEquals(1, status.getLineCount());
    }

    @Test
    public void trafficDrawsOverTheBaseMap() throws Exception {
        // The extra condition waits until the pixel at corner + (64,164) has red more than 60
        // above green. For example, rgb(200,120,…) passes because 200 > 180.
        stempa6 a = open(35700000, 51400000, 12);
        MapView m = map(a);
        Point corner = tileCorner(m);
        Bitmap bmp = settle(a, tiled(m).and(s -> Color.red(pixel(s, m, corner.x + 64, corner.y + 164))
                > Color.green(pixel(s, m, corner.x + 64, corner.y + 164)) + 60));
        // the base tile under it is placed where the projection puts its corner (its grey border)
        assertEquals(Color.rgb(120, 120, 120), pixel(bmp, m, corner.x, corner.y + 100));
    }

    @Test
    public void overlaysKeepTheirOrderAndAreAddedOnce() {
        ActivityController<stempa6> c = Robolectric.buildActivity(stempa6.class).setup();
        // After two pause/resume cycles the list still holds exactly five overlays in this order,
        // so a resume does not add them again.
        c.pause().resume().pause().resume();
        List<Overlay> o = map(c.get()).getOverlays();
        assertEquals(5, o.size());
        assertTrue(o.get(0) instanceof TileOverlay);
        assertTrue(o.get(1) instanceof TrafficOverlay);
        assertTrue(o.get(2) instanceof PathOverlay);
        assertTrue(o.get(3) instanceof LocationOverlay);
        assertTrue(o.get(4) instanceof InfoOverlay);
    }

    @Test
    public void errorBoxWhileTheTileServerIsDownAndRetryRecovers() throws Exception {
        // The tile server is stopped before the screen opens, so the first tile load fails. The
        // error box is found by the string resource id of its message.
        TileServer.stop();
        stempa6 a = open(35700000, 51400000, 12);
        TextView descr = (TextView) a.findViewById(R.id.descr);
        assertTrue(descr.getText().toString().startsWith(a.getString(R.string.error_tileserver)));
        View box = a.findViewById(R.string.error_tileserver);
        assertEquals(View.VISIBLE, box.getVisibility());
        // each screen's box goes into its message list, which keeps its id
        assertEquals(R.id.message_list, ((View) box.getParent()).getId());
        ptempa6 p = (ptempa6) host.launch(ptempa6.class, new Intent(app, ptempa6.class));
        assertEquals(R.id.message_list, ((View) p.findViewById(R.string.error_tileserver).getParent()).getId());

        // After the server restarts, clicking btn hides the box, and settle then confirms that
        // tiles load again.
        TileServer.start();
        a.findViewById(R.id.btn).performClick();
        assertEquals(View.GONE, box.getVisibility());
        settle(a, tiled(map(a)));
    }

    @Test
    public void projectionAndTileMathAgree() {
        stempa6 a = open(35700000, 51400000, 15);
        Projection p = map(a).getTileView().getProjection();
        // At zoom 15, a round trip through toPixels and fromPixels must come back within 10 E6
        // units in latitude and 30 in longitude.
        Point px = p.toPixels(new GeoPoint(35710000, 51390000), null);
        GeoPoint back = p.fromPixels(px.x, px.y);
        assertEquals(35710000, back.latitudeE6, 10);
        assertEquals(51390000, back.longitudeE6, 30);
        // the tile of a point holds it, and its corners are one tile (256 px) apart
        int[] tile = Util.getMapTileFromCoordinates(35710000, 51390000, 15, 1);
        // The tile that getMapTileFromCoordinates picks must contain the point, and its NW and SE
        // corners must sit 256 px apart on both axes, within 1.
        BoundingBoxE6 box = Util.getBoundingBoxFromMapTile(tile, 15, 1);
        assertTrue(box.getLatSouthE6() <= 35710000 && 35710000 <= box.getLatNorthE6() && box.getLonWestE6() <= 51390000 && 51390000 <= box.getLonEastE6());
        Point nw = p.toPixels(new GeoPoint(box.getLatNorthE6(), box.getLonWestE6()), null), se = p.toPixels(new GeoPoint(box.getLatSouthE6(), box.getLonEastE6()), null);
        assertEquals(256, se.x - nw.x, 1);
        assertEquals(256, se.y - nw.y, 1);
        // a tile turned 45 degrees beside the view's corner misses it though its bounds overlap
        assertFalse(PolygonUtils.intersectsRect(0, 0, 100, 100, new float[] {130, 90, 170, 130, 130, 170, 90, 130, 130, 90}));
        assertTrue(PolygonUtils.intersectsRect(0, 0, 100, 100, new float[] {120, 40, 160, 80, 120, 120, 80, 80, 120, 40}));
    }
}
