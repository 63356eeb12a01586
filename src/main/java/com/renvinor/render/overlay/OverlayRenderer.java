/*
 * Draws the markers of a SelectionLayer as textured billboards, either in their style colors or,
 * when a FrameState is passed, with each marker's id encoded as its vertex color. Each draw call
 * first keeps only placed markers and sorts them for overlay layers. It then groups consecutive
 * markers that share a texture bitmap into batches. drawBatch builds vertex, texture-coordinate
 * and color arrays through LabelMeshBuilder and issues one triangle draw per batch. The builders,
 * batch list and marker array are reused between calls, so calls on one instance must not overlap.
 */
package com.renvinor.render.overlay;

import android.graphics.Bitmap;

import com.renvinor.cache.GlBitmapCache;
import com.renvinor.geom.Color;
import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.nml.VectorElement;
import com.renvinor.nml.Marker;
import com.renvinor.nml.MarkerState;
import com.renvinor.projection2.Projection;
import com.renvinor.render.geometry.FrameState;
import com.renvinor.labels.LabelMeshBuilder;
import com.renvinor.style.BillboardStyle;
import com.renvinor.util.ConvertUtils;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.util.MatrixUtils;
import com.renvinor.vectorlayers.SelectionLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class OverlayRenderer
extends LayerRenderer {
    private final SelectionLayer selectionLayer;
    private final LabelMeshBuilder meshBuilder;
    private final GlBitmapCache textureCache;
    private final DepthComparator sorter = new DepthComparator(this, (byte)0);
    /**
     * Scratch RGBA holding the picking color of one marker, overwritten for each marker.
     */
    private final float[] tmpColor = new float[4];
    private final FloatBufferBuilder vertices = new FloatBufferBuilder();
    private final FloatBufferBuilder overlayTexCoords = new FloatBufferBuilder();
    private final FloatBufferBuilder colors = new FloatBufferBuilder();
    /**
     * Placed markers of the current call, in draw order; the array is replaced only when their
     * count changes.
     */
    private Marker[] overlays = new Marker[0];
    private ArrayList visibleOverlays = new ArrayList();
    private ArrayList batch = new ArrayList();

    public OverlayRenderer(SelectionLayer selectionLayer, Projection projection, GlBitmapCache textureCache) {
        super(projection);
        this.selectionLayer = selectionLayer;
        this.meshBuilder = new LabelMeshBuilder(projection);
        this.textureCache = textureCache;
    }

    /**
     * Keeps markers whose state is placed, and toArray fills overlays in place because its length
     * was just made equal to that count. Sorting by DepthComparator happens only for overlay
     * layers, with mapState as its view.
     */
    private void filterVisible(List list, MapState mapState) {
        this.visibleOverlays.clear();
        for (Marker marker : (List<Marker>)list) {
            if (!marker.getState().placed) continue;
            this.visibleOverlays.add(marker);
        }
        if (this.overlays.length != this.visibleOverlays.size()) {
            this.overlays = new Marker[this.visibleOverlays.size()];
        }
        this.visibleOverlays.toArray(this.overlays);
        if (this.selectionLayer.isOverlay()) {
            this.sorter.view = mapState;
            Arrays.sort(this.overlays, this.sorter);
        }
    }

    private void drawBatch(GL10 gl, List list, Bitmap bitmap, FrameState frameState) {
        this.vertices.clear();
        this.overlayTexCoords.clear();
        this.colors.clear();
        // Reserves room for six vertices per marker, at 3 position, 2 texture and 4 color floats
        // each; e.g. 10 markers reserve 180, 120 and 240 floats.
        this.vertices.ensureCapacity(list.size() * 6 * 3);
        this.overlayTexCoords.ensureCapacity(list.size() * 6 * 2);
        this.colors.ensureCapacity(list.size() * 6 * 4);
        for (Marker marker : (List<Marker>)list) {
            int vertex;
            BillboardStyle style = (BillboardStyle)marker.getState().style;
            if (style == null) continue;
            MarkerState state = marker.getState();
            // Float offset where this marker's vertices start, so the color loops cover only the
            // floats buildLabelMesh appends.
            int start = this.vertices.size;
            // A marker whose mesh cannot be built adds no vertices and, when a FrameState is
            // given, takes no id.
            if (!this.meshBuilder.buildLabelMesh(marker, style, state.position, state.orientation, state.rotation, this.vertices, frameState != null ? style.pickingTexture : style.texture, this.overlayTexCoords)) continue;
            if (frameState != null) {
                // Encode the picking id of the element as its vertex color
                ConvertUtils.idToColor(frameState.addItem(marker), this.tmpColor);
                // One color per vertex: the loop steps over 3 floats, one position, at a time.
                for (vertex = start; vertex < this.vertices.size; vertex += 3) {
                    this.colors.add(this.tmpColor[0], this.tmpColor[1], this.tmpColor[2], this.tmpColor[3]);
                }
                continue;
            }
            Color color = style.color;
            vertex = start;
            while (vertex < this.vertices.size) {
                // Color is premultiplied by alpha; e.g. red 1.0 with alpha 0.5 writes red 0.5.
                this.colors.add(color.red * color.alpha, color.green * color.alpha, color.blue * color.alpha, color.alpha);
                vertex += 3;
            }
        }
        if (frameState == null) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureCache.getTexture(gl, bitmap));
        } else {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureCache.getTexture(gl, bitmap));
            // Nearest filtering keeps sampled texels from being blended with their neighbours in
            // this draw.
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        }
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices.getBuffer(0, this.vertices.size));
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.overlayTexCoords.getBuffer(0, this.overlayTexCoords.size));
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colors.getBuffer(0, this.colors.size));
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // Vertex count is floats / 3; e.g. 180 floats draw 60 vertices, which is 20 triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.vertices.size / 3);
    }

    @Override
    public final Point3D projectBillboard(VectorElement element, MapState mapState, Point3D point3D) {
        Point3D result;
        // Markers yield the eye-to-world position of their (-width/2, -height/2) corner, or null
        // if they have no style or no transform can be computed. Any other position returns
        // point3D unchanged.
        if (element instanceof Marker) {
            Marker marker = (Marker)element;
            BillboardStyle style = (BillboardStyle)marker.getState().style;
            // transform is computed with rotation 0 and the texture's pixel width and height.
            double[] transform = new double[16];
            this.meshBuilder.setMapState(mapState);
            if (style == null || !this.meshBuilder.computeTransform(marker, style, marker.getState().position, marker.getState().orientation, 0.0f, style.texture.width, style.texture.height, transform)) {
                result = null;
            } else {
                double[] inverseView = new double[16];
                MatrixUtils.invert(inverseView, 0, mapState.doubleMatrix);
                double[] corner = new double[]{-style.width * 0.5, -style.height * 0.5, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0};
                // The corner in slots 0-3 goes through transform into slots 4-7, then through the
                // inverted view matrix back into slots 0-3.
                MatrixUtils.multiplyMV(corner, 4, transform, 0, corner, 0);
                MatrixUtils.multiplyMV(corner, 0, inverseView, 0, corner, 4);
                result = new Point3D(corner[0], corner[1], corner[2]);
            }
        } else {
            result = point3D;
        }
        return result;
    }

    @Override
    public final void setup(GL10 gl) {
    }

    @Override
    public final void drawBillboard(GL10 gl, MapState mapState, FrameState frameState, RenderPass renderPass) {
        // Compares two booleans: this runs in the OVERLAY pass only for overlay layers, and in
        // every other pass only for non-overlay layers.
        if (renderPass == RenderPass.OVERLAY == this.selectionLayer.isOverlay()) {
            List list = this.selectionLayer.getElements();
            if (list == null || list.isEmpty()) {
                return;
            }
            this.filterVisible(list, mapState);
            this.meshBuilder.setMapState(mapState);
            // An identity model-view draws the built vertices as given; glPopMatrix restores the
            // caller's matrix.
            gl.glPushMatrix();
            gl.glLoadIdentity();
            Bitmap bitmap = null;
            for (Marker marker : this.overlays) {
                BillboardStyle style = (BillboardStyle)marker.getState().style;
                // This path batches by the picking texture's bitmap and skips markers without one.
                if (style == null || style.pickingTexture == null) continue;
                // A batch ends when the bitmap differs from the previous marker's, or once it
                // holds more than 2048 markers; e.g. bitmaps A, A, B draw A, A, then B.
                boolean flush = style.pickingTexture.bitmap != bitmap && bitmap != null;
                if (this.batch.size() > 2048) {
                    flush = true;
                }
                if (flush) {
                    this.drawBatch(gl, this.batch, bitmap, frameState);
                    this.batch.clear();
                }
                this.batch.add(marker);
                bitmap = style.pickingTexture.bitmap;
            }
            // bitmap is non-null only if some marker was batched, so a pass with no drawable
            // markers draws nothing.
            if (bitmap != null) {
                this.drawBatch(gl, this.batch, bitmap, frameState);
                this.batch.clear();
            }
            gl.glPopMatrix();
            // Texture-coordinate and color arrays are turned off again, while the vertex array
            // stays enabled.
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final void draw(GL10 gl, MapState mapState, RenderPass renderPass) {
        // Same pass rule, filtering and batching as drawBillboard, but batched by each style's own
        // texture and with no frame state, so drawBatch writes style colors.
        if (renderPass == RenderPass.OVERLAY == this.selectionLayer.isOverlay()) {
            List list = this.selectionLayer.getElements();
            if (list == null || list.isEmpty()) {
                return;
            }
            this.filterVisible(list, mapState);
            this.meshBuilder.setMapState(mapState);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            Bitmap bitmap = null;
            Marker[] markers = this.overlays;
            int count = markers.length;
            int index = 0;
            while (index < count) {
                Marker marker = markers[index];
                BillboardStyle style = (BillboardStyle)marker.getState().style;
                if (style != null) {
                    boolean flush = style.texture.bitmap != bitmap && bitmap != null;
                    if (this.batch.size() > 2048) {
                        flush = true;
                    }
                    if (flush) {
                        this.drawBatch(gl, this.batch, bitmap, null);
                        this.batch.clear();
                    }
                    this.batch.add(marker);
                    bitmap = style.texture.bitmap;
                }
                ++index;
            }
            if (bitmap != null) {
                this.drawBatch(gl, this.batch, bitmap, null);
                this.batch.clear();
            }
            gl.glPopMatrix();
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        }
    }

    @Override
    public final void cleanup(GL10 gl) {
    }
}
