/*
 * Selection callback that CachedMeshRenderer stores in the frame's id buffer for one drawn model.
 * createTexture turns the picked surface id bytes into an int and returns the matching proxy, or
 * the model itself when it has no proxies; release redraws the owner's overlay with a null
 * framebuffer, which selects DRAW_VERTEX_IDS drawing.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.MapState;
import com.renvinor.nml.VectorElement;
import com.renvinor.nml.NMLModel;
import com.renvinor.render.geometry.TextureFactory;
import com.renvinor.util.ConvertUtils;

import javax.microedition.khronos.opengles.GL10;

final class NodeDrawCallback implements TextureFactory {
	final CachedMeshRenderer owner;
	final MapState viewState;
	final RenderPass mode;
	final NMLModel node;

	NodeDrawCallback(CachedMeshRenderer owner, MapState viewState, RenderPass mode, NMLModel node) {
		this.owner = owner;
		this.viewState = viewState;
		this.mode = mode;
		this.node = node;
	}

	@Override
	public final VectorElement createTexture(byte[] surfaceId) {
		VectorElement proxy = null;
		if (node.getProxies() == null) {
			proxy = this.node;
		} else {
			int id = ConvertUtils.bytesToInt(surfaceId);
			proxy = (VectorElement) node.getProxies().get(id);
		}
		return proxy;
	}

	@Override
	public final void release(GL10 gl) {
		owner.drawBillboard(gl, viewState, null, mode);
	}
}
