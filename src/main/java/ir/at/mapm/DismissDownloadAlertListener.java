/*
 * Dialog button listener that closes the alert captured at construction; the parent download-row
 * listener is kept alongside it.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Button listener for the no-internet alert on the download list.
 */
final class DismissDownloadAlertListener implements DialogInterface.OnClickListener {

	final DownloadRowClickListener parentListener;
	
	private final AlertDialog dialog;
	
	/**
	 * Both references come in from the caller, so the dialog given here must be the alert whose
	 * button gets this listener for the click to close the right one.
	 */
	DismissDownloadAlertListener(DownloadRowClickListener downloadRowClickListener, AlertDialog dialog) {
		this.parentListener = downloadRowClickListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the captured alert, which is the same dialog passed in as the argument.
		this.dialog.dismiss();
	}
}
