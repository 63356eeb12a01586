/*
 * Dismisses the AlertDialog captured at construction when one of its buttons is pressed;
 * ValidateNameClickListener attaches it as the confirm button of its no-network alert.
 */
package com.map.mylib.offline;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissAlertListener implements DialogInterface.OnClickListener {
	final ValidateNameClickListener listener;
	private final AlertDialog dialog;

	DismissAlertListener(final ValidateNameClickListener listener,
			final AlertDialog dialog) {
		super();
        this.listener = listener;
        this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
