/*
 * Handles a click inside a dialog opened for an AddressFinderFragment. If no network is found, it
 * shows an alert with cancel, Wi-Fi and mobile-data buttons and leaves the dialog open. Otherwise
 * it closes the dialog and runs a GeocodeRequest for the stored SearchParams.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import ir.at.smap.R;

	final class OnlineConfirmClickListener implements android.view.View.OnClickListener
	{
				private final Dialog	dialog;
				private final SearchParams	searchParams;

		final AddressFinderFragment	owner;

		OnlineConfirmClickListener(final AddressFinderFragment addressFinderFrame, final Dialog dng, final SearchParams params)
		{
			owner = addressFinderFrame;
			dialog = dng;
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
			// No network brings up the internetalarmon alert, whose three buttons each get this
			// listener so they can reach the fragment.
			if (!owner.isNetworkAvailable(owner.context))
			{
				AlertDialog alertDialog = new AlertDialog.Builder(owner.context).create();
				alertDialog.setTitle(owner.getResources().getString(R.string.error));
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setMessage(owner.getResources().getString(R.string.internetalarmon));
				alertDialog.setButton(owner.getResources().getString(R.string.cancel), new DismissDialogListener(this, alertDialog));
				alertDialog.setButton2(owner.getResources().getString(R.string.turnwifi), new EnableWifiListener(this));

				alertDialog.setButton3(owner.getResources().getString(R.string.turnGPRS), new EnableMobileDataListener(this));
				alertDialog.show();
			}
			else
			{
				GeocodeRequest geoCode = new GeocodeRequest(owner.context);
				// Apart from the flag, both branches do the same thing: pendingSearch takes the
				// checkbox state, for example checked gives true. It is set before search starts.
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
