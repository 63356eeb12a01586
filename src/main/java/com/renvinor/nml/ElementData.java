/*
 * Common base for an element's computed drawing data, holding only the style.
 */
package com.renvinor.nml;

import com.renvinor.style.Style;

/**
 * What an element's rebuild produces for drawing; style is the one of the current zoom level.
 */
public abstract class ElementData {
	public Style style;
}
