/*
 * Draws the billboard content of a VectorTileLayer with one LayerRenderer per sublayer and, per
 * tile, a BillboardGroup of VectorRenderers keyed by GeometryBuffers. setup swaps the two group
 * maps, reuses the last call's group for a tile still listed or builds a new one, cleans up groups
 * of vanished tiles, runs setup on every group in use, then empties the spare map. draw culls
 * tiles by horizon and clips each tile's vector layers with the stencil buffer in the BASE pass,
 * then draws the group and sublayer renderers. Because tiles is null until the first setup, setup
 * must run before draw.
 */
package com.renvinor.render.overlay;

import com.renvinor.cache.GlBitmapCache;
import com.renvinor.cache.GlTextureCache;
import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.log.Logger;
import com.renvinor.projection2.Projection;
import com.renvinor.render.geometry.GeometryBuffers;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.v.RenderedTile;
import com.renvinor.vectorlayers.BasicVectorLayer;
import com.renvinor.vectorlayers.FlaggedLayer;
import com.renvinor.vectorlayers.SelectionLayer;
import com.renvinor.vectorlayers.ToggleableLayer;
import com.renvinor.vectorlayers.VectorTileLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class VectorTileBillboardRenderer
implements Renderable
{
	/**
	 * Stands in for a null tile list and is only iterated.
	 */
	private static final List EMPTY = new ArrayList();
	private final GlTextureCache textureCache;
	private final VectorTileLayer layer;
	private final GlBitmapCache bitmapCache;
	private final Projection projection;
	private List tiles = null;
	/**
	 * Groups of the tiles that passed culling in the current draw; rebuilt on every call.
	 */
	private List visibleGroups = new ArrayList();
	/**
	 * After setup, previousLabelGroups holds the groups in use and currentLabelGroups is empty;
	 * the swap lets the last call's groups be looked up while the new map is filled.
	 */
	private Map previousLabelGroups = new HashMap();
	private Map currentLabelGroups = new HashMap();
	/**
	 * The sublayer list that billboardRenderers was built from, compared by reference.
	 */
	private List lastLayers = new ArrayList();

	private List billboardRenderers = new ArrayList();

	private FloatBufferBuilder vertexBuffer = new FloatBufferBuilder();

	public VectorTileBillboardRenderer(VectorTileLayer layer, Projection projection, GlTextureCache textureCache, GlBitmapCache bitmapCache) {
		this.layer = layer;
		this.projection = projection;
		this.textureCache = textureCache;
		this.bitmapCache = bitmapCache;
	}

	@Override
	public final void setup(GL10 gl) {
		// After the swap, groups is the map emptied at the end of the last setup and becomes
		// previousLabelGroups, while currentLabelGroups holds the last call's groups.
		Map groups = this.currentLabelGroups;
		this.currentLabelGroups = this.previousLabelGroups;
		this.previousLabelGroups = groups;

		List sublayers = this.layer.sublayers;
		// By reference: a new list object rebuilds all sublayer renderers even with equal
		// contents, while changes inside the same list object go unnoticed.
		if (sublayers != this.lastLayers) {
			for (Iterator rendererIterator = this.billboardRenderers.iterator(); rendererIterator.hasNext(); ) {
				LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
				layerRenderer.cleanup(gl);
			}
			this.billboardRenderers.clear();

			for (Iterator layerIterator = sublayers.iterator(); layerIterator.hasNext(); ) {
				ToggleableLayer toggleableLayer = (ToggleableLayer)layerIterator.next();
				LayerRenderer layerRenderer = null;
				// A SelectionLayer gets an OverlayRenderer and a FlaggedLayer a
				// BillboardLayerRenderer; any other type is logged and skipped.
				if ((toggleableLayer instanceof SelectionLayer)) {
					SelectionLayer selectionLayer = (SelectionLayer)toggleableLayer;
					layerRenderer = new OverlayRenderer(selectionLayer, this.projection, this.bitmapCache);
				} else if ((toggleableLayer instanceof FlaggedLayer)) {
					FlaggedLayer flaggedLayer = (FlaggedLayer)toggleableLayer;
					layerRenderer = new BillboardLayerRenderer(flaggedLayer, this.projection);
				}
				if (layerRenderer != null)
					this.billboardRenderers.add(layerRenderer);
				else {
					Logger.e("VectorTileLayerRenderer: unknown billboard layer type");
				}
			}
			this.lastLayers = sublayers;
		}
		// Sublayer renderers run setup on every call, whether rebuilt or not.
		for (Iterator rendererIterator = this.billboardRenderers.iterator(); rendererIterator.hasNext(); ) {
			LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
			layerRenderer.setup(gl);
		}

		this.tiles = this.layer.tiles;
		// A missing tile list counts as empty, so every group is released below.
		if (this.tiles == null) {
			this.tiles = EMPTY;
		}
		for (Iterator tileIterator = this.tiles.iterator(); tileIterator.hasNext(); ) {
			GeometryBuffers buffers = (GeometryBuffers)tileIterator.next();
			RenderedTile layerGroup = this.layer.getTile(buffers.key.node);
			// Tiles without a RenderedTile get no group, so theirs is released below too.
			if (layerGroup != null)
			{
				BillboardGroup billboardGroup = (BillboardGroup)this.currentLabelGroups.get(buffers);

				// Reuses the last call's group for the same GeometryBuffers key; otherwise builds
				// one VectorRenderer per vector layer of the tile.
				if (billboardGroup == null) {
					List vectorRenderers = new ArrayList();
					for (Iterator vectorLayerIterator = layerGroup.layers.iterator(); vectorLayerIterator.hasNext(); ) {
						BasicVectorLayer vectorLayer = (BasicVectorLayer)vectorLayerIterator.next();

						vectorRenderers.add(new VectorRenderer(vectorLayer, this.textureCache, false));
					}

					ArrayList layerRenderers = new ArrayList();

					billboardGroup = new BillboardGroup(vectorRenderers, layerRenderers);
				}
				groups.put(buffers, billboardGroup);
			}
		}

		// release the groups of tiles that are no longer present
		for (Iterator entryIterator = this.currentLabelGroups.entrySet().iterator(); entryIterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry)entryIterator.next();
			GeometryBuffers buffers = (GeometryBuffers)entry.getKey();
			BillboardGroup billboardGroup = (BillboardGroup)entry.getValue();
			// Checked against the new map, so a carried-over group is not cleaned up even though
			// its old entry is cleared at the end.
			if (!groups.containsKey(buffers)) {
				for (Iterator billboardIterator = billboardGroup.billboards.iterator(); billboardIterator.hasNext(); ) {
					VectorRenderer vectorRenderer = (VectorRenderer)billboardIterator.next();

					vectorRenderer.cleanup(gl);
				}
				for (Iterator rendererIterator = billboardGroup.renderers.iterator(); rendererIterator.hasNext(); ) {
					LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
					layerRenderer.cleanup(gl);
				}
			}
		}

		// Runs setup on every group now in use, new or reused.
		for (Iterator entryIterator = this.previousLabelGroups.entrySet().iterator(); entryIterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry)entryIterator.next();
			BillboardGroup billboardGroup = (BillboardGroup)entry.getValue();
			for (Iterator billboardIterator = billboardGroup.billboards.iterator(); billboardIterator.hasNext(); ) {
				VectorRenderer vectorRenderer = (VectorRenderer)billboardIterator.next();

				vectorRenderer.setup(gl);
			}
			for (Iterator rendererIterator = billboardGroup.renderers.iterator(); rendererIterator.hasNext(); ) {
				LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
				layerRenderer.setup(gl);
			}
		}

		// Leaves the spare map empty for the next swap.
		this.currentLabelGroups.clear();
	}

	@Override
	public final void draw(GL10 gl, MapState mapState, RenderPass pass) {
		// This renderer switches the stencil test on and off only around the BASE pass.
		if (pass == RenderPass.BASE) {
			gl.glEnable(GL10.GL_STENCIL_TEST);
		}
		this.visibleGroups.clear();

		for (Iterator tileIterator = this.tiles.iterator(); tileIterator.hasNext(); ) {
			GeometryBuffers buffers = (GeometryBuffers)tileIterator.next();
			BillboardGroup billboardGroup = (BillboardGroup)this.previousLabelGroups.get(buffers);
			// Tiles without a group, or hidden behind the horizon for the current frustum and eye,
			// are skipped.
			if ((billboardGroup != null) && (buffers.key.node.horizon.isVisible(mapState.frustum, mapState.eye)))
			{
				this.visibleGroups.add(billboardGroup);
				VectorRenderer vectorRenderer;
				if (pass == RenderPass.BASE) {
					// write the tile area into the stencil buffer
					gl.glClearStencil(255);
					gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);

					// The stencil buffer was reset to 255 for this tile; the tile's triangles,
					// drawn with colour writes off, replace it with 0 inside the tile only.
					gl.glColorMask(false, false, false, false);
					gl.glStencilFunc(GL10.GL_ALWAYS, 0, 0);
					gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
					this.vertexBuffer.clear();

					double[] positions = buffers.positions;
					Point3D cameraPos = mapState.eye;
					// Positions are made relative to the eye before the cast to float, keeping
					// nearby coordinates precise.
					for (int i = 0; i < positions.length; i += 3) {
						float x = (float)(positions[(i + 0)] - cameraPos.x);
						float y = (float)(positions[(i + 1)] - cameraPos.y);
						float z = (float)(positions[(i + 2)] - cameraPos.z);

						this.vertexBuffer.add(x, y, z);
					}
					gl.glDisable(GL10.GL_TEXTURE_2D);
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer.getBuffer(0, this.vertexBuffer.size));
					gl.glDrawElements(GL10.GL_TRIANGLES, buffers.indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, buffers.indexBuffer);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glColorMask(true, true, true, true);
				}
				// With GL_GREATER, a layer with reference n passes only where the stored value is
				// below n, then writes n. E.g. layer 1 draws over the tile's 0s and layer 2 over
				// layer 1's 1s, but no layer draws a pixel twice, and nothing passes outside the
				// tile, where 255 remains.
				int stencilRef = 0;

				for (Iterator billboardIterator = billboardGroup.billboards.iterator(); billboardIterator.hasNext(); ) {
					vectorRenderer = (VectorRenderer)billboardIterator.next();
					stencilRef++;
					gl.glStencilFunc(GL10.GL_GREATER, stencilRef, 255);
					gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_REPLACE);

					vectorRenderer.draw(gl, mapState, pass);
				}
			}
		}
		if (pass == RenderPass.BASE) {
			gl.glDisable(GL10.GL_STENCIL_TEST);
		}
		// Group renderers of visible tiles, then all sublayer renderers, draw after the stencil
		// test is switched off.
		for (Iterator groupIterator = this.visibleGroups.iterator(); groupIterator.hasNext(); ) {
			BillboardGroup billboardGroup = (BillboardGroup)groupIterator.next();
			for (Iterator rendererIterator = billboardGroup.renderers.iterator(); rendererIterator.hasNext(); ) {
				LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
				layerRenderer.draw(gl, mapState, pass);
			}
		}
		for (Iterator rendererIterator = this.billboardRenderers.iterator(); rendererIterator.hasNext(); ) {
			LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
			layerRenderer.draw(gl, mapState, pass);
		}
	}

	@Override
	public final boolean isActive() {
		// Reports pending work as soon as any sublayer renderer or any member of a group in use is
		// active.
		Iterator rendererIterator = this.billboardRenderers.iterator();
		while (rendererIterator.hasNext()) {
			LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
			if (layerRenderer.isActive())
				return true;
		}
		Iterator entryIterator = this.previousLabelGroups.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry entry = (Map.Entry)entryIterator.next();
			BillboardGroup billboardGroup = (BillboardGroup)entry.getValue();
			Iterator billboardIterator = billboardGroup.billboards.iterator();
			while (billboardIterator.hasNext()) {
				VectorRenderer vectorRenderer = (VectorRenderer)billboardIterator.next();
				if (vectorRenderer.isActive())
					return true;
			}
			Iterator groupRendererIterator = billboardGroup.renderers.iterator();
			while (groupRendererIterator.hasNext()) {
				LayerRenderer layerRenderer = (LayerRenderer)groupRendererIterator.next();
				if (layerRenderer.isActive())
					return true;
			}
		}
		return false;
	}

	@Override
	public final void cleanup(GL10 gl)
	{
		// Cleans up the groups in use and every sublayer renderer, leaving both collections empty.
		for (Iterator entryIterator = this.previousLabelGroups.entrySet().iterator(); entryIterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry)entryIterator.next();
			BillboardGroup billboardGroup = (BillboardGroup)entry.getValue();
			for (Iterator billboardIterator = billboardGroup.billboards.iterator(); billboardIterator.hasNext(); ) {
				VectorRenderer vectorRenderer = (VectorRenderer)billboardIterator.next();

				vectorRenderer.cleanup(gl);
			}
			for (Iterator rendererIterator = billboardGroup.renderers.iterator(); rendererIterator.hasNext(); ) {
				LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
				layerRenderer.cleanup(gl);
			}
		}
		this.previousLabelGroups.clear();
		for (Iterator rendererIterator = this.billboardRenderers.iterator(); rendererIterator.hasNext(); ) {
			LayerRenderer layerRenderer = (LayerRenderer)rendererIterator.next();
			layerRenderer.cleanup(gl);
		}
		this.billboardRenderers.clear();
	}
}
