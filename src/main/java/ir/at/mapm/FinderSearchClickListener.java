/*
 * Search button of the address finder: it gathers the form fields into a SearchParams and then
 * either warns that the network is off or starts a geocode request. The phase and street fields
 * get the prefixes that the spinner listeners left in phaseText and streetText. When the network
 * is down, the alert's three buttons are listeners that hold a reference back to this object so
 * they can reach the finder. The checkbox only decides the value of the shared
 * MapState.pendingSearch flag before the search runs.
 */
package ir.at.mapm;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import ir.at.smap.R;

final class FinderSearchClickListener implements View.OnClickListener {
	final AddressFinder_activity finder;
	
	FinderSearchClickListener(AddressFinder_activity finder) {
		this.finder = finder;
	}

	@Override
	public final void onClick(View v) {
		String searchPhase="",searchStreet="";
	// A prefix is added only when the field has text, giving "prefix text"; an empty field sends
	// "".
	if (!finder.phaseEdit.getText().toString().equals("")){
		searchPhase=finder.phaseText+" "+finder.phaseEdit.getText().toString();
		}
	if (!finder.streetEdit.getText().toString().equals("")){
		searchStreet=finder.streetText+" "+finder.streetEdit.getText().toString();
		}
	
	// A search needs a country or a province. The single | evaluates both sides.
	if ((!finder.countryEdit.getText().toString().equals(""))|(!finder.ostanEdit.getText().toString().equals(""))){
     	// City, area and alley go in as typed, empty ones as "", and the last two arguments, place
     	// name and speciality, are always "" from this form.
     	SearchParams sp=new SearchParams(finder.countryEdit.getText().toString(), finder.ostanEdit.getText().toString(), 
				 finder.cityEdit.getText().toString(), 
				finder.areaEdit.getText().toString(), searchPhase, 
				searchStreet, finder.alleyEdit.getText().toString(), "", "");
		
		// When isNetworkAvailable returns false, no search runs; instead the dialog offers to turn on Wi-Fi
		// or mobile data.
		if (!AddressFinder_activity.isNetworkAvailable(finder.context))
		{
			  AlertDialog alertDialog =new AlertDialog.Builder(finder.context).create();

		      alertDialog.setTitle(finder.getResources().getString(R.string.error));
		      alertDialog.setIcon(R.drawable.ic_launcher);
		      alertDialog.setMessage(finder.getResources().getString(R.string.internetalarmon));
		      // The positional setButton, setButton2 and setButton3 give the cancel, Wi-Fi and
		      // mobile-data buttons, in that order.
		      alertDialog.setButton(finder.getResources().getString(R.string.cancel), new AlertDismissListener(FinderSearchClickListener.this,alertDialog));
		       alertDialog.setButton2(finder.getResources().getString(R.string.turnwifi), new EnableWifiFinderListener(FinderSearchClickListener.this));
		        alertDialog.setButton3(finder.getResources().getString(R.string.turnGPRS), new EnableMobileDataFinderListener(FinderSearchClickListener.this));
		      alertDialog.show();
			  
		}
			else{
		
		
		GeocodeRequest geocodeRequest=new GeocodeRequest(finder.context);
		
		// Both branches run the same search; only the MapState.pendingSearch flag differs.
		if (finder.checkBox.isChecked())
		{
			MapState.pendingSearch=true;
		geocodeRequest.search(sp);
		}
		else
		{
			MapState.pendingSearch=false;
			geocodeRequest.search(sp);
		}
			}
		}
		else
		{
			Toast.makeText(finder.context, ""+finder.getString(R.string.enterdata),Toast.LENGTH_LONG).show();
		}
	}
}
