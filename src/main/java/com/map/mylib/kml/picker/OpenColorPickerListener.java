/*
 * Opens an alpha-enabled color picker seeded with the main color button's color, reporting the
 * choice to the style editor itself.
 */
package com.map.mylib.kml.picker;

import android.view.View;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

final class OpenColorPickerListener implements View.OnClickListener {

	final StyleEditor owner;

	OpenColorPickerListener(StyleEditor instance) {
		owner = instance;
	}

	@Override
		public void onClick(View clickedView) {
			// Replaces any earlier dialog in the shared editor field.
			owner.colorPickerDialog = new ColorPickerDialog(owner.getContext(), owner.colorButton.getColor());
			owner.colorPickerDialog.setOnColorChangedListener(owner);
			owner.colorPickerDialog.setAlphaSliderVisible(true);
			owner.colorPickerDialog.show();
		}
}
