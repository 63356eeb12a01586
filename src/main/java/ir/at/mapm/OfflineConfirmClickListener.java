/*
 * Handles a click inside a dialog opened for an AddressFinderFragment. Without a network it raises
 * an alert offering cancel, Wi-Fi or mobile data, and keeps the dialog open. With a network it
 * closes the dialog and starts a GeocodeRequest for the SearchParams fixed at construction.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import ir.at.smap.R;

	final class OfflineConfirmClickListener implements android.view.View.OnClickListener
	{
				private final Dialog	dialog;
				private final SearchParams	searchParams;

		final AddressFinderFragment	owner;

		OfflineConfirmClickListener(final AddressFinderFragment addressFinderFrame, final Dialog dialg, final SearchParams params)
		{
			owner = addressFinderFrame;
			dialog = dialg;
			searchParams = params;
		}

		
		@Override
		public final void onClick(View view)
		{
			owner.countryEdit.getText().toString();
			owner.provinceEdit.getText().toString();
			owner.cityEdit.getText().toString();
			owner.areaEdit.getText().toString();
			owner.streetEdit.getText().toString();
			// This path also requires a network; only the alert text, internetalarmoff, differs
			// from the online listener's.
			if (!owner.isNetworkAvailable(owner.context))
			{
				AlertDialog alertDialog = new AlertDialog.Builder(owner.context).create();
				alertDialog.setTitle(owner.getResources().getString(R.string.error));
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setMessage(owner.getResources().getString(R.string.internetalarmoff));
				alertDialog.setButton(owner.getResources().getString(R.string.cancel), new DismissOfflineDialogListener(this, alertDialog));
				alertDialog.setButton2(owner.getResources().getString(R.string.turnwifi), new EnableWifiOfflineListener(this));

				alertDialog.setButton3(owner.getResources().getString(R.string.turnGPRS), new EnableMobileDataOfflineListener(this));
				alertDialog.show();
			}
			else
			{
				GeocodeRequest geoCode = new GeocodeRequest(owner.context);
				// The two branches differ only in the flag, so MapState.pendingSearch ends up
				// equal to the checkbox state. It is set before search, so it is already in place
				// when the search starts.
				if (owner.checkBox.isChecked())
				{
					dialog.dismiss();

					MapState.pendingSearch = true;
					geoCode.search(searchParams);

				}
				else
				{
					dialog.dismiss();
					MapState.pendingSearch = false;
					geoCode.search(searchParams);

				}
			}
		}

	
	}
