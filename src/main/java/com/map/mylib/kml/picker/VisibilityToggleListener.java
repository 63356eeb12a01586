/*
 * Shows or hides the style editor's options to match the visibility checkbox on each click.
 */
package com.map.mylib.kml.picker;

import android.view.View;

final class VisibilityToggleListener implements View.OnClickListener {
	final StyleEditor owner;

	VisibilityToggleListener(StyleEditor instance) {
		owner = instance;
	}

	@Override
	public void onClick(View clickedView) {
		// Unchecked uses INVISIBLE, so the options keep their layout space.
		owner.setOptionsVisibility(owner.visibilityCheckBox.isChecked() ? View.VISIBLE : View.INVISIBLE);
	}

}
