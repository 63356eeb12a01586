/*
 * Holds one label's GL texture: its source layout, id and quad, plus a mutable fade alpha,
 * visibility and update time, starting invisible at alpha 0.
 */
package com.renvinor.render.overlay;

import com.renvinor.geom.Texture;
import com.renvinor.nml.LabelLayout;

final class BillboardTexture
{
	final LabelLayout billboard;
	final int textureId;
	final Texture quad;
	float alpha;
	boolean visible;
	long lastUpdate;

	BillboardTexture(LabelLayout billboard, int textureId, Texture quad)
	{
		this.billboard = billboard;
		this.textureId = textureId;
		this.quad = quad;
		this.alpha = 0.0F;
		this.visible = false;
		this.lastUpdate = System.currentTimeMillis();
	}
}
