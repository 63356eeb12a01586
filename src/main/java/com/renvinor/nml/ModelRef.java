/*
 * Mutable pairing of a texture source with a numeric model identifier.
 */
package com.renvinor.nml;

import com.renvinor.render.TextureData;

public final class ModelRef {
	public TextureData source;
	public long modelId;
}
