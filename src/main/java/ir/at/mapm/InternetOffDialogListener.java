package ir.at.mapm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import ir.at.smap.R;

/**
 * Same flow as InternetOnDialogListener, but the alert uses the internetalarmoff message and the
 * InternetOff button listeners.
 */
final class InternetOffDialogListener implements View.OnClickListener {

	 final AbroadAddressFragment owner;
	 
	    private final Dialog dialog;
	    
	    private final SearchParams item;

	InternetOffDialogListener(AbroadAddressFragment abroadAddressFragment,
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
    	    	alertDialog.setMessage(this.owner.getResources().getString(R.string.internetalarmoff));
    	    	// setButton, setButton2 and setButton3 set the positive, negative and neutral
    	    	// buttons in that order.
    	    	alertDialog.setButton(this.owner.getResources().getString(R.string.cancel), new InternetOffCancelListener(this, alertDialog));
    	    	alertDialog.setButton2(this.owner.getResources().getString(R.string.turnwifi), new InternetOffWifiListener(this));
    	    	alertDialog.setButton3(this.owner.getResources().getString(R.string.turnGPRS), new InternetOffMobileDataListener(this));
    	    	alertDialog.show();

    	      
    	    }
    	    else {
    	        
    	        final GeocodeRequest gSearch = new GeocodeRequest(InternetOffDialogListener.this.owner.context);
    	        // The checkbox only sets pendingSearch. Both branches close the dialog first and
    	        // then search the same item.
    	        if(InternetOffDialogListener.this.owner.saveCheckBox.isChecked())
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
