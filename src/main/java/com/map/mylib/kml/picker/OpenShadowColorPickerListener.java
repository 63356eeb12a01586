package com.map.mylib.kml.picker;

import android.view.View;

final class OpenShadowColorPickerListener implements View.OnClickListener {

	final StyleEditor owner;

	OpenShadowColorPickerListener(StyleEditor instance) {
		owner = instance;
	}

	@Override
	public void onClick(View clickedView) {
		// Opens at the current shadow color; the result goes to owner.colorListener rather than
		// owner.
		owner.colorPickerDialog = new net.margaritov.preference.colorpicker.b(owner.getContext(), owner.shadowColorButton.getColor());
		owner.colorPickerDialog.a(owner.colorListener);
		owner.colorPickerDialog.a();
		owner.colorPickerDialog.show();
	}
}
