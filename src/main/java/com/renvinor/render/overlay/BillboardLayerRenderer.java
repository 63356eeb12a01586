/*
 * Turns the labels of one FlaggedLayer into textured billboards. setup draws each placed label's
 * layout, with an optional background and icon, into a bitmap and uploads it as a GL texture kept
 * per label. It creates at most four textures per call and, when the layer is flagged, fades
 * textures in or out over 400 ms. If a new texture had to wait for that cap or a fade is
 * unfinished, ready stays false and isActive reports true. draw renders the textures as quads from
 * the mesh builder, drawBillboard renders pickable ones in id colours, and cleanup deletes every
 * texture.
 */
package com.renvinor.render.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Texture;
import com.renvinor.nml.Label;
import com.renvinor.nml.LabelLayout;
import com.renvinor.nml.MarkerState;
import com.renvinor.nml.VectorElement;
import com.renvinor.projection2.Projection;
import com.renvinor.render.geometry.FrameState;
import com.renvinor.labels.LabelMeshBuilder;
import com.renvinor.style.LabelStyle;
import com.renvinor.util.ConvertUtils;
import com.renvinor.util.MatrixUtils;
import com.renvinor.util.TextureUtils;
import com.renvinor.util.TileSizer;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.vectorlayers.FlaggedLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public final class BillboardLayerRenderer extends LayerRenderer {
	/**
	 * Shared empty list that stands in for a hidden layer's elements or a null element list; it is
	 * only iterated.
	 */
	private static final List EMPTY = new ArrayList();

	private final LabelMeshBuilder meshBuilder;
	/**
	 * Scratch buffers reused for every label mesh in draw and drawBillboard, cleared before each
	 * buildLabelMesh call.
	 */
	private final FloatBufferBuilder vertices = new FloatBufferBuilder();
	private final FloatBufferBuilder texCoords = new FloatBufferBuilder();
	private final FlaggedLayer layer;

	/**
	 * Maps each Label to its BillboardTexture, so a label keeps its GL texture and fade alpha
	 * across setup calls; entries leave only when fully faded out or in cleanup.
	 */
	private Map textures = new HashMap();

	/**
	 * True only when the last setup created every needed new texture and finished every fade;
	 * isActive returns its negation.
	 */
	private boolean ready = false;

	public BillboardLayerRenderer(FlaggedLayer layer, Projection projection) {
		super(projection);
		this.layer = layer;
		this.meshBuilder = new LabelMeshBuilder(projection);
	}

	@Override
	public final Point3D projectBillboard(VectorElement position, MapState mapState, Point3D point) {
		// Positions that are not labels come back unchanged; a label without a style, or whose
		// transform fails, yields null.
		if ((position instanceof Label)) {
			Label label = (Label) position;
			LabelStyle style = (LabelStyle) label.getState().style;
			LabelLayout layout = label.getState().layout;

			double[] labelTransform = new double[16];
			this.meshBuilder.setMapState(mapState);
			// Short-circuit: with a null style, computeTransform is not called and layout is not
			// read.
			boolean transformed = style != null && this.meshBuilder.computeTransform(label, style, label.getState().position, label.getState().orientation, 0.0F, layout.scaledWidth, layout.scaledHeight, labelTransform);

			Point3D projected = null;
			if (transformed) {
				double[] inverseModelview = new double[16];
				MatrixUtils.invert(inverseModelview, 0, mapState.doubleMatrix);

				// corner of the label, taken from label space to eye space and then back to world space
				double offsetX = -style.width * 0.5D;
				// For a style 40 wide and 20 high, the corner is (-20, -10).
				double offsetY = -style.height * 0.5D;
				// One array serves both stages: the corner as a homogeneous point (w = 1) sits in
				// slots 0-3, the first product goes to slots 4-7, and the second writes back into
				// slots 0-3.
				double[] vectors = { offsetX, offsetY, 0.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.0D };
				MatrixUtils.multiplyMV(vectors, 4, labelTransform, 0, vectors, 0);
				MatrixUtils.multiplyMV(vectors, 0, inverseModelview, 0, vectors, 4);

				projected = new Point3D(vectors[0], vectors[1], vectors[2]);
			}
			// For a label, the caller's point is replaced by the result, which may be null.
			point = projected;
		}
		return point;
	}

	@Override
	public final void setup(GL10 gl) {
		// A hidden layer counts as empty, so every existing texture stays invisible below and
		// fades out.
		List elements = this.layer.isVisible() ? this.layer.getElements() : null;
		List labels = elements == null ? EMPTY : elements;

		long now = System.currentTimeMillis();

		// Labels still present mark their texture visible again in the loop; the rest fade out in
		// the second loop.
		Iterator entryIterator = this.textures.entrySet().iterator();
		while (entryIterator.hasNext()) {
			Map.Entry entry = (Map.Entry)entryIterator.next();
			((BillboardTexture)entry.getValue()).visible = false;
		}
		this.ready = true;
		boolean fade = this.layer.isFlagged();
		int created = 0;
		for (Iterator labelIterator = labels.iterator(); labelIterator.hasNext(); ) {
			Label label = (Label)labelIterator.next();
			if ((label.getState().style != null) && (label.getState().placed)) {

				LabelLayout layout = label.getState().layout;
				if (layout != null) {
					BillboardTexture texture = (BillboardTexture)this.textures.get(label);
					// A new texture starts at alpha 0 with zero elapsed time, so it fades in from
					// fully transparent.
					float alpha = 0.0F;
					long lastUpdate = now;

					if (texture != null) {
						alpha = texture.alpha;
						lastUpdate = texture.lastUpdate;
						// A changed layout is re-rendered while keeping the alpha and lastUpdate
						// read above, so the fade carries on; once the cap is used up, the old
						// texture is kept and drawn.
						if ((!layout.equals(texture.billboard)) && (created < 4)) {
							TextureUtils.deleteTexture(gl, texture.textureId);
							texture = null;
						}
					}
					if (texture == null)
					{
						// at most 4 textures are created per call
						if (created >= 4) {
							// The label stays without a texture for now, and pending work is
							// reported so a later setup creates it.
							this.ready = false;
							continue;
						}

						// Layout sizes are scaled by 3000, e.g. a scaledWidth of 300000 gives
						// width 100; the int cast drops any fraction before
						// TileSizer.nextPowerOfTwo.
						float width = layout.scaledWidth / 3000.0F;
						float height = layout.scaledHeight / 3000.0F;
						Bitmap bitmap = Bitmap.createBitmap(TileSizer.nextPowerOfTwo((int)width), TileSizer.nextPowerOfTwo((int)height), Bitmap.Config.ARGB_8888);

						if ((layout.style != null) && (layout.style.backgroundBitmap != null)) {
							Paint backgroundPaint = new Paint(1);

							float paddingX = layout.style.paddingLeft + layout.style.paddingRight;
							float paddingY = layout.style.paddingTop + layout.style.paddingBottom;
							// The background is at least the text plus padding and is centred on
							// the text. E.g. textWidth 50, padding 4 + 4 and an 80-wide bitmap
							// give backgroundWidth 80 and left = textX - (80 - 50 - 8) / 2 - 4 =
							// textX - 15.
							int backgroundWidth = (int)Math.max(layout.textWidth + paddingX, layout.style.backgroundBitmap.getWidth());
							int backgroundHeight = (int)Math.max(layout.textHeight + paddingY, layout.style.backgroundBitmap.getHeight());
							int left = (int)(layout.textX - (backgroundWidth - layout.textWidth - paddingX) / 2.0F) - layout.style.paddingLeft;
							int top = (int)(layout.textY - (backgroundHeight - layout.textHeight - paddingY) / 2.0F) - layout.style.paddingTop;

							Canvas backgroundCanvas = new Canvas(bitmap);
							backgroundCanvas.drawBitmap(layout.style.backgroundBitmap, null, new Rect(left, top, left + backgroundWidth, top + backgroundHeight), backgroundPaint);
						}

						if ((layout.style != null) && (layout.style.iconBitmap != null)) {
							Paint iconPaint = new Paint(1);

							int iconWidth = layout.style.iconBitmap.getWidth();
							int iconHeight = layout.style.iconBitmap.getHeight();
							int iconLeft = (int)layout.iconX;
							int iconTop = (int)layout.iconY;

							Canvas iconCanvas = new Canvas(bitmap);
							iconCanvas.drawBitmap(layout.style.iconBitmap, null, new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight), iconPaint);
						}

						float textX = layout.textX;
						float textY = layout.textY;
						Paint textPaint = new Paint(1);
						textPaint.setTextAlign(Paint.Align.LEFT);
						textPaint.setTypeface(layout.style.typeface);
						textPaint.setTextSize(layout.style.textSize);

						Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();

						Canvas textCanvas = new Canvas(bitmap);

						// The stroke is drawn before the fill so the outline stays behind the
						// glyphs. Font ascent is negative, so textY - ascent puts the baseline
						// below textY, making textY the top of the text.
						if (layout.style.strokeWidth > 0.0F) {
							textPaint.setColor(layout.style.strokeColor.argb);
							textPaint.setStyle(Paint.Style.STROKE);
							textPaint.setStrokeWidth(layout.style.strokeWidth);
							textCanvas.drawText(layout.text, textX, textY + -fontMetrics.ascent, textPaint);
						}
						textPaint.setColor(layout.style.textColor.argb);
						textPaint.setStyle(Paint.Style.FILL);
						textCanvas.drawText(layout.text, textX, textY + -fontMetrics.ascent, textPaint);

						// Only the top-left width by height part of the bitmap holds the label, so
						// u1 and v1 stop there; e.g. a width of 100 in a 128-wide bitmap gives u1
						// = 0.78125.
						int textureWidth = TileSizer.nextPowerOfTwo(bitmap.getWidth());
						int textureHeight = TileSizer.nextPowerOfTwo(bitmap.getHeight());
						float u0 = 0.0F / textureWidth;
						float v0 = 0.0F / textureHeight;
						float u1 = (0.0F + width) / textureWidth;
						float v1 = (0.0F + height) / textureHeight;
						float[] texCoordArray = { u0, v1, u1, v1, u0, v0, u1, v0 };

						// 0.006 times 500000 is 3000, undoing the division above: a width of 100
						// gives a quad 300000 wide, the layout's scaledWidth.
						float worldWidth = width * 0.006F;
						float worldHeight = height * 0.006F;

						Texture quad = new Texture(bitmap, texCoordArray, worldWidth * 500000.0F, worldHeight * 500000.0F);

						int textureId = TextureUtils.createTexture(gl, quad.bitmap);
						// These act on the texture bound to GL_TEXTURE_2D; clamping keeps texels
						// from the opposite edge from being sampled at the borders.
						gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
						gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

						texture = new BillboardTexture(layout, textureId, quad);
						this.textures.put(label, texture);

						// The pixels now live in the GL texture; quad.bitmap must not be drawn or
						// read after this.
						quad.bitmap.recycle();

						created++;
					}
					texture.visible = true;
					texture.alpha = alpha;
					texture.lastUpdate = lastUpdate;
				}
			}
		}
		// fade textures in and out, releasing the fully faded out ones
		for (Iterator textureIterator = this.textures.entrySet().iterator(); textureIterator.hasNext(); ) {
			Map.Entry entry = (Map.Entry)textureIterator.next();
			BillboardTexture texture = (BillboardTexture)entry.getValue();
			// Milliseconds since this texture's last setup; e.g. 100 ms moves alpha by 100 / 400 =
			// 0.25.
			float elapsed = (float)(now - texture.lastUpdate);
			texture.lastUpdate = now;

			if (texture.visible) {
				if (fade)
				{
					texture.alpha = texture.alpha + elapsed / 400.0F;
					if (texture.alpha < 1.0F) {
						this.ready = false;
					}
					else {
						texture.alpha = 1.0F;
					}
				}
				else {
					texture.alpha = 1.0F;
				}
			}
			else
			{
				if (fade) {
					texture.alpha = texture.alpha - elapsed / 400.0F;
					if (texture.alpha > 0.0F) {
						this.ready = false;
					}
					else {
						texture.alpha = 0.0F;
					}
				}
				else {
					texture.alpha = 0.0F;
				}

				// Only invisible textures that reached exactly 0 are freed; the clamp above makes
				// a finished fade land on 0, and iterator.remove keeps the iteration valid.
				if (texture.alpha == 0.0F) {
					TextureUtils.deleteTexture(gl, texture.textureId);
					textureIterator.remove();
				}
			}
		}
	}

	@Override
	public final void drawBillboard(GL10 gl, MapState mapState, FrameState frameState, RenderPass pass)
	{
		// draw only in the pass that matches the layer's overlay setting
		if (pass == RenderPass.OVERLAY == this.layer.isOverlay())
		{
			this.meshBuilder.setMapState(mapState);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			gl.glPushMatrix();
			// With an identity matrix, the buildLabelMesh coordinates are used as they are; push
			// and pop restore the caller's matrix.
			gl.glLoadIdentity();
			for (Map.Entry entry : (Set<Map.Entry>) this.textures.entrySet()) {
				Label label = (Label)entry.getKey();
				BillboardTexture texture = (BillboardTexture)entry.getValue();

				LabelStyle style = texture.billboard.style;
				if ((style != null) && (style.pickable))
				{
					MarkerState state = label.getState();

					this.vertices.clear();
					this.texCoords.clear();
					if (this.meshBuilder.buildLabelMesh(label, style, state.position, state.orientation, state.rotation, this.vertices, texture.quad, this.texCoords))
					{
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices.getBuffer(0, this.vertices.size));

						gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

						// each label gets a unique color so it can be identified when picking
						float[] color = ConvertUtils.idToColor(frameState.nextId);
						gl.glColor4f(color[0], color[1], color[2], 1.0F);
						// The item and the id advance together, so each id handed out matches one
						// entry added to frameState.items.
						frameState.items.add(label);
						frameState.nextId += 1;

						gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.vertices.size / 3);
					}
				} }
			gl.glPopMatrix();
		}
	}

	@Override
	public final void draw(GL10 gl, MapState mapState, RenderPass pass)
	{
		// Parsed as (pass == OVERLAY) == isOverlay(): an overlay layer draws only in the OVERLAY
		// pass, and any other layer in every other pass.
		if (pass == RenderPass.OVERLAY == this.layer.isOverlay())
		{
			if (!this.textures.isEmpty())
			{
				this.meshBuilder.setMapState(mapState);
				gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

				gl.glPushMatrix();
				gl.glLoadIdentity();
				for (Map.Entry entry : (Set<Map.Entry>) this.textures.entrySet()) {
					Label label = (Label)entry.getKey();
					BillboardTexture texture = (BillboardTexture)entry.getValue();

					LabelStyle style = texture.billboard.style;
					if (style != null)
					{
						MarkerState state = label.getState();

						this.vertices.clear();
						this.texCoords.clear();

						if (this.meshBuilder.buildLabelMesh(label, style, state.position, state.orientation, state.rotation, this.vertices, texture.quad, this.texCoords))
						{
							gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
							gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertices.getBuffer(0, this.vertices.size));
							gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

							gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoords.getBuffer(0, this.texCoords.size));
							gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

							// Every channel is scaled by the fade value, e.g. halved at alpha 0.5.
							gl.glColor4f(texture.alpha, texture.alpha, texture.alpha, texture.alpha);

							gl.glDrawArrays(GL10.GL_TRIANGLES, 0, this.vertices.size / 3);
						}
					} }
				gl.glPopMatrix();

				// Resets the colour and texture-coordinate array for what draws next;
				// GL_TEXTURE_2D stays enabled.
				gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			}
		}
	}

	@Override
	public final boolean isActive()
	{
		return !this.ready;
	}

	@Override
	public final void cleanup(GL10 gl)
	{
		// Deletes every GL texture and empties the map, so the next setup recreates textures, at
		// most four per call.
		for (Iterator textureIterator = this.textures.values().iterator(); textureIterator.hasNext(); ) {
			BillboardTexture texture = (BillboardTexture)textureIterator.next();
			TextureUtils.deleteTexture(gl, texture.textureId);
		}
		this.textures.clear();
	}
}
