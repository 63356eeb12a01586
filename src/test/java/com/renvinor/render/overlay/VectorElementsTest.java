/*
 * Drives vector elements through a real MapView and renderer on StubGL10, then reads what reached
 * GL: draw call and vertex counts, vertex and texture coordinate buffers, label placement state
 * and tapped elements. setUp gives every test a 480 by 800 surface focused on X, Y at zoom 12,
 * plus a listener that records map clicks and element clicks. show publishes elements on a new
 * layer and waits for them; frame, range and base then turn one drawn frame into numbers in render
 * space. Publishing and label placement can finish after the call that started them, so tests poll
 * with a time limit before asserting.
 */
package com.renvinor.render.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renvinor.MapView;
import com.renvinor.balloon.NotifyingController;
import com.renvinor.cache.GlBitmapCache;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapPos;
import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Texture;
import com.renvinor.gl.StubGL10;
import com.renvinor.labeling.LabelState;
import com.renvinor.nml.Label;
import com.renvinor.nml.Line;
import com.renvinor.nml.LineLabel;
import com.renvinor.nml.Marker;
import com.renvinor.nml.PolygonModel;
import com.renvinor.render.geometry.FrameState;
import com.renvinor.renderer.MapRenderer;
import com.renvinor.style.BillboardStyle;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.LineLabelStyle;
import com.renvinor.style.LineStyle;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.vectorlayers.BasicVectorLayer;
import com.renvinor.vectorlayers.FlaggedLayer;
import com.renvinor.vectorlayers.SelectionLayer;
import com.renvinor.vectorlayers.VectorLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/** Elements added to layers of a MapView are drawn, restyled, placed and tapped. */
@RunWith(RobolectricTestRunner.class)
public class VectorElementsTest {
    /**
     * Web Mercator metres of longitude 51.389, latitude 35.689, the values the projection test
     * checks. Every element here is placed in metres around this point.
     */
    private static final double X = 5720597.3, Y = 4257912.2;
    private MapView mapView;
    private MapRenderer renderer;
    /**
     * One StubGL10 serves every frame, so its counters and its last vertex pointer carry over
     * until frame resets them.
     */
    private final StubGL10 gl = new StubGL10();
    /**
     * Positions passed to onPositionChanged, one per map click.
     */
    private final List<double[]> clicks = new ArrayList<double[]>();
    /**
     * Elements passed to onElementClicked, in the order they were tapped.
     */
    private final List<Object> picked = new ArrayList<Object>();
    private Texture icon;

    @Before
    public void setUp() {
        mapView = new MapView(RuntimeEnvironment.getApplication());
        mapView.setComponents(new MapContext());
        renderer = mapView.getComponents().engine.renderer;
        renderer.onSurfaceCreated(gl.gl, null);
        renderer.onSurfaceChanged(gl.gl, 480, 800);
        mapView.setFocusPoint(new MapPos(X, Y));
        mapView.setZoom(12);
        renderer.onDrawFrame(gl.gl);
        mapView.getOptions().setListener(new NotifyingController() {
            @Override
            public void onPositionChanged(double x, double y, boolean longClick) {
                clicks.add(new double[] { x, y });
            }

            @Override
            public void onElementClicked(com.renvinor.nml.VectorElement element, double x, double y, boolean longClick) {
                picked.add(element);
            }
        });
        // A blank 32 by 32 texture shared by the line and billboard styles; its pixels are never
        // examined.
        icon = Texture.fromScaledBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
    }

    @After
    public void tearDown() {
        mapView.pause();
    }

    /**
     * The four corners of a square of side size, starting at the south-west corner (x, y) and
     * running counter-clockwise, returned as a mutable list.
     */
    private static List ring(double x, double y, double size) {
        return new ArrayList(Arrays.asList(new MapPos(x, y), new MapPos(x + size, y), new MapPos(x + size, y + size), new MapPos(x, y + size)));
    }

    /** Adds the elements to a new layer of the map and waits until the layer publishes them. */
    private <T extends VectorLayer> T show(T layer, Object... elements) throws InterruptedException {
        mapView.getLayers().add(layer);
        for (Object element : elements) {
            layer.addElement((com.renvinor.nml.VectorElement) element);
        }
        renderer.onDrawFrame(gl.gl);
        // getElements may still be null or short after that frame, so the loop polls every 20 ms,
        // for up to six seconds, until every element is there.
        for (int i = 0; i < 300 && (layer.getElements() == null || layer.getElements().size() < elements.length); i++) {
            Thread.sleep(20);
        }
        assertEquals(elements.length, layer.getElements().size());
        return layer;
    }

    private Point3D base(double x, double y) {
        // Layer metres go back to lon/lat through the coordinate system, then through the
        // renderer's mapper into render space, where the frame's vertices are compared.
        return renderer.getProjection().getMapper().projectToPoint(mapView.getLayers().getCoordSystem().unproject(x, y));
    }

    /** The x (or y) range of the vertices last handed to glVertexPointer. */
    private double[] range(int axis) {
        // Vertices are read as packed x, y, z floats, so index axis, axis + 3 and so on walks one
        // coordinate of every vertex. Only the last glVertexPointer buffer counts.
        FloatBuffer buffer = (FloatBuffer) gl.vertexPointer;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = axis; i < buffer.limit(); i += 3) {
            min = Math.min(min, buffer.get(i));
            max = Math.max(max, buffer.get(i));
        }
        return new double[] { min, max };
    }

    private Line line(int color, float width) {
        return new Line(Arrays.asList(new MapPos(X - 800, Y), new MapPos(X + 800, Y)), null,
                new StyleSet(new LineStyle(color, width, icon, 0, 0, null)), null);
    }

    /** Draws one frame and returns its draw calls and vertices. */
    private int[] frame() {
        // Both counters start at zero, so the result counts only this frame.
        gl.drawCalls = 0;
        gl.verticesDrawn = 0;
        renderer.onDrawFrame(gl.gl);
        return new int[] { gl.drawCalls, gl.verticesDrawn };
    }

    @Test
    public void polygonWithHoleLineMarkerAndLabelAreDrawn() throws Exception {
        List holes = new ArrayList();
        // A 200 m square hole in the middle of a 1000 m square polygon.
        holes.add(ring(X - 100, Y - 100, 200));
        show(new BasicVectorLayer(mapView.getLayers().getCoordSystem()),
                new PolygonModel(ring(X - 500, Y - 500, 1000), holes, null, new StyleSet(new PolygonStyle(0xff00ff00, null, null)), null));
        show(new BasicVectorLayer(mapView.getLayers().getCoordSystem()), line(0xffff0000, 4));
        // the polygon is 8 triangles around its hole, the line one quad of 6 vertices
        assertArrayEquals(new int[] { 2, 8 * 3 + 6 }, frame());
        // the line's quad runs between its ends, relative to the eye
        MapState state = renderer.getState();
        // range sees only the last vertex pointer, and the assertions below show it holds the
        // line's quad.
        double[] xs = range(0);
        // The west end lands at base(X − 800, Y).x minus state.eye.x, so vertices are stored
        // relative to the eye.
        assertEquals(base(X - 800, Y).x - state.eye.x, xs[0], 1e-3);
        assertEquals(base(X + 800, Y).x - state.eye.x, xs[1], 1e-3);

        show(new SelectionLayer(mapView.getLayers().getCoordSystem()),
                new Marker(new MapPos(X, Y), null, new StyleSet(new BillboardStyle(0xffffffff, icon, icon)), 0, null));
        show(new FlaggedLayer(mapView.getLayers().getCoordSystem()),
                new Label(new MapPos(X, Y), "Tehran", null, new StyleSet(new LabelStyle(0xffffffff)), 0, null));
        // the marker and the label add a textured quad each
        assertArrayEquals(new int[] { 4, 8 * 3 + 6 + 12 }, frame());
    }

    @Test
    public void styleChangeChangesTheDrawnWidth() throws Exception {
        Line line = line(0xffff0000, 4);
        show(new BasicVectorLayer(mapView.getLayers().getCoordSystem()), line);
        frame();
        // Across an east-west line, the y range is the drawn width.
        double[] thin = range(1);
        // a line is as wide as its style's texture
        Texture wide = Texture.fromPaddedBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), null, 2);
        line.setStyle(new StyleSet(new LineStyle(0xff0000ff, 8, wide, 0, 0, null)));
        frame();
        double[] widened = range(1);
        assertEquals(2 * (thin[1] - thin[0]), widened[1] - widened[0], 1e-3);
    }

    @Test
    public void lineTextureRunsOnAcrossSegmentsOfDifferentLengths() throws Exception {
        // Two segments of different lengths, 800 m and then 400 m, meeting at the focus.
        show(new BasicVectorLayer(mapView.getLayers().getCoordSystem()), new Line(Arrays.asList(new MapPos(X - 800, Y), new MapPos(X, Y),
                new MapPos(X + 400, Y)), null, new StyleSet(new LineStyle(0xffff0000, 4, icon, 0, 0, null)), null));
        final FloatBuffer[] uv = new FloatBuffer[1];
        // A proxy GL10 forwards every call to the stub, after keeping the texture coordinate
        // buffer that glTexCoordPointer gets as its fourth argument.
        renderer.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("glTexCoordPointer")) {
                    uv[0] = (FloatBuffer) args[3];
                }
                return method.invoke(gl.gl, args);
            }
        }));
        // the end of the first segment's quad (vertex 2) and the start of the second's (vertex 6)
        // lie a whole number of texture repeats apart
        double step = uv[0].get(2 * 2 + 1) - uv[0].get(6 * 2 + 1);
        assertEquals(Math.round(step), step, 1e-3);
    }

    @Test
    public void lineLabelIsPlacedAtTheMiddleOfItsLine() throws Exception {
        Line road = line(0xffff0000, 4);
        show(new BasicVectorLayer(mapView.getLayers().getCoordSystem()), road);
        // The anchor given here is the west end of the road, yet placement is expected to move the
        // label to the middle.
        LineLabel name = new LineLabel(road, new MapPos(X - 800, Y), "Road", new LabelState(0), new StyleSet(new LineLabelStyle(0xff000000)), null);
        show(new FlaggedLayer(mapView.getLayers().getCoordSystem()), name);
        // The placed flag can be set after this point, so the loop waits up to six seconds for it.
        for (int i = 0; i < 600 && !name.getState().placed; i++) {
            Thread.sleep(10);
        }
        assertTrue(name.getState().placed);
        // Only x is compared: the line runs at constant Y, so the middle of its 1600 m is base(X,
        // Y).
        assertEquals(base(X, Y).x, name.getState().position.x, 1e-3);
    }

    @Test
    public void lineLabelSkipsAnAnchorOffTheScreen() throws Exception {
        // a long leg far off to the west, then a bend and a short leg north from the focus
        Line road = new Line(Arrays.asList(new MapPos(X - 200000, Y), new MapPos(X, Y), new MapPos(X, Y + 1600)), null,
                new StyleSet(new LineStyle(0xffff0000, 4, icon, 0, 0, null)), null);
        show(new BasicVectorLayer(mapView.getLayers().getCoordSystem()), road);
        // The road is 201600 m long, so its middle lies 100800 m from the west end, at X − 99200,
        // far off screen. The label is expected instead at the middle of the 1600 m north leg, (X,
        // Y + 800).
        LineLabel name = new LineLabel(road, new MapPos(X, Y), "Road", new LabelState(0), new StyleSet(new LineLabelStyle(0xff000000)), null);
        show(new FlaggedLayer(mapView.getLayers().getCoordSystem()), name);
        for (int i = 0; i < 600 && !name.getState().placed; i++) {
            Thread.sleep(10);
        }
        assertTrue(name.getState().placed);
        assertEquals(base(X, Y + 800).x, name.getState().position.x, 1e-3);
        assertEquals(base(X, Y + 800).y, name.getState().position.y, 1e-3);
    }

    @Test
    public void pickingPassNamesTheMarkerAndTheLabelDrawn() throws Exception {
        Marker marker = new Marker(new MapPos(X, Y), null, new StyleSet(new BillboardStyle(0xffffffff, icon, icon)), 0, null);
        Label label = new Label(new MapPos(X, Y), "Tehran", null, new StyleSet(new LabelStyle(0xffffffff)), 0, null);
        SelectionLayer markers = show(new SelectionLayer(mapView.getLayers().getCoordSystem()), marker);
        FlaggedLayer labels = show(new FlaggedLayer(mapView.getLayers().getCoordSystem()), label);
        // A fresh FrameState starts ids at 1, so items records this pass alone.
        FrameState frame = new FrameState();
        frame.reset(gl.gl);
        // fresh renderers, so the picking pass must take the view it is given
        LayerRenderer[] renderers = { new OverlayRenderer(markers, renderer.getProjection().getMapper(), new GlBitmapCache()),
                new BillboardLayerRenderer(labels, renderer.getProjection().getMapper()) };
        for (LayerRenderer layerRenderer : renderers) {
            layerRenderer.setup(gl.gl);
            // Each renderer is set up before its billboard pass; the pass records its element in
            // frame.
            layerRenderer.drawBillboard(gl.gl, renderer.getState(), frame, RenderPass.OVERLAY);
        }
        assertEquals(Arrays.asList(marker, label), frame.items);
        // The two items took ids 1 and 2, which leaves 3 as the next.
        assertEquals(3, frame.nextId);
    }

    @Test
    public void elementsWithoutAStyleProjectToNoBillboard() throws Exception {
        // Both elements have a null StyleSet, yet show still finds them published by their layers.
        Marker marker = new Marker(new MapPos(X, Y), null, null, 0, null);
        Label label = new Label(new MapPos(X, Y), "Tehran", null, null, 0, null);
        SelectionLayer markers = show(new SelectionLayer(mapView.getLayers().getCoordSystem()), marker);
        FlaggedLayer labels = show(new FlaggedLayer(mapView.getLayers().getCoordSystem()), label);
        // With no style, projectBillboard returns null for both renderer types.
        assertNull(new OverlayRenderer(markers, renderer.getProjection().getMapper(), new GlBitmapCache()).projectBillboard(marker, renderer.getState(), null));
        assertNull(new BillboardLayerRenderer(labels, renderer.getProjection().getMapper()).projectBillboard(label, renderer.getState(), null));
    }

    @Test
    public void labelRendererAsksForFramesWhileTexturesArePending() throws Exception {
        Object[] labels = new Object[5];
        for (int i = 0; i < labels.length; i++) {
            // Five labels with different texts, placed 1000 m apart eastward.
            labels[i] = new Label(new MapPos(X + 1000 * i, Y), "L" + i, null, new StyleSet(new LabelStyle(0xffffffff)), 0, null);
        }
        FlaggedLayer layer = show(new FlaggedLayer(mapView.getLayers().getCoordSystem()), labels);
        BillboardLayerRenderer billboards = new BillboardLayerRenderer(layer, renderer.getProjection().getMapper());
        // four textures are made per setup, so the fifth label needs another frame
        billboards.setup(gl.gl);
        // After the first setup one label still has no texture, so the renderer stays active and
        // asks for another frame.
        assertTrue(billboards.isActive());
        billboards.setup(gl.gl);
        // The second setup makes the last texture, and the renderer goes idle.
        assertFalse(billboards.isActive());
    }

    @Test
    public void tapOnElementReachesItsListenerAndBesideItTheMap() throws Exception {
        // A 1000 m square centred on the focus, with an empty hole list.
        PolygonModel square = new PolygonModel(ring(X - 500, Y - 500, 1000), new ArrayList(), null, new StyleSet(new PolygonStyle(0xff00ff00, null, null)), null);
        show(new BasicVectorLayer(mapView.getLayers().getCoordSystem()), square);
        // The marker is 6000 m north of the focus, so it appears above the square on the screen.
        Marker marker = new Marker(new MapPos(X, Y + 6000), null, new StyleSet(new BillboardStyle(0xffffffff, icon, icon)), 0, null);
        show(new SelectionLayer(mapView.getLayers().getCoordSystem()), marker);
        // the square lies on the focus in the middle of the screen, the marker above it: the
        // picking pass of the next frame finds each under its tap; every tap is also a map click
        tap(240, 400);
        settle();
        assertTrue(renderer.getSelectedVectorElement() == square);
        // 157 px above the centre falls on the marker at this zoom.
        tap(240, 400 - 157);
        settle();
        // y = 100, near the top of the 800 px screen, lies north of the marker where nothing is
        // drawn.
        tap(240, 100);
        settle();
        // The empty tap picks nothing, so only the square and the marker reach onElementClicked.
        assertEquals(Arrays.asList((Object) square, marker), picked);
        assertEquals(3, clicks.size());
        // The third click lies north of the marker, so its y exceeds Y + 6000, and tapping empty
        // map clears the selection.
        assertTrue(clicks.get(2)[1] > Y + 6000);
        assertTrue(renderer.getSelectedVectorElement() == null);
    }

    /** Draws frames and delivers messages while a tap is told apart from a double tap. */
    private void settle() throws InterruptedException {
        // About 600 ms of 10 ms rounds: each frame runs any pending picking pass, and each idle
        // delivers the listener calls.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(10);
            frame();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void tap(float x, float y) {
        // Down and up share one time and one position, which makes a tap with no movement.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
        mapView.onTouchEvent(down);
        mapView.onTouchEvent(up);
    }

    @Test
    public void overlappingLabelsAreNotBothPlaced() throws Exception {
        StyleSet style = new StyleSet(new BillboardStyle(0xffffffff, icon, icon));
        // first, with LabelState 2, competes with overlapping, which has 1 and lies only 10 m
        // east. apart, 12000 m north, clashes with neither.
        Marker first = new Marker(new MapPos(X, Y), new LabelState(2), style, 0, null);
        Marker overlapping = new Marker(new MapPos(X + 10, Y), new LabelState(1), style, 0, null);
        Marker apart = new Marker(new MapPos(X, Y + 12000), new LabelState(0), style, 0, null);
        show(new SelectionLayer(mapView.getLayers().getCoordSystem()), first, overlapping, apart);
        // the renderer's placement thread places them by priority once they are published
        for (int i = 0; i < 600 && !(first.getState().placed && apart.getState().placed); i++) {
            Thread.sleep(10);
        }
        assertTrue(first.getState().placed);
        assertFalse(overlapping.getState().placed);
        assertTrue(apart.getState().placed);
        // only the two placed markers are drawn: a textured quad of 6 vertices each
        assertEquals(2 * 6, frame()[1]);
    }
}
