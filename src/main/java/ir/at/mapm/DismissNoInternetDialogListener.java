/*
 * Cancel button of the alert built by NoInternetOnClickListener; it dismisses only the alert it
 * was created with and ignores the dialog and button passed in.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissNoInternetDialogListener implements DialogInterface.OnClickListener {
	private final AlertDialog dialog;
	final NoInternetOnClickListener owner;

	DismissNoInternetDialogListener(NoInternetOnClickListener noNetworkOnClickListener, AlertDialog alertDialog) {
		owner = noNetworkOnClickListener;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
