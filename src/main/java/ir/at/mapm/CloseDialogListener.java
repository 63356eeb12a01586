/*
 * Click handler that first dismisses the dialog it was given and then finishes the owning
 * DownloadActivity2, so one button closes both.
 */
package ir.at.mapm;

import android.app.Dialog;
import android.view.View;

final class CloseDialogListener implements View.OnClickListener {
	private final Dialog dialog;
	final DownloadActivity2 activity;

	CloseDialogListener(DownloadActivity2 downloadActivity2, Dialog progressDialog) {
		activity = downloadActivity2;
		dialog = progressDialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
