/*
 * Checks how tracks look on the map by rendering the map window into a bitmap and counting pixels
 * of three exact colours. The track list is opened first, and a click on a row opens the stempa6
 * map. Paths are built on a background thread. For that reason mapColours draws once, waits until
 * every PathOverlay's threadRunning flag clears, idles the looper, and only then draws the frame
 * it counts. NATIVE graphics mode makes Robolectric rasterise real pixels, so getPixel returns
 * drawn colours.
 */
package com.map.mylib.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.map.mylib.kml.TrackListActivity;
import com.map.mylib.stempa6;
import com.map.mylib.view.MapView;
import com.map.mylib.view.Overlay;
import com.map.mylib.view.OverlayMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import ir.at.smap.Host;
import ir.at.smap.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathOverlayTest {
    /**
     * Only pixels exactly equal to one of these ARGB values are counted; anti-aliased edge pixels
     * of other shades are ignored.
     */
    static final int RED = 0xFFE00000, BLUE = 0xFF0000E0, GREEN = 0xFF00A000;

    private Host host;
    private ListView list;

    private void openList() throws Exception {
        host = new Host();
        list = (ListView) host.launch(TrackListActivity.class, new Intent()).findViewById(R.id.track_list);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the map from a row of the list; counts the pixels of each colour once the paths are built. */
    private Map<Integer, Integer> mapColours(int row) throws Exception {
        list.performItemClick(list.getChildAt(row), row, row);
        Activity map = host.follow();
        assertTrue(map instanceof stempa6);
        View decor = map.getWindow().getDecorView();
        OverlayMapView view = ((MapView) map.findViewById(R.id.main)).getTileView();
        // This first draw is thrown away; it starts the path building that is awaited below.
        draw(decor);
        for (Overlay o : view.overlays)
            if (o instanceof PathOverlay)
                while (((PathOverlay) o).threadRunning)
                    Thread.sleep(10);
        ShadowLooper.idleMainLooper();
        Bitmap bmp = draw(decor);
        Map<Integer, Integer> count = new HashMap<>();
        for (int c : new int[] { RED, BLUE, GREEN })
            count.put(c, 0);
        for (int x = 0; x < bmp.getWidth(); x++)
            for (int y = 0; y < bmp.getHeight(); y++)
                count.computeIfPresent(bmp.getPixel(x, y), (c, n) -> n + 1);
        return count;
    }

    private static Bitmap draw(View v) {
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void tracksShowOnTheMapInTheirStyles() throws Exception {
        openList();
        Map<Integer, Integer> count = mapColours(0);
        assertTrue(count.get(RED) > 0);
        assertTrue(count.get(BLUE) > 0);
        // the sample "Jenah" is hidden
        assertEquals(0, (int) count.get(GREEN));
    }

    @Test
    public void trackHiddenInTheEditorIsNotDrawn() throws Exception {
        openList();
        // Opening the first row's style editor and toggling track_show before saving hides that
        // track, so red must vanish while blue stays.
        list.getChildAt(0).findViewById(R.id.track_style).performClick();
        Dialog editor = Host.dialog();
        editor.findViewById(R.id.track_show).performClick();
        editor.findViewById(R.id.track_save).performClick();
        Map<Integer, Integer> count = mapColours(0);
        assertEquals(0, (int) count.get(RED));
        assertTrue(count.get(BLUE) > 0);
    }
}
