// Stand-in for the colour picker listener of ColorPickerPreference (net.margaritov.preference.colorpicker,
// OnColorChangedListener), which no served repository offers; named as the app calls it.
package net.margaritov.preference.colorpicker;

public interface c {
	void b(int color);
}
