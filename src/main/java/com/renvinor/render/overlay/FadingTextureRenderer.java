/*
 * Draws a raster layer's tile geometry in the base pass with simple directional shading and
 * cross-fades between tile lists. setup, called before draw, notices a new tile list through the
 * layer's update counter, keeps the old list, records which tile keys appear in both, and steps a
 * fade value that several conditions pin at full opacity. draw renders outgoing tiles at full
 * alpha first, then the current ones with only the new tiles at the fade value; drawLayer turns
 * each tile into eye-relative vertices and lit colors before the indexed draw. isActive reports
 * whether a fade is still running.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.Color;
import com.renvinor.geom.MapContext;
import com.renvinor.geom.MapState;
import com.renvinor.geom.MapOptions;
import com.renvinor.geom.MutableVector3D;
import com.renvinor.geom.Point3D;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.cache.BitmapCache;
import com.renvinor.projection2.Projection;
import com.renvinor.render.geometry.GeometryBuffers;
import com.renvinor.util.FloatBufferBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public final class FadingTextureRenderer implements Renderable {
	/**
	 * Climbs from 0 towards 1 in steps of 0.1 per setup call after a tile change.
	 */
	private float fadeAlpha;
	private List currentLayers;
	private List previousLayers;
	private long lastVersion;
	private final RasterLayer rasterLayer;

	private MutableVector3D lightDirection = new MutableVector3D();
	/**
	 * Keys present in both the previous and current lists; these draw at full alpha and are left
	 * out of the outgoing set.
	 */
	private Set fadingIds = new HashSet(); // contains layer keys
	/**
	 * Scratch arrays only grow and are reused across tiles and frames.
	 */
	private float[] vertexScratch = new float[0];
	private FloatBufferBuilder vertexBuffer = new FloatBufferBuilder();
	private float[] colorScratch = new float[0];
	private FloatBufferBuilder colorBuffer = new FloatBufferBuilder();
	private final Projection lighting;
	private final BitmapCache textureManager;
	private final MapOptions settings;

	public FadingTextureRenderer(RasterLayer rasterLayer, Projection lighting, BitmapCache textureManager, MapOptions settings) {
		this.rasterLayer = rasterLayer;
		this.lighting = lighting;
		this.textureManager = textureManager;
		this.settings = settings;
	}

	private void drawLayer(GL10 gl, GeometryBuffers layer, MapState viewState, Color color, float alpha) {
		int textureId = textureManager.getTexture(layer.key.id);
		// A tile whose texture is not available yet (id 0) is not drawn.
		if (textureId == 0) {
			return;
		}

		// skip if outside the view
		if (layer.key.node.horizon.isVisible(viewState.frustum, viewState.eye) == false) {
			return;
		}

		// copy geometry to internal float buffer
		Point3D origin = viewState.eye;
		double[] layerVertices = layer.positions;
		if (this.vertexScratch.length < layerVertices.length) {
			this.vertexScratch = new float[layerVertices.length];
		}
		float[] vertices = vertexScratch;
		for (int i = 0, ni = layerVertices.length; i < ni; i += 3) {
			// The eye is subtracted in double before the cast, keeping float precision near the
			// viewer.
			vertices[i + 0] = (float) (layerVertices[i + 0] - origin.x);
			vertices[i + 1] = (float) (layerVertices[i + 1] - origin.y);
			vertices[i + 2] = (float) (layerVertices[i + 2] - origin.z);
		}
		vertexBuffer.setData(vertices, layerVertices.length);

		// copy normals to colorbuffer
		float alphaColor = (color.alpha * alpha);
		float cr = color.red * alphaColor;
		float cg = color.green * alphaColor;
		float cb = color.blue * alphaColor;
		float ca = alphaColor;

		float[] sourceNormals = layer.normals;
		// One RGBA color per normal triple, so four floats for every three.
		if (this.colorScratch.length < (sourceNormals.length * 4) / 3) {
			this.colorScratch = new float[(sourceNormals.length * 4) / 3];
		}
		float[] colors = colorScratch;
		float lx = (float) this.lightDirection.x;
		float ly = (float) this.lightDirection.y;
		float lz = (float) this.lightDirection.z;
		for (int i = 0, o = 0, ni = sourceNormals.length, ox = 0, oy = 1, oz = 2; i < ni; i += 3) {
			// Maps the Lambert term from -1..1 to -0.1..1: a normal facing the light gives 1.0, a
			// perpendicular one 0.45.
			float ndotl = ((sourceNormals[i + ox] * lx) + (sourceNormals[i + oy] * ly) + (sourceNormals[i
					+ oz] * lz))
					* 0.55f + 0.45f;
			colors[o + 0] = cr * ndotl;
			colors[o + 1] = cg * ndotl;
			colors[o + 2] = cb * ndotl;
			colors[o + 3] = ca;
			o += 4;
		}
		colorBuffer.setData(colors, (sourceNormals.length * 4) / 3);

		// draw triangles in index buffer
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer.getBuffer(0, vertexBuffer.size));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, layer.texCoords);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer.getBuffer(0, colorBuffer.size));
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// The whole index buffer is drawn as 16-bit indices, so a tile can address at most 65536
		// vertices.
		gl.glDrawElements(GL10.GL_TRIANGLES, layer.indexBuffer.capacity(), GL10.GL_UNSIGNED_SHORT, layer.indexBuffer);
	}

	@Override
	public final void setup(GL10 gl) {
		// check if active layer changed
		long updateCounter = this.rasterLayer.updateCounter.get();
		if (updateCounter != this.lastVersion) {
			List activeLayers = this.rasterLayer.tiles;
			// A first tile list appears at once; any later change restarts the fade from 0.
			this.fadeAlpha = (this.currentLayers != null ? 0.0f : 1.0f);
			this.previousLayers = this.currentLayers;
			this.currentLayers = activeLayers;
			this.fadingIds.clear();
			if ((this.currentLayers != null) && (this.previousLayers != null)) {
				// Tile keys must keep equals and hashCode consistent for this match to find shared
				// tiles.
				HashMap previousIds = new HashMap();
				for (Iterator it = this.previousLayers.iterator(); it.hasNext();) {
					GeometryBuffers layer = (GeometryBuffers) it.next();
					previousIds.put(layer.key, layer);
				}
				for (Iterator it = this.currentLayers.iterator(); it.hasNext();) {
					GeometryBuffers layer = (GeometryBuffers) it.next();
					if (previousIds.containsKey(layer.key)) {
						this.fadingIds.add(layer.key);
					}
				}
			}
			// Stored after the swap so each counter value is handled only once.
			this.lastVersion = updateCounter;
		}

		// advance fade
		if (this.fadeAlpha < 1.0f) {
			// After a change the value goes 0.1, 0.2 and so on, and the clamp below stops it at
			// 1.0 within about ten calls.
			this.fadeAlpha += 0.1f;
		}
		if (this.fadeAlpha > 1.0f) {
			this.fadeAlpha = 1.0f;
		}

		// no fading unless enabled in settings and on the layer
		if ((this.settings.zoomEnabled == false) || (this.rasterLayer.isFadingEnabled() == false)) {
			this.fadeAlpha = 1.0f;
		}

		// no fading for a translucent layer
		if (this.rasterLayer.getColor().alpha < 1.0f) {
			this.fadeAlpha = 1.0f;
		}

		// no fading when another layer is active
		MapContext maplet = this.rasterLayer.getMap();
		if ((maplet != null) && (maplet.overlays.getBaseOverlay() != this.rasterLayer)) {
			this.fadeAlpha = 1.0f;
		}
	}

	@Override
	public final void draw(GL10 gl, MapState viewState, RenderPass pass) {
		if (pass != RenderPass.BASE) {
			return;
		}

		// initialize state
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		Color color = this.rasterLayer.getColor();

		// set lambert light direction
		this.lighting.normalAt(viewState.eye.x, viewState.eye.y, viewState.eye.z, this.lightDirection);

		// draw previous layers that are being replaced
		if ((this.fadeAlpha < 1.0f) && (this.previousLayers != null)) {
			for (Iterator it = this.previousLayers.iterator(); it.hasNext();) {
				GeometryBuffers layer = (GeometryBuffers) it.next();
				if (this.fadingIds.contains(layer.key) == false) {
					this.drawLayer(gl, layer, viewState, color, 1.0f);
				}
			}
		}
		if (this.currentLayers != null) {
			// draw current layers, fading in the new ones
			for (Iterator it = this.currentLayers.iterator(); it.hasNext();) {
				GeometryBuffers layer = (GeometryBuffers) it.next();
				// Example: at fade 0.3 a new tile draws at 0.3 while a tile that was already shown
				// draws at 1.0.
				float alpha = (this.fadingIds.contains(layer.key) == false ? this.fadeAlpha : 1.0f);
				this.drawLayer(gl, layer, viewState, color, alpha);
			}
		}
		// Vertex array and texturing stay enabled after this pass.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	@Override
	public final boolean isActive() {
		// Active until the fade has reached full alpha.
		return this.fadeAlpha < 1.0f;
	}

	@Override
	public final void cleanup(GL10 gl) {
	}
}
