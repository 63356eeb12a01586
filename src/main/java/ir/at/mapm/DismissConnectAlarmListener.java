/*
 * Dialog button listener that dismisses the alert it was built with, whichever button it is
 * attached to.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Closes only the network alert. The search dialog behind it stays open so the user can try again.
 */
final class DismissConnectAlarmListener implements DialogInterface.OnClickListener {
	private final AlertDialog dialog;
	final ConnectAlarmOnClickListener owner;

	DismissConnectAlarmListener(ConnectAlarmOnClickListener connectAlarmOnClickListener, AlertDialog alertDialog) {
		owner = connectAlarmOnClickListener;
		dialog = alertDialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The this prefix is needed because the parameter named dialog shadows the field; the
		// captured alert is the one closed.
		this.dialog.dismiss();
	}
}
