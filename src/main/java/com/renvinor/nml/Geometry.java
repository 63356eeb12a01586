/*
 * An abstract intermediate type that passes the label state, style set and user data up to
 * VectorElement.
 */
package com.renvinor.nml;

import com.renvinor.labeling.LabelState;
import com.renvinor.style.StyleSet;

/**
 * Base of the vector geometry elements drawn by VectorRenderer.
 */
public abstract class Geometry extends VectorElement {

	protected Geometry(LabelState label, StyleSet styleSet, Object userData) {
		super(label, styleSet, userData);
	}
}
