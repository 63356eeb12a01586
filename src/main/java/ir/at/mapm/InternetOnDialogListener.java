package ir.at.mapm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import ir.at.smap.R;

/**
 * Search button of the address dialog. With no connection it offers to turn on Wi-Fi or mobile
 * data. Otherwise it closes the dialog and geocodes the SearchParams given at construction.
 */
final class InternetOnDialogListener implements View.OnClickListener {

	 final AbroadAddressFragment owner;
	 
	    private final Dialog dialog;
	    
	    private final SearchParams item;

	InternetOnDialogListener(AbroadAddressFragment abroadAddressFragment,
			Dialog dialog, SearchParams item2) {
		this.owner= abroadAddressFragment;
		this.dialog=dialog;
		this.item=item2;
	}
	
    @Override public final void onClick(View v) {
    	
    	
    	 final String country = this.owner.countryField.getText().toString();
    	    final String province = this.owner.provinceField.getText().toString();
    	    final String city = this.owner.cityField.getText().toString();
    	    final String area = this.owner.areaField.getText().toString();
    	    final String street = this.owner.streetField.getText().toString();
    	    
    	    
    	    if ( !AbroadAddressFragment.isNetworkAvailable(this.owner.context) )
    	    {
    	    	
    	    	final AlertDialog alertDialog = new AlertDialog.Builder(this.owner.context).create();
    	    	alertDialog.setTitle(this.owner.getResources().getString(R.string.error));
    	    	alertDialog.setIcon(R.drawable.ic_launcher);
    	    	alertDialog.setMessage(this.owner.getResources().getString(R.string.internetalarmon));
    	    	// setButton, setButton2 and setButton3 are AlertDialog's older setters for the
    	    	// positive, negative and neutral buttons.
    	    	alertDialog.setButton(this.owner.getResources().getString(R.string.cancel), new CancelDialogListener(this, alertDialog));
    	    	alertDialog.setButton2(this.owner.getResources().getString(R.string.turnwifi), new InternetOnWifiListener(this));
    	    	alertDialog.setButton3(this.owner.getResources().getString(R.string.turnGPRS), new InternetOnMobileDataListener(this));
    	    	alertDialog.show();
    	    	
    	    }
    	    else {
    	        
    	        final GeocodeRequest gSearch = new GeocodeRequest(InternetOnDialogListener.this.owner.context);
    	        // The checkbox only decides the pendingSearch flag. Both branches dismiss the
    	        // dialog before searching the same item.
    	        if(InternetOnDialogListener.this.owner.saveCheckBox.isChecked())
    	        	{
    	        	
    	        	this.dialog.dismiss();
    	        	MapState.pendingSearch = true;

    	        	gSearch.search(this.item);
    	        	}       		
    	        else
    	        	{
    	        	this.dialog.dismiss();
    	        	MapState.pendingSearch = false;

    	        	gSearch.search(this.item);
    	        	}
    	    }
        	        }
    	    
    
}
