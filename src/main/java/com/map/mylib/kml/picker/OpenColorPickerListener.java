package com.map.mylib.kml.picker;

import android.view.View;

final class OpenColorPickerListener implements View.OnClickListener {

	final StyleEditor owner;

	OpenColorPickerListener(StyleEditor instance) {
		owner = instance;
	}

	@Override
		public void onClick(View clickedView) {
			// Opens at the current line color and reports the result to owner itself.
			owner.colorPickerDialog = new net.margaritov.preference.colorpicker.b(owner.getContext(), owner.colorButton.getColor());
			owner.colorPickerDialog.a(owner);
			owner.colorPickerDialog.a();
			owner.colorPickerDialog.show();
		}
}
