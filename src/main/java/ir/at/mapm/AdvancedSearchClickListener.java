/*
 * Handles the search button of AdvancedSearch_activity. With country and province filled, it
 * either shows a no-network alert offering Wi-Fi or mobile data, or runs a GeocodeRequest straight
 * away, with no online/offline choice.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import ir.at.smap.R;

	final class AdvancedSearchClickListener implements android.view.View.OnClickListener
	{
		final AdvancedSearch_activity owner;
		
		AdvancedSearchClickListener(final AdvancedSearch_activity activity)
		{
			owner = activity;
		}

		
		@Override
		public final void onClick(View view)
		{
			String placename = "";
			// Both fields are required; if either is empty, only the enterdata toast appears.
			if (!owner.countryEdit.getText().toString().equals("") && !owner.ostanEdit.getText().toString().equals(""))
			{
				if (!owner.placeNameEdit.getText().toString().equals(""))
					placename = owner.selectedLocation + " " + owner.placeNameEdit.getText().toString();
				
				// Built before the network check, so it goes unused when the alert is shown
				// instead.
				SearchParams params = new SearchParams(owner.countryEdit.getText().toString(), owner.ostanEdit.getText().toString() , owner.cityEdit.getText().toString(), "", "", "", "", placename, owner.specEdit.getText().toString());

				if (!AdvancedSearch_activity.isNetworkAvailable(owner.context))
				{
					AlertDialog alertDialog = new AlertDialog.Builder(owner.context).create();
					alertDialog.setTitle(owner.getResources().getString(R.string.error));
		        	alertDialog.setIcon(R.drawable.ic_launcher);
		        	alertDialog.setMessage(owner.getResources().getString(R.string.internetalarmon));
					// setButton, setButton2 and setButton3 fill the positive, negative and neutral
					// buttons. Each listener gets this object and reaches the activity through its
					// owner field.
					alertDialog.setButton(owner.getResources().getString(R.string.cancel), new DismissAdvancedDialogListener(this, alertDialog));
					alertDialog.setButton2(owner.getResources().getString(R.string.turnwifi), new EnableWifiAdvancedListener(this));

			        alertDialog.setButton3(owner.getResources().getString(R.string.turnGPRS), new EnableMobileDataAdvancedListener(this));
					alertDialog.show();
				}
				else
				{
					GeocodeRequest geoCode = new GeocodeRequest(owner.context);
					// Cleared before search, so this path never carries the flag that the confirm
					// listeners take from their checkbox.
					MapState.pendingSearch = false;
					geoCode.search(params);
				 
				}

			}
			else
				Toast.makeText(owner.context,"" +owner.getString(R.string.enterdata),Toast.LENGTH_LONG).show(); 
		}
	}
