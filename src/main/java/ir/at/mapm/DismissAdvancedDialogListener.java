/*
 * Cancel-button handler for AdvancedSearchClickListener's no-network alert. It dismisses the
 * AlertDialog it was built with, whichever button index arrives.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.content.DialogInterface;

	final class DismissAdvancedDialogListener implements DialogInterface.OnClickListener
	{
		private final AlertDialog		dialog;

		final AdvancedSearchClickListener owner;

		DismissAdvancedDialogListener(final	AdvancedSearchClickListener owner, final AlertDialog alertDialog)
		{
			this.owner = owner;
			dialog = alertDialog;
		}

		
		@Override
		public final void onClick(DialogInterface dialogInterface, int whichButton)
		{
			dialog.dismiss();
		}
	}
