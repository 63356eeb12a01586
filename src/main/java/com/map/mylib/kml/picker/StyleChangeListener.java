package com.map.mylib.kml.picker;

/**
 * Receives a chosen style, with the same parameters as the CheckMarkDrawable constructor.
 */
public interface StyleChangeListener {

	/**
	 * A new style has been chosen.
	 * 
	 * @param newColor
	 *            The new color of the style
	 * @param newStrokeWidth
	 *            The new stroke width of the style
	 * @param shadowColor
	 *            The shadow color of the style
	 * @param shadowRadius
	 *            The radius of the shadow
	 */
	public void onStyleChanged(int newColor, int newStrokeWidth, int shadowColor, double shadowRadius);

}
