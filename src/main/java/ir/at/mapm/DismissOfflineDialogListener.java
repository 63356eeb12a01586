/*
 * Cancel-button handler for OfflineConfirmClickListener's no-network alert. It dismisses only that
 * AlertDialog, so the search-mode dialog behind it stays open.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

	final class DismissOfflineDialogListener implements DialogInterface.OnClickListener
	{

		private final AlertDialog	dialog;

	final OfflineConfirmClickListener owner;

		DismissOfflineDialogListener(final OfflineConfirmClickListener offlineClickListener, final AlertDialog alertDialog)
		{
			owner = offlineClickListener;
			dialog = alertDialog;
		}


		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			dialog.dismiss();
		}
	}
