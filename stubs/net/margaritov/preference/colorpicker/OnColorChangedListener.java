// Stand-in for the colour picker listener of ColorPickerPreference (net.margaritov.preference.colorpicker,
// OnColorChangedListener), which no served repository offers.
package net.margaritov.preference.colorpicker;

public interface OnColorChangedListener {
	void onColorChanged(int color);
}
