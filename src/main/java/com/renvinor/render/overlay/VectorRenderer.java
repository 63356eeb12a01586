/*
 * Draws a vector layer's polygons, lines and points with OpenGL ES 1.0 client-side arrays,
 * grouping the layer's elements by style. setup() must run before drawing: whenever the source
 * revision changes, it regroups the visible elements into a per-style batch map and presizes each
 * batch's buffers. draw() builds vertex and texture-coordinate caches relative to the eye
 * position. It reuses them until zoom or scale changes, making up for eye movement with a
 * translation, and issues triangles in chunks of at most 65535 vertices. A polygon style falls
 * through to its line style, and a line style to its point style, so one batch can be drawn as
 * fill, outline and markers. drawBillboard() draws the same shapes untextured, coloring each
 * vertex with four bytes made from the id that the scene state returns for its element.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.Color;
import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.geom.Texture;
import com.renvinor.nml.LineData;
import com.renvinor.nml.LineSegment;
import com.renvinor.nml.LineStrip;
import com.renvinor.nml.VectorElement;
import com.renvinor.nml.MeshVertex;
import com.renvinor.nml.PointData;
import com.renvinor.nml.PolygonData;
import com.renvinor.cache.GlTextureCache;
import com.renvinor.render.geometry.FrameState;
import com.renvinor.style.LineStyle;
import com.renvinor.style.PointStyle;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.Style;
import com.renvinor.util.ByteArray;
import com.renvinor.util.ConvertUtils;
import com.renvinor.util.FloatBufferBuilder;
import com.renvinor.util.GLHelper;
import com.renvinor.util.TileSizer;
import com.renvinor.vectorlayers.BasicVectorLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class VectorRenderer implements BillboardRenderer {
	/**
	 * Shared empty list used when the source is hidden or returns null, so the grouping loops
	 * below need no null checks; nothing here adds to it.
	 */
	private static final List emptyList = new ArrayList();

	/**
	 * Revision of the source that setup last grouped; it starts at 0, so a source whose first
	 * revision is 0 is not grouped until that value changes.
	 */
	private long lastVersion;
	// element batches keyed by style
	private Map batches = new HashMap();

	/**
	 * Four bytes reused for every element in drawBillboard, so no array is allocated per element.
	 */
	private byte[] scratchBytes = new byte[4];
	private final BasicVectorLayer source;
	private final GlTextureCache textureCache;
	/**
	 * When true, line segments of split textures are clipped to the view frustum, and those line
	 * buffers are rebuilt on every draw.
	 */
	private final boolean clipping;
	/**
	 * Endpoint scratch arrays passed to frustum.clipSegment; the code reads them back after the
	 * call and measures how far each one lies from the segment start.
	 */
	private double[] pointA = new double[3];
	private double[] pointB = new double[3];

	/**
	 * Batches stay empty until the first setup call sees a revision different from lastVersion.
	 */
	public VectorRenderer(BasicVectorLayer source, GlTextureCache textureCache,
			boolean clipping) {
		this.source = source;
		this.textureCache = textureCache;
		this.clipping = clipping;
	}

	/**
	 * Euclidean length of a vector; for example, (3, 4, 0) gives 5.
	 */
	private static float vectorLength(double x1, double y1, double z1) {
		return (float) Math.sqrt(x1 * x1 + y1 * y1 + z1 * z1);
	}

	/**
	 * Hands back the caller's buffer unchanged; this renderer does no per-element billboard
	 * projection.
	 */
	@Override
	public final Point3D projectBillboard(VectorElement point, MapState state,
			Point3D buffer) {
		return buffer;
	}

	/**
	 * Regroups only when the source revision differs from the one last seen, so repeated calls are
	 * cheap; draw and drawBillboard read only the map that this method fills.
	 */
	@Override
	public final void setup(GL10 gl) {
		// check source content version
		long newVersion = source.getRevision();
		if (newVersion != lastVersion) {
			List elements = null;
			if (this.source.isVisible()) {
				elements = this.source.getElements();
			}
			if (elements == null) {
				elements = emptyList;
			}

			// clear styles on empty source
			if (elements.isEmpty() && !batches.isEmpty()) {
				// Dropping all batches at once also discards their cached buffers, instead of only
				// emptying their entry lists.
				batches.clear();
			}

			// clear elements
			for (Iterator i = batches.values().iterator(); i.hasNext();) {
				// Batches are kept and only their entry lists are emptied, so a style that comes
				// back keeps its allocated buffers.
				StyleBatch state = (StyleBatch) i.next();
				state.entries.clear();
			}

			// sort element by styles
			for (Iterator i = elements.iterator(); i.hasNext();) {
				// Each element's geometry data carries its style; the casts further down assume
				// the data type matches the style type.
				VectorElement element = (VectorElement) i.next();
				Style style = element.getGeometryData().style;
				// Elements without a style are never put in a batch, so they are never drawn.
				if (style == null){
					continue;
				}

				// The first element seen with a given style creates that style's batch; later
				// elements with the same style are appended to it.
				StyleBatch state = (StyleBatch) batches.get(style);
				if (state == null) {
					// first element with this style
					state = new StyleBatch();
					batches.put(style, state);
				}
				state.entries.add(element);
			}

			// map styles to geometry lists
			for (Iterator i = batches.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Style style = (Style) entry.getKey();
				StyleBatch state = (StyleBatch) entry.getValue();

				// Removing through the iterator is what lets a style that has no elements left be
				// dropped while its entries are still being walked.
				if (state.entries.isEmpty()) {
					i.remove();
					continue;
				}

				// Offsets hold x, y, z triples, so each polygon adds offsets.length / 3 vertices;
				// for example, 18 floats give 6 vertices, which is two triangles.
				if (style instanceof PolygonStyle) {
					PolygonStyle polygon = (PolygonStyle) style;
					int count = 0;
					for (Iterator j = state.entries.iterator(); j.hasNext();) {
						PolygonData data = (PolygonData) ((VectorElement) j.next()).getGeometryData();
						count += data.offsets.length / 3;
					}
					// Clearing lastRef forces draw to rebuild the polygon vertex cache from the
					// new entries.
					state.lastRef = null;
					state.pointE.ensureCapacity(count * 3);

					// Swapping in the polygon's line style lets the next block size line buffers
					// for these same entries.
					style = polygon.lineStyle;
				}
				if (style instanceof LineStyle) {
					LineStyle line = (LineStyle) style;
					int count = 0;
					for (Iterator j = state.entries.iterator(); j.hasNext();) {
						LineData data = (LineData) ((VectorElement) j.next()).getGeometryData();
						for (int s = 0; s < data.strips.length; s++) {
							LineStrip strip = data.strips[s];
							// Each segment becomes two triangles, which is 6 vertices, and a join
							// reserves 3 more. For example, a 4-segment strip with joins needs 24
							// + 12 = 36 vertices: 108 floats in pointC and 72 in pointD. Caps and
							// multi-step round joins add vertices beyond this starting size.
							count += strip.segments.length * 6;
							if (line.lineJoin != 0) {
								count += strip.segments.length * 3;
							}
						}
					}
					// Clearing maxRef forces draw to rebuild the line buffers.
					state.maxRef = null;
					state.pointC.ensureCapacity(count * 3);
					state.pointD.ensureCapacity(count * 2);

					// Moves on to the line's point style, so the point block below sizes marker
					// buffers for the same entries.
					style = line.pointStyle;
				}
				if (style instanceof PointStyle) {
					int count = 0;
					for (Iterator j = state.entries.iterator(); j.hasNext();) {
						PointData data = (PointData) ((VectorElement) j.next()).getGeometryData();
						// Each point vertex becomes a quad of two triangles, which is 6 vertices.
						count += data.vertices.length * 6;
					}
					// Clearing minRef forces draw to rebuild the point vertex cache.
					state.minRef = null;
					state.pointA.ensureCapacity(count * 3);
					state.pointB.ensureCapacity(count * 2);
				}
			}

			// The revision is recorded only after regrouping, so a later call with the same
			// revision skips all of the work above.
			lastVersion = newVersion;
		}
	}

	/**
	 * Draws every batch untextured in the base pass only, with per-vertex colors made from element
	 * ids instead of style colors.
	 */
	@Override
	public final void drawBillboard(GL10 gl, MapState mapState,
			FrameState sceneState, RenderPass pass) {
		if (pass != RenderPass.BASE) {
			return;
		}
		if (!batches.isEmpty()) {
			// Texturing is switched off because the color array alone must decide each fragment's
			// color.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// draw vectors
			GLHelper.prepare();

			for (Iterator i = batches.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Style style = (Style) entry.getKey();
				StyleBatch styleElements = (StyleBatch) entry
						.getValue();
				List slot = styleElements.entries;
				Point3D center = mapState.eye;

				// Presize from the largest cached vertex buffer, counted in vertices; for example,
				// a pointC of 300 floats gives 100 vertices, so 300 floats for tmp and 400 bytes
				// for matrix.
				int bufCount = Math.max(Math.max(styleElements.pointA.size,
								styleElements.pointC.size),
								styleElements.pointE.size)
						/ 3;
				// tmp and matrix are refilled on every call; nothing built here is cached between
				// frames.
				styleElements.tmp.clear();
				styleElements.matrix.size = 0;
				styleElements.tmp.ensureCapacity(bufCount * 3);
				ByteArray bytebuf = styleElements.matrix;
				int byteCount = bufCount * 4;
				if (bytebuf.size + byteCount > bytebuf.capacity) {
					bytebuf.setCapacity(byteCount + bytebuf.size);
				}

				// Every element's vertices are followed by exactly that many 4-byte colors, so tmp
				// and matrix stay aligned one vertex to one color.
				for (Iterator j = slot.iterator(); j.hasNext();) {
					VectorElement element = (VectorElement) j.next();

					int count = 0;
					// Polygon vertices are the stored offsets shifted by the vector from the eye
					// to the polygon center.
					if (style instanceof PolygonStyle) {
						PolygonData data = (PolygonData) element.getGeometryData();
						Point3D ref = data.center;
						float mapX = (float) (ref.x - center.x);
						float mapY = (float) (ref.y - center.y);
						float mapZ = (float) (ref.z - center.z);
						float[] points = data.offsets;
						count = points.length / 3;
						for (int k = 0; k < count; k++) {
							styleElements.tmp.add(points[k * 3 + 0] + mapX,
									points[k * 3 + 1] + mapY,
									points[k * 3 + 2] + mapZ);
						}
					}
					// Lines are drawn here as bare segment quads, with no joins or caps, at the
					// style's width instead of its texture's width.
					if (style instanceof LineStyle) {
						LineStyle appearance = (LineStyle) style;
						LineData data = (LineData) element.getGeometryData();

						// Half the line width in map units; for example, width 8 at scale 2 puts
						// each edge 2 units from the centerline.
						float scale = 0.5f * appearance.width / mapState.scale;
						for (int s = 0; s < data.strips.length; s++) {
							LineStrip strip = data.strips[s];

							for (int k = 0; k < strip.segments.length; k++) {
								LineSegment segment = strip.segments[k];
								float mapX1 = (float) (segment.startX - center.x);
								float mapY1 = (float) (segment.startY - center.y);
								float mapZ1 = (float) (segment.startZ - center.z);
								float mapX2 = (float) (segment.endX - center.x);
								float mapY2 = (float) (segment.endY - center.y);
								float mapZ2 = (float) (segment.endZ - center.z);
								// The b-side corners lie one half-width against the segment normal
								// and the a-side corners one half-width along it.
								float bx1 = mapX1 + -scale * segment.normalX;
								float by1 = mapY1 + -scale * segment.normalY;
								float bz1 = mapZ1 + -scale * segment.normalZ;
								float bx2 = mapX2 + -scale * segment.normalX;
								float by2 = mapY2 + -scale * segment.normalY;
								float bz2 = mapZ2 + -scale * segment.normalZ;
								float ax1 = mapX1 + scale * segment.normalX;
								float ay1 = mapY1 + scale * segment.normalY;
								float az1 = mapZ1 + scale * segment.normalZ;
								float ax2 = mapX2 + scale * segment.normalX;
								float ay2 = mapY2 + scale * segment.normalY;
								float az2 = mapZ2 + scale * segment.normalZ;

								// The two triangles (b1, a1, b2) and (a1, a2, b2) cover the quad
								// between the segment's two offset edges.
								styleElements.tmp.add(bx1, by1, bz1);
								styleElements.tmp.add(ax1, ay1, az1);
								styleElements.tmp.add(bx2, by2, bz2);
								styleElements.tmp.add(ax1, ay1, az1);
								styleElements.tmp.add(ax2, ay2, az2);
								styleElements.tmp.add(bx2, by2, bz2);
							}
							// Six vertices per segment, matching the six adds above, so the id
							// bytes written below line up.
							count += strip.segments.length * 6;
						}
					}
					// Point markers are quads spanned by each vertex's dir and offset vectors,
					// scaled by half the style size.
					if (style instanceof PointStyle) {
						PointStyle appearance = (PointStyle) style;
						PointData data = (PointData) element.getGeometryData();
						for (int k = 0; k < data.vertices.length; k++) {
							MeshVertex vertex = data.vertices[k];
							// Width and height are equal here, so the marker is square in map
							// units.
							float halfWidth = 0.5f * appearance.size / mapState.scale;
							float halfHeight = 0.5f * appearance.size / mapState.scale;
							float mapX = (float) (vertex.mapX - center.x);
							float mapY = (float) (vertex.mapY - center.y);
							float mapZ = (float) (vertex.mapZ - center.z);
							float x1 = -(halfWidth * vertex.dirX) - halfHeight
									* vertex.offsetX + mapX;
							float y1 = -(halfWidth * vertex.dirY) - halfHeight
									* vertex.offsetY + mapY;
							float z1 = -(halfWidth * vertex.dirZ) - halfHeight
									* vertex.offsetZ + mapZ;
							float x2 = -(halfWidth * vertex.dirX) + halfHeight
									* vertex.offsetX + mapX;
							float y2 = -(halfWidth * vertex.dirY) + halfHeight
									* vertex.offsetY + mapY;
							float z2 = -(halfWidth * vertex.dirZ) + halfHeight
									* vertex.offsetZ + mapZ;
							float x3 = (halfWidth * vertex.dirX) - halfHeight
									* vertex.offsetX + mapX;
							float y3 = (halfWidth * vertex.dirY) - halfHeight
									* vertex.offsetY + mapY;
							float z3 = (halfWidth * vertex.dirZ) - halfHeight
									* vertex.offsetZ + mapZ;
							float x4 = (halfWidth * vertex.dirX) + halfHeight
									* vertex.offsetX + mapX;
							float y4 = (halfWidth * vertex.dirY) + halfHeight
									* vertex.offsetY + mapY;
							float z4 = (halfWidth * vertex.dirZ) + halfHeight
									* vertex.offsetZ + mapZ;

							styleElements.tmp.add(x1, y1, z1);
							styleElements.tmp.add(x3, y3, z3);
							styleElements.tmp.add(x2, y2, z2);
							styleElements.tmp.add(x3, y3, z3);
							styleElements.tmp.add(x4, y4, z4);
							styleElements.tmp.add(x2, y2, z2);
						}
						// Six vertices per point vertex, matching the adds above.
						count = data.vertices.length * 6;
					}

					// The id from sceneState.addItem is turned into four bytes and repeated once
					// for each vertex of this element, so every one of its triangles carries the
					// same color.
					ConvertUtils.idToBytes(sceneState.addItem(element), scratchBytes);
					for (int k = 0; k < count; k++) {
						bytebuf.add(scratchBytes[0], scratchBytes[1],
								scratchBytes[2], scratchBytes[3]);
					}
				}
				// draw in chunks of at most 65535 vertices
				for (int offset = 0; offset < styleElements.tmp.size / 3; offset += 65535) {
					// 65535 is a multiple of 3, so no chunk splits a triangle; for example, 70000
					// vertices are drawn as 65535 and then 4465.
					int count = Math.min(65535, styleElements.tmp.size / 3
							- offset);
					// Float offsets step by 3 per vertex and byte offsets by 4, keeping both
					// arrays on the same vertex.
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
							styleElements.tmp.getBuffer(offset * 3, count * 3));
					gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

					gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0,
							bytebuf.getBuffer(offset * 4, count * 4));
					gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

					gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
				}
			}
			// With the color array off, later drawing goes back to the single color set by
			// glColor4f.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	/**
	 * Reports this renderer as active in every case.
	 */
	@Override
	public final boolean isActive() {
		return true;
	}

	/**
	 * Draws each batch in the base pass: polygons with their fill, then lines with their texture,
	 * then point markers. Each kind of buffer is rebuilt only when its cache key changes.
	 */
	@Override
	public final void draw(GL10 gl, MapState mapState, RenderPass pass) {
		if (pass != RenderPass.BASE) {
			return;
		}
		if (!batches.isEmpty()) {
			// draw vectors
			GLHelper.prepare();

			for (Iterator i = batches.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				Style style = (Style) entry.getKey();
				StyleBatch styleElements = (StyleBatch) entry
						.getValue();
				if (style instanceof PolygonStyle) {
					PolygonStyle appearance = (PolygonStyle) style;
					List slot = styleElements.entries;
					// Polygon caches are keyed on the integer zoom level; for example, going from
					// zoom 12.3 to 12.9 keeps the cache, while 12.9 to 13.0 rebuilds it.
					if (styleElements.lastRef == null
							|| (int) styleElements.lastDist != (int) mapState.zoom) {
						// rebuild vertex cache
						Point3D renderPos = mapState.eye;
						// Vertices and uvs are both refilled from empty, so they stay aligned
						// vertex for vertex.
						styleElements.pointE.clear();
						if (styleElements.pivot != null) {
							styleElements.pivot.clear();
						}
						// The eye at rebuild time is remembered; the translation below adds the
						// eye's movement since then.
						styleElements.lastRef = renderPos;
						styleElements.lastDist = mapState.zoom;
						for (Iterator j = slot.iterator(); j.hasNext();) {
							VectorElement element = (VectorElement) j.next();
							PolygonData data = (PolygonData) element.getGeometryData();

							// The uv scale is 2 raised to the truncated zoom; for example, zoom
							// 12.7 gives 4096.
							float scale = (float) Math.pow(2,
									(int) mapState.zoom);
							Point3D pivotPos = data.center;
							float mapX = (float) (pivotPos.x - renderPos.x);
							float mapY = (float) (pivotPos.y - renderPos.y);
							float mapZ = (float) (pivotPos.z - renderPos.z);
							float[] points = data.offsets;
							float[] uvs = data.uvs;
							// The uv buffer is created on the first polygon that has uvs; if it
							// stays null, texture coordinates are disabled when drawing.
							if (uvs != null) {
								if (styleElements.pivot == null) {
									styleElements.pivot = new FloatBufferBuilder();
								}
								styleElements.pivot.ensureCapacity(
										styleElements.pivot.size + uvs.length);
							}

							// fill vertex and uv data buffers
							int count = points.length / 3;
							// Vertex k uses uvs[2k] and uvs[2k + 1], so uvs must hold two floats
							// for every three in offsets.
							for (int k = 0; k < count; k++) {
								styleElements.pointE.add(points[k * 3 + 0] + mapX,
										points[k * 3 + 1] + mapY,
										points[k * 3 + 2] + mapZ);
								if (uvs != null) {
									styleElements.pivot.add(uvs[k * 2 + 0]
											* scale, uvs[k * 2 + 1] * scale);
								}
							}
						}
					}

					// The color is premultiplied by alpha; for example, red 1 at alpha 0.5 is sent
					// as (0.5, 0, 0, 0.5).
					Color color = appearance.color;

					// fill with color
					gl.glPushMatrix();
					// Vertices are stored relative to the cached eye, and translating by cached
					// eye minus current eye puts them in the current eye frame without a rebuild.
					gl.glTranslatef(
							(float) (styleElements.lastRef.x - mapState.eye.x),
							(float) (styleElements.lastRef.y - mapState.eye.y),
							(float) (styleElements.lastRef.z - mapState.eye.z));
					gl.glColor4f(color.red * color.alpha, color.green
							* color.alpha, color.blue * color.alpha,
							color.alpha);
					// A style with no texture is drawn flat, and texturing is switched off.
					if (appearance.texture != null) {
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glBindTexture(GL10.GL_TEXTURE_2D,
									this.textureCache.getTexture(gl, appearance.texture));
					} else {
						gl.glDisable(GL10.GL_TEXTURE_2D);
					}
					for (int offset = 0; offset < styleElements.pointE.size / 3; offset += 65535) {
						int count = Math.min(65535, styleElements.pointE.size / 3
								- offset);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
								styleElements.pointE.getBuffer(offset * 3, count * 3));
						gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
						// Uv offsets step by 2 floats per vertex, the same vertex positions as the
						// 3-float steps in the vertex buffer.
						if (styleElements.pivot != null) {
							gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
									styleElements.pivot.getBuffer(offset * 2, count * 2));
							gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						} else {
							gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						}
						gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
					}
					gl.glPopMatrix();

					// Continues with the polygon's line style so that outlines are drawn over the
					// fill from the same batch.
					style = appearance.lineStyle;
				}
				if (style instanceof LineStyle) {
					LineStyle appearance = (LineStyle) style;
					List slot = styleElements.entries;

					Point3D center = mapState.eye;
					Texture texture = appearance.texture;
					// scale is half the texture width in map units and is used as the half-width
					// of the line quad.
					float scale = 0.5f * texture.width / mapState.scale;
					float lengthScale = texture.getHeight();
					// A texture more than one pixel tall is split along the line: v is computed
					// from distance along the strip, and segments may be clipped.
					boolean split = texture.bitmap.getHeight() > 1;
					// The cache is rebuilt when missing or when the scale changes by any amount;
					// with a split texture and clipping on, it is rebuilt on every call because
					// the clip depends on the current frustum.
					if (styleElements.maxRef == null
							|| styleElements.maxDist != mapState.scale
							|| (split && clipping)) {
						// rebuild buffers
						styleElements.pointC.clear();
						styleElements.pointD.clear();
						styleElements.maxRef = center;
						styleElements.maxDist = mapState.scale;
						for (Iterator j = slot.iterator(); j.hasNext();) {
							VectorElement element = (VectorElement) j.next();
							LineData data = (LineData) element.getGeometryData();

							// fill segment strips
							for (int s = 0; s < data.strips.length; s++) {
								LineStrip strip = data.strips[s];

								// Empty strips add nothing and skip the cap code below.
								if (strip.segments.length == 0) {
									continue;
								}
								// The first segment is kept so that a strip ending where it began
								// can also join its last segment back to it.
								LineSegment endSegment = strip.segments[0];

								// Running strip length in map units, which grows by each full
								// segment length even when that segment is clipped.
								float length = 0;
								for (int k = 0; k < strip.segments.length; k++) {
									LineSegment segment = strip.segments[k];

									float mapX1 = (float) (segment.startX - center.x);
									float mapY1 = (float) (segment.startY - center.y);
									float mapZ1 = (float) (segment.startZ - center.z);
									float mapX2 = (float) (segment.endX - center.x);
									float mapY2 = (float) (segment.endY - center.y);
									float mapZ2 = (float) (segment.endZ - center.z);

									// The default uvs take texture corners from texCoords indices
									// 0 and 1 and from 6 and 7, so an unsplit texture is stretched
									// once across each segment.
									float u1 = texture.texCoords[0];
									float v1 = texture.texCoords[1];
									float u2 = texture.texCoords[6];
									float v2 = texture.texCoords[7];

									if (split) {
										double[] mapPos1 = pointA;
										double[] mapPos2 = pointB;
										mapPos1[0] = segment.startX;
										mapPos1[1] = segment.startY;
										mapPos1[2] = segment.startZ;
										mapPos2[0] = segment.endX;
										mapPos2[1] = segment.endY;
										mapPos2[2] = segment.endZ;

										// Strip length before this segment, used as the base for
										// its v coordinates.
										float segmentStart = length;
										length += vectorLength(
												mapPos2[0] - mapPos1[0],
												mapPos2[1] - mapPos1[1],
												mapPos2[2] - mapPos1[2]);

										// check intersection
										if (!clipping
												|| mapState.frustum.clipSegment(mapPos1,
														mapPos2, scale)) {
											// Distances of the clipped endpoints from the
											// unclipped start, so v follows the true position
											// along the strip.
											float startDist = vectorLength(
													mapPos1[0] - segment.startX,
													mapPos1[1] - segment.startY,
													mapPos1[2] - segment.startZ);
											float endDist = vectorLength(
													mapPos2[0] - segment.startX,
													mapPos2[1] - segment.startY,
													mapPos2[2] - segment.startZ);
											// For example, with segmentStart 10, startDist 0,
											// endDist 5, lengthScale 16 and scale 4: start2 =
											// 10·16/4/2 = 20 and end2 = 15·16/4/2 = 30.
											float start2 = (segmentStart + startDist)
													* lengthScale / scale / 2;
											float end2 = (segmentStart + endDist)
													* lengthScale / scale / 2;

											// Quad corners now use the clipped endpoints instead
											// of the raw ones.
											mapX1 = (float) (mapPos1[0] - center.x);
											mapY1 = (float) (mapPos1[1] - center.y);
											mapZ1 = (float) (mapPos1[2] - center.z);
											mapX2 = (float) (mapPos2[0] - center.x);
											mapY2 = (float) (mapPos2[1] - center.y);
											mapZ2 = (float) (mapPos2[2] - center.z);

											// Both values subtract floor(start2), so v1 stays in
											// [0, 1) while v2 keeps the full span; in the example,
											// v1 = 0 and v2 = 10, and the texture repeats across
											// the segment.
											v1 = (start2 - (float) Math
													.floor(start2));
											v2 = (end2 - (float) Math
													.floor(start2));
										} else {
											// A segment that clipSegment rejects adds neither a
											// quad nor a join.
											continue;
										}
									}

									// Same corner offsets as in drawBillboard, but using the
									// texture-based half-width.
									float bx1 = mapX1 + -scale * segment.normalX;
									float by1 = mapY1 + -scale * segment.normalY;
									float bz1 = mapZ1 + -scale * segment.normalZ;
									float bx2 = mapX2 + -scale * segment.normalX;
									float by2 = mapY2 + -scale * segment.normalY;
									float bz2 = mapZ2 + -scale * segment.normalZ;
									float ax1 = mapX1 + scale * segment.normalX;
									float ay1 = mapY1 + scale * segment.normalY;
									float az1 = mapZ1 + scale * segment.normalZ;
									float ax2 = mapX2 + scale * segment.normalX;
									float ay2 = mapY2 + scale * segment.normalY;
									float az2 = mapZ2 + scale * segment.normalZ;

									// draw segment quad
									styleElements.pointC.add(bx1, by1, bz1);
									// The b side gets u1 and the a side u2; the start of the
									// segment gets v1 and the end gets v2.
									styleElements.pointD.add(u1, v1);
									styleElements.pointC.add(ax1, ay1, az1);
									styleElements.pointD.add(u2, v1);
									styleElements.pointC.add(bx2, by2, bz2);
									styleElements.pointD.add(u1, v2);
									styleElements.pointC.add(ax1, ay1, az1);
									styleElements.pointD.add(u2, v1);
									styleElements.pointC.add(ax2, ay2, az2);
									styleElements.pointD.add(u2, v2);
									styleElements.pointC.add(bx2, by2, bz2);
									styleElements.pointD.add(u1, v2);

									// Any nonzero lineJoin fills the gap at this segment's end
									// point toward the next segment.
									if (appearance.lineJoin != 0) {
										// draw corner patch
										LineSegment endDirection;
										// The last segment joins back to the first only when the
										// strip closes on itself; otherwise it gets no join.
										if (k + 1 < strip.segments.length) {
											endDirection = strip.segments[k + 1];
										} else if (segment.endX == endSegment.startX
												&& segment.endY == endSegment.startY
												&& segment.endZ == endSegment.startZ) {
											endDirection = endSegment;
										} else {
											continue;
										}

										// This segment's direction dotted with the next segment's
										// normal shows which side of the centerline the gap lies
										// on.
										float dotProduct = segment.dirX
												* endDirection.normalX + segment.dirY
												* endDirection.normalY + segment.dirZ
												* endDirection.normalZ;
										LineSegment startDirection;
										float sign;
										// When the dot product is negative, the offset is negated
										// and the two segments swap roles, so the patch still runs
										// from startDirection's normal to endDirection's normal.
										if (dotProduct < 0) {
											sign = -scale;
											startDirection = endDirection;
											endDirection = segment;
										} else {
											sign = scale;
											startDirection = segment;
										}

										// First patch corner: the end point pushed out along
										// startDirection's normal by the signed half-width.
										float ex1 = mapX2 + startDirection.normalX
												* sign;
										float ey1 = mapY2 + startDirection.normalY
												* sign;
										float ez1 = mapZ2 + startDirection.normalZ
												* sign;
										// lineJoin 1 closes the gap with one triangle: the two
										// offset corners and the joint point. Any other nonzero
										// value uses a fan.
										if (appearance.lineJoin == 1) {
											float ex2 = mapX2 + endDirection.normalX
													* sign;
											float ey2 = mapY2 + endDirection.normalY
													* sign;
											float ez2 = mapZ2 + endDirection.normalZ
													* sign;

											styleElements.pointC.add(ex1, ey1,
													ez1);
											styleElements.pointD.add(u2, v2);
											styleElements.pointC.add(ex2, ey2,
													ez2);
											styleElements.pointD.add(u2, v2);
											styleElements.pointC.add(mapX2,
													mapY2, mapZ2);
											styleElements.pointD.add(
													(u1 + u2) / 2, v2);
										} else {

											// The angle between the two normals; clamping the dot
											// product to [-1, 1] keeps rounding error from making
											// acos return NaN.
											float radianAngle = (float) Math
													.acos(TileSizer.clamp(startDirection.normalX * endDirection.normalX
															+ startDirection.normalY
															* endDirection.normalY
															+ startDirection.normalZ
															* endDirection.normalZ, -1.0, 1.0));
											// Step count is ceil(angle in degrees × texture width
											// × 4e-7); for example, 90° at width 64 gives
											// ceil(0.0023) = 1, and at width 40000 gives
											// ceil(1.44) = 2. A zero angle gives 0 steps and no
											// triangles.
											int degrees = (int) Math
													.ceil(57.29578f
															* radianAngle
															* texture.width
															* 4.0E-7f);

											for (int step = 0; step < degrees; step++) {
												// The step fraction runs from 1/degrees up to 1, so
												// the last fan vertex lands exactly on
												// endDirection's normal.
												float interp = (step + 1)
														/ (float) degrees;

												// The normals are blended linearly and then divided
												// by their length, so each fan vertex sits exactly
												// one half-width from the joint.
												float nx = interp
														* endDirection.normalX
														+ (1 - interp)
														* startDirection.normalX;
												float ny = interp
														* endDirection.normalY
														+ (1 - interp)
														* startDirection.normalY;
												float nz = interp
														* endDirection.normalZ
														+ (1 - interp)
														* startDirection.normalZ;
												float dx = (float) Math
														.sqrt(nx * nx + ny * ny
																+ nz * nz);
												float vx2 = mapX2 + sign * nx
														/ dx;
												float vy2 = mapY2 + sign * ny
														/ dx;
												float vz2 = mapZ2 + sign * nz
														/ dx;

												// Each fan triangle runs from the previous edge
												// point to the new one and back to the joint, with
												// the joint at the middle of the u range.
												styleElements.pointC.add(ex1, ey1,
														ez1);
												styleElements.pointD.add(u2, v2);
												styleElements.pointC
														.add(vx2, vy2, vz2);
												styleElements.pointD.add(u2, v2);
												styleElements.pointC.add(mapX2,
														mapY2, mapZ2);
												styleElements.pointD.add(
														(u1 + u2) / 2, v2);
												// The new edge point becomes the start of the next
												// fan triangle.
												ex1 = vx2;
												ey1 = vy2;
												ez1 = vz2;
											}
										}
									}
								}

								// handle line ends
								if (appearance.lineCap != 0) {
									// check line is not a loop
									LineSegment startSegment = strip.segments[0];
									LineSegment currentSegment = strip.segments[strip.segments.length - 1];
									// A closed strip has no free ends, so continue moves on to the
									// next strip with no caps.
									if (startSegment.startX == currentSegment.endX
											&& startSegment.startY == currentSegment.endY
											&& startSegment.startZ == currentSegment.endZ) {
										continue;
									}
									// cap both ends of strip
									if (appearance.lineCap == 1) {
										// lineCap 1 caps the ends with square extensions; 1f
										// selects the strip's start and -1f its end.
										addWallQuads(styleElements,
												startSegment, appearance, 1f,
												mapState);
										addWallQuads(styleElements,
												currentSegment, appearance, -1f,
												mapState);
									} else {
										// Any other nonzero lineCap caps the ends with round fans.
										addCapQuads(styleElements, startSegment,
												appearance, 1f, mapState);
										addCapQuads(styleElements,
												currentSegment, appearance, -1f,
												mapState);
									}
								}
							}
						}
					}

					Color color = appearance.color;

					// fill with color
					gl.glPushMatrix();
					// Line vertices are relative to the eye at rebuild time, so this translation
					// makes up for eye movement since then.
					gl.glTranslatef(
							(float) (styleElements.maxRef.x - mapState.eye.x),
							(float) (styleElements.maxRef.y - mapState.eye.y),
							(float) (styleElements.maxRef.z - mapState.eye.z));
					gl.glColor4f(color.red * color.alpha, color.green
							* color.alpha, color.blue * color.alpha,
							color.alpha);
					// Lines are always textured, so a LineStyle reaching this point must have a
					// texture.
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glBindTexture(GL10.GL_TEXTURE_2D,
								this.textureCache.getTexture(gl, appearance.texture));

					// Vertex and uv buffers gain entries in matching pairs everywhere above,
					// including in the cap helpers, so the 65535-vertex chunks line up in both.
					for (int offset = 0; offset < styleElements.pointC.size / 3; offset += 65535) {
						int count = Math.min(65535, styleElements.pointC.size / 3
								- offset);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
								styleElements.pointC.getBuffer(offset * 3, count * 3));
						gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
								styleElements.pointD.getBuffer(offset * 2, count * 2));
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
					}

					gl.glPopMatrix();

					// Continues with the line's point style, so markers are drawn from the same
					// batch.
					style = appearance.pointStyle;
				}
				if (style instanceof PointStyle) {
					PointStyle appearance = (PointStyle) style;
					List slot = styleElements.entries;
					// Point caches are keyed on the exact scale; eye movement alone only changes
					// the translation below.
					if (styleElements.minRef == null
							|| styleElements.minDist != mapState.scale) {
						// rebuild vertex cache
						Point3D renderPos = mapState.eye;
						Texture texture = appearance.texture;
						// Half of the texture's pixel size converted to map units; for example, a
						// 32-wide texture at scale 4 gives a half-width of 4.
						float halfWidth = 0.5f * texture.width / mapState.scale;
						float halfHeight = 0.5f * texture.height / mapState.scale;
						// Corner 1 (−w, −h) takes the uv from indices 0 and 1, corner 3 (+w, −h)
						// from 6 and 1, corner 2 (−w, +h) from 0 and 7, and corner 4 (+w, +h) from
						// 6 and 7.
						float u1 = texture.texCoords[0];
						float v1 = texture.texCoords[1];
						float u2 = texture.texCoords[6];
						float v2 = texture.texCoords[1];
						float u3 = texture.texCoords[0];
						float v3 = texture.texCoords[7];
						float u4 = texture.texCoords[6];
						float v4 = texture.texCoords[7];

						styleElements.pointA.clear();
						styleElements.pointB.clear();

						styleElements.minRef = renderPos;
						styleElements.minDist = mapState.scale;
						for (Iterator j = slot.iterator(); j.hasNext();) {
							VectorElement element = (VectorElement) j.next();
							PointData data = (PointData) element.getGeometryData();

							for (int k = 0; k < data.vertices.length; k++) {
								MeshVertex vertex = data.vertices[k];
								float mapX = (float) (vertex.mapX - renderPos.x);
								float mapY = (float) (vertex.mapY - renderPos.y);
								float mapZ = (float) (vertex.mapZ - renderPos.z);
								float x1 = -(halfWidth * vertex.dirX)
										- halfHeight * vertex.offsetX + mapX;
								float y1 = -(halfWidth * vertex.dirY)
										- halfHeight * vertex.offsetY + mapY;
								float z1 = -(halfWidth * vertex.dirZ)
										- halfHeight * vertex.offsetZ + mapZ;
								float x2 = -(halfWidth * vertex.dirX)
										+ halfHeight * vertex.offsetX + mapX;
								float y2 = -(halfWidth * vertex.dirY)
										+ halfHeight * vertex.offsetY + mapY;
								float z2 = -(halfWidth * vertex.dirZ)
										+ halfHeight * vertex.offsetZ + mapZ;
								float x3 = (halfWidth * vertex.dirX)
										- halfHeight * vertex.offsetX + mapX;
								float y3 = (halfWidth * vertex.dirY)
										- halfHeight * vertex.offsetY + mapY;
								float z3 = (halfWidth * vertex.dirZ)
										- halfHeight * vertex.offsetZ + mapZ;
								float x4 = (halfWidth * vertex.dirX)
										+ halfHeight * vertex.offsetX + mapX;
								float y4 = (halfWidth * vertex.dirY)
										+ halfHeight * vertex.offsetY + mapY;
								float z4 = (halfWidth * vertex.dirZ)
										+ halfHeight * vertex.offsetZ + mapZ;

								// Triangles (1, 3, 2) and (3, 4, 2) cover the quad, with each
								// position paired with its uv in pointB.
								styleElements.pointA.add(x1, y1, z1);
								styleElements.pointB.add(u1, v1);
								styleElements.pointA.add(x3, y3, z3);
								styleElements.pointB.add(u2, v2);
								styleElements.pointA.add(x2, y2, z2);
								styleElements.pointB.add(u3, v3);
								styleElements.pointA.add(x3, y3, z3);
								styleElements.pointB.add(u2, v2);
								styleElements.pointA.add(x4, y4, z4);
								styleElements.pointB.add(u4, v4);
								styleElements.pointA.add(x2, y2, z2);
								styleElements.pointB.add(u3, v3);
							}
						}
					}

					Color color = appearance.color;

					// fill with color
					gl.glPushMatrix();
					// Same eye correction as for polygons and lines, using the point cache's
					// reference position.
					gl.glTranslatef(
							(float) (styleElements.minRef.x - mapState.eye.x),
							(float) (styleElements.minRef.y - mapState.eye.y),
							(float) (styleElements.minRef.z - mapState.eye.z));
					gl.glColor4f(color.red * color.alpha, color.green
							* color.alpha, color.blue * color.alpha,
							color.alpha);
					gl.glEnable(GL10.GL_TEXTURE_2D);
					gl.glBindTexture(GL10.GL_TEXTURE_2D,
								this.textureCache.getTexture(gl, appearance.texture));

					for (int offset = 0; offset < styleElements.pointA.size / 3; offset += 65535) {
						int count = Math.min(65535, styleElements.pointA.size / 3
								- offset);
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0,
								styleElements.pointA.getBuffer(offset * 3, count * 3));
						gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
								styleElements.pointB.getBuffer(offset * 2, count * 2));
						gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
						gl.glDrawArrays(GL10.GL_TRIANGLES, 0, count);
					}
					gl.glPopMatrix();
				}
			}

			// Resets the current color to opaque white after the premultiplied style colors.
			gl.glColor4f(1f, 1f, 1f, 1f);

			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}

	/**
	 * Drops all batches but keeps lastVersion, so setup refills them only once the source revision
	 * changes; the gl argument is not used.
	 */
	@Override
	public final void cleanup(GL10 gl) {
		batches.clear();
	}

	/**
	 * Square cap: adds a rectangle one half-width deep past one end of a strip. scale 1 uses the
	 * segment start and extends it back against dir; scale -1 uses the segment end and extends it
	 * forward along dir.
	 */
	private static void addWallQuads(StyleBatch styleElements, LineSegment endPoint,
			LineStyle style, float scale, MapState mapState) {
		// draw square line cap
		float width = 0.5f * style.texture.width / mapState.scale;

		Texture texture = style.texture;
		// For scale -1, the cap sits at the segment's end point.
		float mapX1 = (float) ((scale > 0 ? endPoint.startX : endPoint.endX) - mapState.eye.x);
		float mapY1 = (float) ((scale > 0 ? endPoint.startY : endPoint.endY) - mapState.eye.y);
		float mapZ1 = (float) ((scale > 0 ? endPoint.startZ : endPoint.endZ) - mapState.eye.z);

		float u1 = texture.texCoords[0];
		float u2 = texture.texCoords[6];
		// The start cap takes v from texCoords index 1 and the end cap from index 7, matching the
		// v at that end of an unsplit line.
		float v1 = scale > 0 ? texture.texCoords[1] : texture.texCoords[7];

		// The point one half-width past the end, along the line.
		float x1 = mapX1 + -scale * endPoint.dirX * width;
		float y1 = mapY1 + -scale * endPoint.dirY * width;
		float z1 = mapZ1 + -scale * endPoint.dirZ * width;
		// x2 and x4 are the line's two edge corners at the end point.
		float x2 = mapX1 + scale * endPoint.normalX * width;
		float y2 = mapY1 + scale * endPoint.normalY * width;
		float z2 = mapZ1 + scale * endPoint.normalZ * width;
		// x3 and x5 are those edge corners pushed one half-width past the end, which completes the
		// rectangle.
		float x3 = mapX1 + -scale * endPoint.dirX * width + scale * endPoint.normalX
				* width;
		float y3 = mapY1 + -scale * endPoint.dirY * width + scale * endPoint.normalY
				* width;
		float z3 = mapZ1 + -scale * endPoint.dirZ * width + scale * endPoint.normalZ
				* width;
		float x4 = mapX1 + -scale * endPoint.normalX * width;
		float y4 = mapY1 + -scale * endPoint.normalY * width;
		float z4 = mapZ1 + -scale * endPoint.normalZ * width;
		float x5 = x1 + -scale * endPoint.normalX * width;
		float y5 = y1 + -scale * endPoint.normalY * width;
		float z5 = z1 + -scale * endPoint.normalZ * width;

		// Triangles (2, 4, 3) and (4, 5, 3) fill the rectangle; every vertex uses v1, so the cap
		// repeats one row of the texture.
		styleElements.pointC.add(x2, y2, z2);
		styleElements.pointD.add(u1, v1);
		styleElements.pointC.add(x4, y4, z4);
		styleElements.pointD.add(u2, v1);
		styleElements.pointC.add(x3, y3, z3);
		styleElements.pointD.add(u1, v1);
		styleElements.pointC.add(x4, y4, z4);
		styleElements.pointD.add(u2, v1);
		styleElements.pointC.add(x5, y5, z5);
		styleElements.pointD.add(u2, v1);
		styleElements.pointC.add(x3, y3, z3);
		styleElements.pointD.add(u1, v1);
	}

	/**
	 * Round cap: a fan of 2 × partCount triangles around one end point that sweeps from one edge
	 * of the line to the other through the point past the end.
	 */
	private static void addCapQuads(StyleBatch styleElements,
			LineSegment endPoint, LineStyle style, float scale, MapState mapState) {
		// draw end cap
		float mapX1 = (float) ((scale > 0 ? endPoint.startX : endPoint.endX) - mapState.eye.x);
		float mapY1 = (float) ((scale > 0 ? endPoint.startY : endPoint.endY) - mapState.eye.y);
		float mapZ1 = (float) ((scale > 0 ? endPoint.startZ : endPoint.endZ) - mapState.eye.z);

		// The fan takes the same single row of the texture as the square cap, with the center at
		// the middle of the u range.
		Texture texture = style.texture;
		float u1 = texture.texCoords[0];
		float u2 = texture.texCoords[6];
		float v1 = scale > 0 ? texture.texCoords[1] : texture.texCoords[7];

		float width = 0.5f * style.texture.width / mapState.scale;
		// The fan starts at the edge corner against scale × normal.
		float x1 = mapX1 + -scale * endPoint.normalX * width;
		float y1 = mapY1 + -scale * endPoint.normalY * width;
		float z1 = mapZ1 + -scale * endPoint.normalZ * width;
		// For example, width 64 gives ceil(90 × 64 × 4e-7) = ceil(0.0023) = 1 part, so the cap is
		// 2 triangles.
		int partCount = (int) Math.ceil(90.0f * style.texture.width * 4.0E-7f);
		for (int k = 0; k < 2 * partCount; k++) {
			float x2, y2, z2;
			// u falls from 1 toward −1 while v rises to 1 and falls back. With 1 part, step 0
			// gives (0, 1), the point straight past the end, and step 1 gives (−1, 0), the
			// opposite edge.
			float u = 1f - (k + 1) / (float) (partCount);
			float v = (k + 1) / (float) (partCount);
			if (v > 1f) {
				v = 2f - v;
			}
			// Blends the normal and direction vectors, negated by scale, so the sweep goes outward
			// from whichever end is being capped.
			float dx = -scale * (u * endPoint.normalX + v * endPoint.dirX);
			float dy = -scale * (u * endPoint.normalY + v * endPoint.dirY);
			float dz = -scale * (u * endPoint.normalZ + v * endPoint.dirZ);
			// Dividing by the length puts every fan point exactly one half-width from the end
			// point.
			float norm = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
			x2 = mapX1 + dx * width / norm;
			y2 = mapY1 + dy * width / norm;
			z2 = mapZ1 + dz * width / norm;

			// Triangle from the previous rim point to the new one and back to the end point.
			styleElements.pointC.add(x1, y1, z1);
			styleElements.pointD.add(u2, v1);
			styleElements.pointC.add(x2, y2, z2);
			styleElements.pointD.add(u2, v1);
			styleElements.pointC.add(mapX1, mapY1, mapZ1);
			styleElements.pointD.add((u1 + u2) / 2, v1);

			// The new rim point starts the next triangle, so the fan has no gaps.
			x1 = x2;
			y1 = y2;
			z1 = z2;
		}
	}
}
