/*
 * Opens an alpha-enabled picker seeded with the shadow button's color, routing the choice to the
 * editor's colorListener rather than the editor.
 */
package com.map.mylib.kml.picker;

import android.view.View;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

final class OpenShadowColorPickerListener implements View.OnClickListener {

	final StyleEditor owner;

	OpenShadowColorPickerListener(StyleEditor instance) {
		owner = instance;
	}

	@Override
	public void onClick(View clickedView) {
		// Shares the dialog field with the main color picker.
		owner.colorPickerDialog = new ColorPickerDialog(owner.getContext(), owner.shadowColorButton.getColor());
		owner.colorPickerDialog.setOnColorChangedListener(owner.colorListener);
		owner.colorPickerDialog.setAlphaSliderVisible(true);
		owner.colorPickerDialog.show();
	}
}
