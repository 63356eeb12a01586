/*
 * Per-model entry of CachedMeshRenderer: visible this frame, drawn once textures are uploaded.
 */
package com.renvinor.render.overlay;

import com.renvinor.nml.NMLModel;

final class NodeState {
	final NMLModel node;
	boolean visible;
	boolean drawn;

	NodeState(NMLModel node) {
		this.node = node;
		this.visible = false;
		this.drawn = false;
	}
}
