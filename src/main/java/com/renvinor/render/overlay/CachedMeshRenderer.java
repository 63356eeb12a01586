/*
 * Caches per-model and per-texture state for the models of an opacity layer and draws the ready
 * models in the overlay pass. setup must run each frame before drawing: it rebuilds visibility
 * from the layer's elements, creates textures for newly referenced sources, uploads a limited
 * number of them, and marks a model drawn once every texture it references is uploaded. It then
 * keeps a loaded child or parent on screen while a neighbour is still loading, and finally deletes
 * every node and texture left invisible. drawBillboard draws drawn models in id colors for picking
 * through NodeDrawCallback, and draw renders them normally with the layer opacity as alpha-test
 * reference.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.MapState;
import com.renvinor.geom.Point3D;
import com.renvinor.graphics.DrawMode;
import com.renvinor.render.Model;
import com.renvinor.render.Texture;
import com.renvinor.nml.VectorElement;
import com.renvinor.nml.ModelRef;
import com.renvinor.nml.NMLModel;
import com.renvinor.nml.NMLModelData;
import com.renvinor.nml.NMLModelProxy;
import com.renvinor.render.geometry.FrameState;
import com.renvinor.util.ConvertUtils;
import com.renvinor.util.LongEntry;
import com.renvinor.util.LongHashMap;
import com.renvinor.util.MatrixUtils;
import com.renvinor.vectorlayers.OpacityLayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class CachedMeshRenderer implements BillboardRenderer {
	private final OpacityLayer map;
	/**
	 * Keyed by model id; an entry survives a frame only if setup leaves it visible.
	 */
	private final LongHashMap nodes; // <Long, NodeState>
	/**
	 * Keyed by ModelRef.modelId and shared by every model that references the same id, so one
	 * texture is created and uploaded once for all of them.
	 */
	private final LongHashMap meshes; // <Long, MeshState>

	public CachedMeshRenderer(OpacityLayer map) {
		this.map = map;
		this.nodes = new LongHashMap();
		this.meshes = new LongHashMap();
	}

	@Override
	public final Point3D projectBillboard(VectorElement pos, MapState viewState, Point3D targetPos) {
		// Proxies are tested first; for either model type the stored anchor point replaces
		// targetPos, and any other element gets targetPos back unchanged.
		if (pos instanceof NMLModelProxy) {
			NMLModelProxy proxy = (NMLModelProxy) pos;
			targetPos = proxy.getProxyData().point;
		} else if (pos instanceof NMLModel) {
			NMLModel node = (NMLModel) pos;
			targetPos = node.getNmlData().point;
		}
		return targetPos;
	}

	@Override
	public final void setup(GL10 gl) {
		// mark all invisible
		for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
			NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
			nodeState.visible = false;
		}
		for (Iterator meshIterator = meshes.iterator(); meshIterator.hasNext();) {
			MeshState meshState = (MeshState) ((LongEntry) meshIterator.next()).value;
			meshState.visible = false;
		}

		// mark visible
		List elements = map.isVisible() ? map.getElements() : null;
		// A hidden layer or a null list yields no elements, so no entry becomes visible and the
		// cleanup loops at the end remove every node and mesh.
		List visibleNodes = (elements != null ? elements : new ArrayList()); // visible nodes
		for (Iterator nodeIterator = visibleNodes.iterator(); nodeIterator.hasNext();) {
			// Each element is cast to NMLModel, so the layer must hold only models.
			NMLModel item = (NMLModel) nodeIterator.next();
			NodeState nodeState = (NodeState) nodes.get(item.getId());
			if (nodeState == null) {
				nodeState = new NodeState(item);
				nodes.put(item.getId(), nodeState);
			}

			// all textures are visible by definition
			Model model = nodeState.node.getNmlData().model;
			for (Iterator refIterator = nodeState.node.getNmlData().properties.entrySet().iterator(); refIterator
					.hasNext();) {
				Map.Entry ref = (Map.Entry) refIterator.next();
				String key = (String) ref.getKey();
				ModelRef value = (ModelRef) ref.getValue();
				// A mesh already cached for this id is reused even when another model created it.
				MeshState meshState = (MeshState) meshes.get(value.modelId);
				if (meshState == null) {
					Texture mesh = new Texture(value.source);
					meshState = new MeshState(mesh);
					meshes.put(value.modelId, meshState);
				}
				// The texture is bound before it is uploaded, so a model can hold a texture that
				// is not on the GPU yet; the drawn flag keeps it from being drawn until then.
				model.setTexture(key, meshState.mesh);
				meshState.visible = true;

				// node is not drawn until all meshes are loaded
				if (meshState.uploaded == false) {
					// Only clears drawn, so an already drawn model that gains a new pending
					// texture stops drawing; setting it back is left to the readiness pass below.
					nodeState.drawn = false;
				}
			}

			// node is visible by definition
			nodeState.visible = true;
		}

		// upload visible meshes within a budget
		int uploadsLeft = 512 * 1024;
		// Iteration order of the map decides which pending meshes get this frame's budget first.
		for (Iterator meshIterator = meshes.iterator(); meshIterator.hasNext();) {
			MeshState meshState = (MeshState) ((LongEntry) meshIterator.next()).value;
			if (meshState.visible == false) {
				continue;
			} else if (meshState.uploaded) {
				continue;
			}

			// upload
			Texture mesh = meshState.mesh;
			// Meshes not visible this frame are never uploaded here and are deleted further down
			// instead.
			mesh.upload(gl);
			meshState.uploaded = true;

			// Each upload costs its byteSize plus 128K, and the upload that crosses the budget
			// still happens. With byteSize 0 this allows five uploads per frame (384K, 256K, 128K,
			// 0, then -128K stops). The remaining meshes wait for later frames.
			uploadsLeft -= mesh.byteSize + 128 * 1024;
			if (uploadsLeft < 0) {
				break;
			}
		}

		// determine which nodes can be drawn
		for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
			NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
			if (nodeState.visible == false) {
				continue;
			} else if (nodeState.drawn) {
				continue;
			}

			// all meshes loaded?
			boolean allMeshesReady = true;
			for (Iterator refIterator = nodeState.node.getNmlData().properties.entrySet().iterator(); refIterator
					.hasNext();) {
				Map.Entry ref = (Map.Entry) refIterator.next();
				ModelRef value = (ModelRef) ref.getValue();
				MeshState meshState = (MeshState) meshes.get(value.modelId);

				// After the loop above, every id referenced by a visible node has an entry, so in
				// practice this waits only on uploads.
				if ((meshState == null) || (meshState.uploaded == false)) {
					allMeshesReady = false;
					break;
				}
			}
			// Example: a model with two textures where only one fit in this frame's budget stays
			// undrawn and is checked again next frame.
			nodeState.drawn = allMeshesReady;
		}

		// keep a drawable child of each visible node that cannot be drawn yet
		for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
			NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
			if (nodeState.visible == false) {
				continue;
			} else if (nodeState.drawn) {
				continue;
			}
			// Only the first drawn child in getChildIds order is kept; markReachable makes it and
			// its meshes visible so cleanup keeps them while this parent loads.
			long[] children = nodeState.node.getChildIds();
			for (int i = 0; i < children.length; i++) {
				NodeState child = (NodeState) nodes.get(children[i]);
				if ((child != null) && child.drawn) {
					markReachable(child);
					break;
				}
			}
		}

		// keep drawn nodes whose visible children cannot be drawn yet
		for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
			NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
			// Only nodes that left the view but are still drawn are candidates here.
			if (nodeState.visible) {
				continue;
			} else if (nodeState.drawn == false) {
				continue;
			}
			// A drawn child ends the scan without keeping this parent; reaching a visible child
			// that is not drawn first keeps the parent and its meshes for this frame.
			long[] children = nodeState.node.getChildIds();
			for (int i = 0; i < children.length; i++) {
				NodeState child = (NodeState) nodes.get(children[i]);
				if (child == null) {
					continue;
				} else if (child.drawn) {
					break;
				} else if (child.visible) {
					markReachable(nodeState);
					break;
				}
			}
		}

		// cleanup invisible nodes
		for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
			NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
			if (nodeState.visible == false) {
				// Removal runs after both fallback passes so markReachable can keep entries first;
				// a removed model that reappears gets a fresh NodeState with drawn false.
				nodeIterator.remove();
			}
		}

		// cleanup invisible meshes
		for (Iterator meshIterator = meshes.iterator(); meshIterator.hasNext();) {
			MeshState meshState = (MeshState) ((LongEntry) meshIterator.next()).value;
			if (meshState.visible == false) {
				// The GL texture is released before the entry is dropped, so a mesh that returns
				// later gets a new Texture and is uploaded again.
				meshState.mesh.delete(gl);
				meshIterator.remove();
			}
		}
	}

	/**
	 * Makes the node and each cached mesh it references visible; ids with no MeshState are skipped
	 * and no mesh is created here.
	 */
	private void markReachable(NodeState nodeState) {
		for (Iterator refIterator = nodeState.node.getNmlData().properties.values().iterator(); refIterator.hasNext();) {
			ModelRef ref = (ModelRef) refIterator.next();
			MeshState meshState = (MeshState) meshes.get(ref.modelId);
			if (meshState != null) {
				meshState.visible = true;
			}
		}
		nodeState.visible = true;
	}

	@Override
	public final void drawBillboard(GL10 gl, MapState viewState, FrameState framebuffer, RenderPass pass) {
		// Only the overlay pass draws; other passes leave GL state untouched.
		if (pass == RenderPass.OVERLAY) {
			// untextured drawing without culling
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			Point3D origin = viewState.eye;

			for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
				NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
				if (nodeState.drawn == false) {
					continue;
				}

				NMLModelData data = nodeState.node.getNmlData();
				// The transform is copied into the shared scratch matrix so the eye can be
				// subtracted from its translation without changing the model data.
				for (int i = 0; i < 16; i++) {
					modelViewMatrix[i] = data.transform[i];
				}
				// Elements 12 to 14 are the translation in the column-major layout glMultMatrixf
				// reads; making it eye-relative keeps values small before the float copy.
				modelViewMatrix[12] -= origin.x;
				modelViewMatrix[13] -= origin.y;
				modelViewMatrix[14] -= origin.z;

				// cull by the sign of the model's z axis against the origin offset
				if ((modelViewMatrix[8] * (data.point.x - origin.x))
						+ (modelViewMatrix[9] * (data.point.y - origin.y))
						+ (modelViewMatrix[10] * (data.point.z - origin.z)) > 0.0) {
					// Example: with a z column of (0,0,1) and the anchor 5 units above the eye in
					// z, the sum is 5 and the model is skipped; 5 below gives -5 and it is drawn.
					continue;
				}

				// copy matrix
				MatrixUtils.copyAsFloats(modelViewMatrixFloat, modelViewMatrix);

				// draw model
				gl.glPushMatrix();

				// apply actual world transform
				gl.glMultMatrixf(modelViewMatrixFloat, 0);

				// create selection callback
				NMLModel rendered = nodeState.node;
				// With a framebuffer, each drawn model takes the next id, is drawn in that id's
				// flat color, and gets a callback stored under the id so a picked pixel maps back
				// to this model; a null placeholder is appended to items for it.
				if (framebuffer != null) {
					NodeDrawCallback drawCallback = new NodeDrawCallback(this, viewState, pass, rendered);
					float[] color = ConvertUtils.idToColor(framebuffer.nextId);
					gl.glColor4f(color[0], color[1], color[2], 1.0f);
					framebuffer.items.add(null);
					framebuffer.buffer.put(framebuffer.nextId, drawCallback);
					framebuffer.nextId++;
				}

				// draw nodes
				DrawMode mode = (framebuffer == null ? DrawMode.DRAW_VERTEX_IDS : DrawMode.DRAW_CONST);
				data.model.draw(gl, mode);
				gl.glPopMatrix();
			}

			// Restores white and face culling; GL_TEXTURE_2D is not re-enabled here.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	/**
	 * Float copy of the scratch matrix, in the form glMultMatrixf takes.
	 */
	private float[] modelViewMatrixFloat = new float[16];

	/**
	 * Scratch matrix shared by draw and drawBillboard and overwritten for each model.
	 */
	private double[] modelViewMatrix = new double[16];

	/**
	 * Alpha-test function and reference read in draw and restored after it; only filled when gl is
	 * a GL11.
	 */
	private int[] savedAlphaFunc = new int[1];

	private float[] savedAlphaRef = new float[1];

	@Override
	public final void draw(GL10 gl, MapState viewState, RenderPass pass) {
		if (pass == RenderPass.OVERLAY) {
			// untextured drawing without culling
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// save the alpha test and use the layer opacity as reference
			if (gl instanceof GL11) {
				GL11 vbo = (GL11) gl;
				vbo.glGetIntegerv(GL11.GL_ALPHA_TEST_FUNC, savedAlphaFunc, 0);
				vbo.glGetFloatv(GL11.GL_ALPHA_TEST_REF, savedAlphaRef, 0);
				// Fragments pass only when their alpha is greater than the layer opacity; for
				// example opacity 0.3 discards fragments with alpha 0.3 or less.
				gl.glAlphaFunc(GL10.GL_GREATER, this.map.getOpacity());
			}

			Point3D origin = viewState.eye;

			for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
				NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
				if (nodeState.drawn == false) {
					continue;
				}

				NMLModelData data = nodeState.node.getNmlData();
				for (int i = 0; i < 16; i++) {
					modelViewMatrix[i] = data.transform[i];
				}
				modelViewMatrix[12] -= origin.x;
				modelViewMatrix[13] -= origin.y;
				modelViewMatrix[14] -= origin.z;

				// cull by the sign of the model's z axis against the origin offset
				if ((modelViewMatrix[8] * (data.point.x - origin.x))
						+ (modelViewMatrix[9] * (data.point.y - origin.y))
						+ (modelViewMatrix[10] * (data.point.z - origin.z)) > 0.0) {
					continue;
				}

				// copy matrix
				MatrixUtils.copyAsFloats(modelViewMatrixFloat, modelViewMatrix);

				// draw model
				gl.glPushMatrix();

				// apply actual world transform
				gl.glMultMatrixf(modelViewMatrixFloat, 0);

				// draw nodes
				DrawMode mode = DrawMode.DRAW_NORMAL;
				data.model.draw(gl, mode);
				gl.glPopMatrix();
			}

			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			gl.glEnable(GL10.GL_CULL_FACE);
			if (gl instanceof GL11) {
				// Same GL11 check as the save, so the restore only uses values read during this
				// call.
				gl.glAlphaFunc(savedAlphaFunc[0], savedAlphaRef[0]);
			}
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	@Override
	public final boolean isActive() {
		// Returns false as soon as a visible model is still waiting for textures; true when every
		// visible model is drawn, including when there are none.
		for (Iterator nodeIterator = nodes.iterator(); nodeIterator.hasNext();) {
			NodeState nodeState = (NodeState) ((LongEntry) nodeIterator.next()).value;
			if ((nodeState.visible == true) && (nodeState.drawn == false)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void cleanup(GL10 gl) {
		// Deletes every cached texture, uploaded or not, then empties both maps so the next setup
		// starts from nothing.
		for (Iterator it = meshes.values().iterator(); it.hasNext();) {
			MeshState meshState = (MeshState) it.next();
			meshState.mesh.delete(gl);
		}
		nodes.clear();
		meshes.clear();
	}
}
