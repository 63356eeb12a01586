/*
 * Reads the tapped row's position from the clicked view's id, pads the stored latitude and
 * longitude to eight digits, and starts stempa6 with them and a zoom level as extras.
 */
package ir.at.mapm;

import android.content.Intent;
import android.view.View;

import com.map.mylib.stempa6;

/**
 * Opens the map viewer on one of the user's own maps, at its last zoom level.
 */
final class OwnMapRowClickListener implements View.OnClickListener {
	 final OwnMapListAdapter adapter;

	 OwnMapRowClickListener(OwnMapListAdapter adapter) {
	    this.adapter = adapter;
	}
	 
	
    @Override public final void onClick(View v) {
        
    	 // The id is the list position that OwnMapListAdapter.getView stored; a view with any
    	 // other id would index the wrong item or throw IndexOutOfBoundsException.
    	 int layoutposition = v.getId();
    	
    	// coordinates are padded to eight digits with trailing 1s
    	String lata = String.valueOf(((OwnMapItem) adapter.items.get(layoutposition)).latitude );
		// Example: 357 becomes "35711111". Text already eight characters or longer is left as it
		// is.
		if(lata.length() <8 ){
		for (int i = lata.length() ; i <8 ;i++  )
			lata=lata.concat("1");}
		
		String longa = String.valueOf(((OwnMapItem) adapter.items.get(layoutposition)).longitude );
		if(longa.length() <8 ){
		for (int i = longa.length() ; i <8 ;i++  )
			longa=longa.concat("1");}
		
		
		// Throws NumberFormatException unless the padded text is a plain integer within int range,
		// for example at ten digits above 2147483647.
		int lat = Integer.parseInt( lata);
		int lon = Integer.parseInt( longa);
		
		Intent it = new Intent( adapter.context , stempa6.class);
		it.putExtra("lat", lat);
		it.putExtra("long", lon);
		// The zoom extra is the last element of zoomLevels; an empty array throws
		// ArrayIndexOutOfBoundsException here.
		it.putExtra("zoommm", ((OwnMapItem) adapter.items.get(layoutposition)).zoomLevels[((OwnMapItem) adapter.items.get(layoutposition)).zoomLevels.length - 1]);
        adapter.context.startActivity(it);
        
    }
}
