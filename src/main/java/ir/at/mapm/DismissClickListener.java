/*
 * View click handler, built with an AddressFinderFragment and a Dialog, that dismisses that Dialog
 * whenever its view is clicked.
 */
package ir.at.mapm;

import android.app.Dialog;
import android.view.View;

	final class DismissClickListener implements android.view.View.OnClickListener
	{
		private final Dialog	dialog;


		final AddressFinderFragment	owner;

		DismissClickListener(final AddressFinderFragment addressFinderFrame, final Dialog dialg)
		{
			owner = addressFinderFrame;
			this.dialog = dialg;
		}
		@Override
		public final void onClick(View view)
		{
			dialog.dismiss();

		}
	}
