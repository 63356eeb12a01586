/*
 * Races a layer's element list against label placement. For 200 frames the layer's only marker is
 * swapped for a new one, half of them carrying a LabelState, while the renderer draws and places
 * labels. A default uncaught-exception handler, installed for the test and restored afterwards,
 * keeps a failure from any thread, and the test fails with that throwable's text.
 */
package com.renvinor.rendering.workers;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.renvinor.MapView;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.Texture;
import com.renvinor.gl.StubGL10;
import com.renvinor.labeling.LabelState;
import com.renvinor.nml.Marker;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.style.BillboardStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.vectorlayers.SelectionLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Markers removed from a layer while the label thread places them leave the thread running. */
@RunWith(RobolectricTestRunner.class)
public class LabelPlacementRaceTest {
    @Test
    public void removingMarkersDoesNotStopLabelPlacement() throws Exception {
        // Web Mercator metres of the focus point, the same as in the overlay tests.
        final double x = 5720597.3, y = 4257912.2;
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.setComponents(new MapContext());
        MapRenderer renderer = mapView.getComponents().engine.renderer;
        StubGL10 gl = new StubGL10();
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 480, 800);
        mapView.setFocusPoint(new MapPos(x, y));
        final Throwable[] failure = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on another thread does not fail a JUnit test by itself, so the handler
        // keeps the last one for the assertion.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                failure[0] = e;
                e.printStackTrace();
            }
        });
        Texture icon = Texture.fromScaledBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        StyleSet style = new StyleSet(new BillboardStyle(0xffffffff, icon, icon));
        SelectionLayer layer = new SelectionLayer(mapView.getLayers().getCoordSystem());
        mapView.getLayers().add(layer);
        for (int i = 0; i < 200; i++) {
            layer.removeAllElements();
            // Even i gives a marker with a null LabelState and odd i one with LabelState(i); each
            // marker is 1 m further east than the last.
            layer.addElement(new Marker(new MapPos(x + i, y), i % 2 == 0 ? null : new LabelState(i), style, 0, null));
            renderer.onDrawFrame(gl.gl);
            Thread.sleep(5);
        }
        // Gives label placement time to work through the last changes before the view is paused
        // and the old handler is restored.
        Thread.sleep(300);
        mapView.pause();
        Thread.setDefaultUncaughtExceptionHandler(old);
        // a released marker keeps its drawn state; the thread reading it stays alive
        assertTrue(String.valueOf(failure[0]), failure[0] == null);
    }
}
