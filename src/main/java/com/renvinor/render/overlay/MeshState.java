/*
 * Per-texture entry of CachedMeshRenderer, with per-frame visible and uploaded flags.
 */
package com.renvinor.render.overlay;

import com.renvinor.render.Texture;

final class MeshState {
	final Texture mesh;
	boolean visible;
	boolean uploaded;

	MeshState(Texture mesh) {
		this.mesh = mesh;
		this.visible = false;
		this.uploaded = false;
	}
}
