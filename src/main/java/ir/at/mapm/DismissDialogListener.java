/*
 * Cancel-button handler for OnlineConfirmClickListener's no-network alert. It dismisses only that
 * AlertDialog and leaves the search-mode dialog open behind it.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

	final class DismissDialogListener implements DialogInterface.OnClickListener
	{
		private final AlertDialog	dialog;

		final OnlineConfirmClickListener	owner;

		DismissDialogListener(final OnlineConfirmClickListener onlineClickListener, final AlertDialog alertDialog)
		{
			owner = onlineClickListener;
			dialog = alertDialog;
		}


		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			dialog.dismiss();
		}
	}
