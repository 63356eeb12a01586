/*
 * Closes the Dialog given at construction when the attached view is clicked, so a button placed
 * inside a dialog can dismiss it.
 */
package com.map.mylib.offline;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
	private final Dialog dialog;
	final AreaSelectorActivity activity;

	DismissDialogClickListener(final AreaSelectorActivity activity,
			final Dialog dialog) {
		super();
		this.activity = activity;
        this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
